/*
 * Drives two settings rows end to end: tapInSettings builds the launcher activity on mounted
 * storage, opens its settings page and returns the intent the tapped row fires. Robolectric only
 * records that intent, so each test builds the target activity from it itself. Both tests read the
 * screen title through the custom action-bar view. The server is started once for the class before
 * any MainActivity is built, because TestEnv.server sets the host properties only on its first
 * call in the JVM.
 */
package com.car.record.about;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.car.record.MainActivity;
import com.car.record.R;
import com.car.record.TestEnv;
import com.car.record.business.about.FeedbackActivity;
import com.car.record.business.share.HostActivity;
import com.umeng.fb.FeedbackAgent;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * From the settings page, Feedback sends what the user types into the conversation, and
 * About shows its title with the app's name.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedbackAboutJobTest {

    @BeforeClass
    public static void startServer() {
        TestEnv.server();
    }

    /** Opens settings in the launcher activity, taps the row and returns the screen it starts. */
    private static Intent tapInSettings(int rowId) throws Exception {
        TestEnv.mountStorage();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.settings).performClick();
        // The row appears only after the settings page is attached, so the main looper is idled
        // for up to a second; the result is not checked, and a row that never appears fails as a
        // NullPointerException on the next line.
        TestEnv.waitFor(() -> main.findViewById(rowId) != null, 1000);
        main.findViewById(rowId).performClick();
        // Null when the tap started nothing, which makes the callers' getComponent call throw.
        return shadowOf(main).getNextStartedActivity();
    }

    private static TextView title(Activity activity) {
        return (TextView) activity.getActionBar().getCustomView().findViewById(R.id.abs_title);
    }

    @Test
    public void feedbackTypedAndSentIntoConversation() throws Exception {
        Intent intent = tapInSettings(R.id.feedbackLayout);
        assertEquals(FeedbackActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<FeedbackActivity> controller = Robolectric.buildActivity(FeedbackActivity.class, intent).setup();
        FeedbackActivity feedback = controller.get();
        assertEquals(feedback.getString(R.string.umeng_fb_title), title(feedback).getText().toString());

        // The chain of child indexes follows the current layout: content_frame holds a support
        // frame whose first child is the fragment page, with the conversation list at index 0 and
        // the input bar (text field at 0, send button at 1) at index 1; any change in that order
        // breaks these casts.
        ViewGroup frame = (ViewGroup) ((ViewGroup) feedback.findViewById(R.id.content_frame)).getChildAt(0);
        ViewGroup page = (ViewGroup) frame.getChildAt(0);   // the fragment's view in its support frame
        ViewGroup inputBar = (ViewGroup) page.getChildAt(1);
        ((EditText) inputBar.getChildAt(0)).setText("录像时偶尔黑屏");
        inputBar.getChildAt(1).performClick();

        // A separate FeedbackAgent reads the stored default conversation, so this checks what was
        // saved; the shown list and the emptied field are checked afterwards.
        List<JSONObject> replies = new FeedbackAgent(feedback).getDefaultConversation().getReplies();
        JSONObject last = replies.get(replies.size() - 1);
        assertEquals("user_reply", last.getString("type"));
        assertEquals("录像时偶尔黑屏", last.getString("content"));
        ListView conversation = (ListView) page.getChildAt(0);
        assertEquals("我: 录像时偶尔黑屏", conversation.getAdapter().getItem(conversation.getCount() - 1));
        assertEquals("", ((EditText) inputBar.getChildAt(0)).getText().toString());

        // No assertion follows: this part fails only if recreating the activity or delivering the
        // intent again throws.
        controller.recreate().newIntent(intent); // turned, then opened again: the restored page refreshes
    }

    @Test
    public void aboutShowsTitleWithAppName() throws Exception {
        Intent intent = tapInSettings(R.id.detail);
        assertEquals(HostActivity.class.getName(), intent.getComponent().getClassName());
        HostActivity host = Robolectric.buildActivity(HostActivity.class, intent).setup().get();
        assertEquals("关于" + host.getString(R.string.app_name), title(host).getText().toString());
        // About keeps the action area of the custom bar hidden.
        assertEquals(View.GONE, host.getActionBar().getCustomView().findViewById(R.id.abs_action_layout).getVisibility());
    }
}
