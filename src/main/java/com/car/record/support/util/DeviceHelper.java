package com.car.record.support.util;

import android.app.Activity;
import android.media.AudioManager;

public class DeviceHelper {

    /**
     * Per-screen device setup: the volume keys control the media stream (the beep and the
     * player).
     */
    public static void init(Activity activity) {
        activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }
}
