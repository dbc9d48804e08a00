// Stand-in for the Tencent (QQ) SDK's IUiListener: answer of a QQ login.
package com.tencent.tauth;

public interface IUiListener {

    /** response is a JSONObject with access_token, openid and expires_in. */
    void onComplete(Object response);
}
