/*
 * Static wrappers over one private SharedPreferences file, opened from MyApplication.appContext
 * when the class is first loaded. Every put and remove applies a single change with commit, which
 * writes synchronously before returning, so the calling thread waits on storage.
 */
package com.car.record.support.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.car.record.MyApplication;

public class PreferenceManager {
    /**
     * Set during class initialisation, so MyApplication.appContext must already hold a context
     * before any method here is first called, or initialisation fails.
     */
    private static final SharedPreferences preferences = MyApplication.appContext
            .getSharedPreferences("MediaRecordSharedPreference", Context.MODE_PRIVATE);

    public static String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public static void putString(String key, String value) {
        preferences.edit().putString(key, value).commit();
    }

    public static void removeString(String key) {
        // All remove methods share this body, since a key holds a single value whatever its type.
        preferences.edit().remove(key).commit();
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public static void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).commit();
    }

    public static void removeBoolean(String key) {
        preferences.edit().remove(key).commit();
    }


    public static void putInt(String key, int value) {
        preferences.edit().putInt(key, value).commit();
    }

    public static void removeInt(String key) {
        preferences.edit().remove(key).commit();
    }

    /**
     * Reading a key that was stored with another type throws ClassCastException from
     * SharedPreferences instead of returning the default.
     */
    public static int getInt(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    public static void putFloat(String key, float value) {
        preferences.edit().putFloat(key, value).commit();
    }

    public static void removeFloat(String key) {
        preferences.edit().remove(key).commit();
    }

    public static float getFloat(String key, float defaultValue) {
        return preferences.getFloat(key, defaultValue);
    }

    public static void putLong(String key, long value) {
        preferences.edit().putLong(key, value).commit();
    }

    public static void removeLong(String key) {
        preferences.edit().remove(key).commit();
    }

    public static long getLong(String key, long defaultValue) {
        return preferences.getLong(key, defaultValue);
    }
}
