/*
 * Completion callback handed to processEventVideos: it dismisses the progress dialog, starts
 * pruning old media files, then shows a toast saying video processing is done.
 */
package com.car.record.business.record;

import com.car.record.support.widget.CommonDialog;

class DismissTask implements Runnable
{
	final BaseMediaRecordFragment fragment;

	final CommonDialog dialog;

	DismissTask(BaseMediaRecordFragment fragment, CommonDialog dialog)
	{
		this.fragment = fragment;
		this.dialog = dialog;
	}

	@Override
	public void run()
	{
		dialog.dismiss();
		fragment.cleanOldFiles();
		fragment.showToast("视频处理完成");
	}
}
