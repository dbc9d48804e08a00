// Stand-in for Umeng feedback's FeedbackAgent: the user's default feedback conversation, kept on the device.
package com.umeng.fb;

import android.content.Context;
import android.content.SharedPreferences;

import com.umeng.fb.model.Conversation;
import com.umeng.fb.push.FeedbackPush;

import java.util.UUID;

public class FeedbackAgent {

    private final Context context;

    public FeedbackAgent(Context context) {
        this.context = context.getApplicationContext();
    }

    /** Created on first use. */
    public Conversation getDefaultConversation() {
        SharedPreferences prefs = context.getSharedPreferences("umeng_fb", Context.MODE_PRIVATE);
        String id = prefs.getString("default_conversation", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("default_conversation", id).commit();
        }
        return new Conversation(context, id);
    }

    /** There is no feedback server, so the thread is the one on the device; it is made ready. */
    public void sync() {
        getDefaultConversation();
    }

    /** An empty thread starts with a greeting from the developer side. */
    public void setWelcomeInfo() {
        Conversation conversation = getDefaultConversation();
        if (conversation.getReplies().isEmpty()) {
            CharSequence app = context.getApplicationInfo().loadLabel(context.getPackageManager());
            conversation.addReply(Conversation.DEV_REPLY, "欢迎反馈" + app + "的使用问题和建议");
        }
    }

    public void openFeedbackPush() {
        FeedbackPush.getInstance(context).init(true);
    }
}
