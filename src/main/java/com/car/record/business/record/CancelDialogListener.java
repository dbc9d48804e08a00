/*
 * Cancel button of the stop-recording prompt; it only cancels the dialog, so recording carries on.
 */
package com.car.record.business.record;

import android.content.DialogInterface;

class CancelDialogListener
		implements DialogInterface.OnClickListener
{
	final BaseMediaRecordFragment fragment;

	CancelDialogListener(BaseMediaRecordFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public void onClick(DialogInterface dialog, int witch)
	{
		dialog.cancel();
	}
}
