// Stand-in for Umeng push's IUmengRegisterCallback: told the device id once push is registered.
package com.umeng.message;

public interface IUmengRegisterCallback {

    void onRegistered(String registrationId);
}
