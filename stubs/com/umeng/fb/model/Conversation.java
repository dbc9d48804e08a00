// Stand-in for Umeng feedback's Conversation: one feedback thread, its replies kept in the app's preferences.
package com.umeng.fb.model;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class Conversation {

    public static final String USER_REPLY = "user_reply";
    public static final String DEV_REPLY = "dev_reply";

    private final SharedPreferences prefs;
    private final String id;

    public Conversation(Context context, String id) {
        this.prefs = context.getSharedPreferences("umeng_fb", Context.MODE_PRIVATE);
        this.id = id;
    }

    public String getId() {
        return id;
    }

    /** Replies oldest first, each with "type" (user_reply / dev_reply), "content" and "created_at". */
    public List<JSONObject> getReplies() {
        List<JSONObject> replies = new ArrayList<JSONObject>();
        try {
            JSONArray array = new JSONArray(prefs.getString("conversation_" + id, "[]"));
            for (int i = 0; i < array.length(); i++) {
                replies.add(array.getJSONObject(i));
            }
        } catch (JSONException e) {
            // a damaged thread reads as empty
        }
        return replies;
    }

    public void addReply(String type, String content) {
        JSONArray array = new JSONArray();
        try {
            for (JSONObject reply : getReplies()) {
                array.put(reply);
            }
            array.put(new JSONObject().put("type", type).put("content", content)
                    .put("created_at", System.currentTimeMillis()));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        prefs.edit().putString("conversation_" + id, array.toString()).commit();
    }
}
