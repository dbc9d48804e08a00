// Stand-in for Umeng push's PushAgent: registers this device locally with a generated id; no push server.
package com.umeng.message;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.UUID;

public class PushAgent {

    private static PushAgent instance;

    private final Context context;
    private boolean debugMode;
    private UmengMessageHandler messageHandler;
    private UmengNotificationClickHandler notificationClickHandler;
    private IUmengRegisterCallback registerCallback;

    private PushAgent(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent(context);
        }
        return instance;
    }

    public void onAppStart() {
        if (debugMode) {
            Log.d("PushAgent", "app start, device_token=" + UmengRegistrar.getRegistrationId(context));
        }
    }

    /**
     * Registers the device: the id is generated once and kept, and the callback (or the one set
     * before) is told it on the main looper.
     */
    public void enable(IUmengRegisterCallback callback) {
        String id = UmengRegistrar.getRegistrationId(context);
        if (id.length() == 0) {
            id = UUID.randomUUID().toString().replace("-", "");
            UmengRegistrar.prefs(context).edit().putString("device_token", id).commit();
        }
        final IUmengRegisterCallback target = callback != null ? callback : registerCallback;
        final String registrationId = id;
        if (target != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    target.onRegistered(registrationId);
                }
            });
        }
    }

    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    public void setMessageHandler(UmengMessageHandler handler) {
        this.messageHandler = handler;
    }

    public void setNotificationClickHandler(UmengNotificationClickHandler handler) {
        this.notificationClickHandler = handler;
    }

    public void setRegisterCallback(IUmengRegisterCallback callback) {
        this.registerCallback = callback;
    }

    /** Nothing unregisters here, so the callback is never told. */
    public void setUnregisterCallback(IUmengUnregisterCallback callback) {
    }
}
