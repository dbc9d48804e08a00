// Stand-in for the Tencent (QQ) SDK's UiError: the error a failed QQ login reports.
package com.tencent.tauth;

public class UiError {

    public String errorMessage;
}
