// Stand-in for Umeng push's UMessage: one push message, with the fields the app reads.
package com.umeng.message.entity;

public class UMessage {

    public String title;

    public String text;

    /** A custom message's content. */
    public String custom;

    /** Which notification style to use. */
    public int builder_id;
}
