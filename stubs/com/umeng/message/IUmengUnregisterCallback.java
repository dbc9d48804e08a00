// Stand-in for Umeng push's IUmengUnregisterCallback: told once push is unregistered.
package com.umeng.message;

public interface IUmengUnregisterCallback {

    void onUnregistered(String registrationId);
}
