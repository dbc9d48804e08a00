// Stand-in for Umeng social's StatusCode: the code a share answers with.
package com.umeng.socialize.bean;

public class StatusCode {

    public static final int ST_CODE_SUCCESSED = 200;
}
