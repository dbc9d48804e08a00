// Stand-in for Umeng push's UTrack: message statistics; a click is only logged, nothing is sent.
package com.umeng.message;

import android.content.Context;
import android.util.Log;

import com.umeng.message.entity.UMessage;

public class UTrack {

    private static UTrack instance;

    private final String packageName;

    private UTrack(Context context) {
        this.packageName = context.getPackageName();
    }

    public static synchronized UTrack getInstance(Context context) {
        if (instance == null) {
            instance = new UTrack(context);
        }
        return instance;
    }

    public void trackMsgClick(UMessage msg, boolean fromNotification) {
        Log.i("UTrack", packageName + " message clicked: " + (msg.title != null ? msg.title : msg.custom)
                + (fromNotification ? " (notification)" : ""));
    }
}
