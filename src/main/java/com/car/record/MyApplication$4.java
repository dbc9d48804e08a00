package com.car.record;

import android.content.Intent;

import com.umeng.message.IUmengRegisterCallback;

/**
 * On registration, broadcasts CALLBACK_RECEIVER_ACTION with no extras; the registration id is not
 * included.
 */
class MyApplication$4 implements IUmengRegisterCallback {

	final MyApplication application;
	
	MyApplication$4(MyApplication application) {
		this.application = application;
	}
	@Override
	public void onRegistered(String registrationId) {
		Intent intent = new Intent(MyApplication.CALLBACK_RECEIVER_ACTION);
		application.sendBroadcast(intent);
	}
}
