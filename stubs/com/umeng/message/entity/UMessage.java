// Stand-in for Umeng push's UMessage: one push message, with the fields the app reads under their short names.
package com.umeng.message.entity;

public class UMessage {

    /** title */
    public String l;

    /** text */
    public String m;

    /** custom: a custom message's content */
    public String s;

    /** builder_id: which notification style to use */
    public int y;
}
