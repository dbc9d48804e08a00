package com.car.record;

import android.content.Context;
import android.widget.Toast;

import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;

/**
 * Only custom-action clicks are overridden. They show the custom content as a long toast.
 */
class MyApplication$3 extends UmengNotificationClickHandler {
	
	final MyApplication application;
	
	MyApplication$3(MyApplication application) {
		this.application = application;
	}
	
	@Override
	public void dealWithCustomAction(Context context, UMessage msg) {
		Toast.makeText(context, msg.custom, Toast.LENGTH_LONG).show();
	}
}
