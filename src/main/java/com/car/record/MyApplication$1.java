package com.car.record;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.car.record.support.util.NetUtil;

/**
 * Tracks connectivity for NetUtil from each CONNECTIVITY_ACTION broadcast.
 */
class MyApplication$1 extends BroadcastReceiver {
	
	final MyApplication application;
	
	MyApplication$1(MyApplication application) {
		this.application = application;
	}
	
    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing extra reads as false, so a broadcast without it marks the network available.
        boolean noConnection = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
        NetUtil.setNetworkAvailable(!noConnection);
    }
}
