package com.car.record;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplication;

/**
 * MyApplication.onTerminate ends the process with System.exit, and Robolectric calls onTerminate
 * after every test: this shadow only notes the call, so the test JVM lives on.
 */
@Implements(MyApplication.class)
public class ShadowMyApplication extends ShadowApplication {

    public static boolean terminated;

    @Implementation
    protected void onTerminate() {
        terminated = true;
    }
}
