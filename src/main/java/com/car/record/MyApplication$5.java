package com.car.record;

import android.content.Intent;

import com.umeng.message.IUmengUnregisterCallback;

/**
 * Sends the same action as registration, so a receiver cannot tell the two events apart from the
 * intent.
 */
class MyApplication$5 implements IUmengUnregisterCallback {
	
	final MyApplication application;
	
    MyApplication$5(MyApplication application) {
		this.application = application;
	}
	
	@Override
    public void onUnregistered(String registrationId) {
        Intent intent = new Intent(MyApplication.CALLBACK_RECEIVER_ACTION);
        application.sendBroadcast(intent);
    }
}
