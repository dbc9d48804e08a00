/*
 * Cancel button of the event-processing dialog; it only dismisses the dialog and makes no call
 * into the event-video processing.
 */
package com.car.record.business.record;

import android.content.DialogInterface;

class DismissDialogListener
		implements DialogInterface.OnClickListener
{
	final BaseMediaRecordFragment fragment;

	DismissDialogListener(BaseMediaRecordFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	public void onClick(DialogInterface dialog, int witch)
	{
		dialog.dismiss();
	}
}
