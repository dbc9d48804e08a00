package com.car.record;

import android.content.Context;
import android.widget.Toast;

import com.umeng.message.UTrack;
import com.umeng.message.entity.UMessage;

/**
 * Runs on the main looper, posted by dealWithCustomMessage. The click is recorded with UTrack
 * before its custom content is shown in a long toast.
 */
class MyApplication$2$1 implements Runnable {

	final MyApplication$2 parentHandler;
	
	final UMessage message;
	
	final Context context;
	
	MyApplication$2$1(MyApplication$2 handler, UMessage msg, Context context) {
		this.parentHandler = handler;
		this.message = msg;
		this.context = context;
	}

	@Override
	public void run() {
		//自定义消息的点击统计
		UTrack.getInstance(parentHandler.application.getApplicationContext()).trackMsgClick(message, false);
		Toast.makeText(context, message.custom, Toast.LENGTH_LONG).show();
	}
}
