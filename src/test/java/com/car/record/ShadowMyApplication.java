package com.car.record;

import de.greenrobot.event.EventBus;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import static org.robolectric.util.reflector.Reflector.reflector;

/**
 * Robolectric creates MyApplication anew for every test in one process: before each onCreate this
 * shadow gives it a fresh process state (the once-per-process guard, the default bus and no crash
 * handler of an earlier app, which sandboxes of other class loaders would chain in a loop). And
 * MyApplication.onTerminate ends the process with System.exit, which Robolectric calls after every
 * test: the shadow only notes that call, so the test JVM lives on.
 */
@Implements(MyApplication.class)
public class ShadowMyApplication extends ShadowApplication {

    public static boolean terminated;

    @RealObject
    private MyApplication realApplication;

    @Implementation
    protected void onCreate() {
        ReflectionHelpers.setStaticField(MyApplication.class, "initialized", false);
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        Thread.setDefaultUncaughtExceptionHandler(null);
        reflector(MyApplicationReflector.class, realApplication).onCreate();
    }

    @Implementation
    protected void onTerminate() {
        terminated = true;
    }

    @ForType(MyApplication.class)
    interface MyApplicationReflector {
        @Direct
        void onCreate();
    }
}
