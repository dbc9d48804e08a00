/*
 * Confirm button of the stop-recording prompt: it cancels the dialog, then performs a click on the
 * capture button so onCaptureClick takes its stop branch.
 */
package com.car.record.business.record;

import android.content.DialogInterface;

class CancelAndCaptureListener
		implements DialogInterface.OnClickListener
{
	final BaseMediaRecordFragment fragment;

	CancelAndCaptureListener(BaseMediaRecordFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public void onClick(DialogInterface dialog, int witch)
	{
		dialog.cancel();
		fragment.captureButton.performClick();
	}
}
