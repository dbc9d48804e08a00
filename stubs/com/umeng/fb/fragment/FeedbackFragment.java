// Stand-in for Umeng feedback's FeedbackFragment: the conversation list and a box to type and send feedback.
package com.umeng.fb.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.umeng.fb.model.Conversation;

import org.json.JSONObject;

import java.util.ArrayList;

public class FeedbackFragment extends Fragment {

    private static final String CONVERSATION_ID = "conversation_id";

    private Conversation conversation;
    private ArrayAdapter<String> adapter;
    private ListView listView;

    /** For the conversation with this id. */
    public static FeedbackFragment newInstance(String conversationId) {
        FeedbackFragment fragment = new FeedbackFragment();
        Bundle args = new Bundle();
        args.putString(CONVERSATION_ID, conversationId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        conversation = new Conversation(getActivity(), getArguments().getString(CONVERSATION_ID));

        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);

        listView = new ListView(getActivity());
        listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(adapter);
        root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        LinearLayout inputBar = new LinearLayout(getActivity());
        final EditText input = new EditText(getActivity());
        input.setHint("请输入您的反馈意见");
        inputBar.addView(input, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        Button send = new Button(getActivity());
        send.setText("发送");
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = input.getText().toString().trim();
                if (!TextUtils.isEmpty(text)) {
                    // The reply is only stored on the device, unlike Umeng's fragment, which also
                    // sends it to Umeng's feedback server.
                    conversation.addReply(Conversation.USER_REPLY, text);
                    input.setText("");
                    refresh();
                }
            }
        });
        inputBar.addView(send, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        root.addView(inputBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        refresh();
        return root;
    }

    /** Shows the conversation as stored now. */
    public void refresh() {
        if (adapter == null) {
            return;
        }
        adapter.clear();
        for (JSONObject reply : conversation.getReplies()) {
            String who = Conversation.USER_REPLY.equals(reply.optString("type")) ? "我" : "开发者";
            adapter.add(who + ": " + reply.optString("content"));
        }
        listView.setSelection(adapter.getCount() - 1);
    }
}
