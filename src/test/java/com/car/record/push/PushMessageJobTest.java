/*
 * Feeds push messages to the handlers MyApplication registered with the push agent and checks the
 * toasts, notification layouts, tracking logs and broadcasts that result. messageHandler and the
 * click-handler lookup read private agent fields by reflection, so these tests rely on those field
 * names and on MyApplication having set the handlers on the test application. message() builds
 * each UMessage with a builder id, a title and a custom payload.
 */
package com.car.record.push;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;

import com.car.record.MyApplication;
import com.car.record.R;
import com.car.record.TestEnv;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.UmengRegistrar;
import com.umeng.message.entity.UMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Push messages reach the handlers MyApplication gave the push agent.
 */
@RunWith(RobolectricTestRunner.class)
public class PushMessageJobTest {

    /**
     * Robolectric's application; the agent, its handlers and the recorded broadcasts are all
     * reached through it.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** The handlers MyApplication handed to the push agent, as the push service would call them. */
    private UmengMessageHandler messageHandler() {
        return ReflectionHelpers.getField(PushAgent.getInstance(app), "messageHandler");
    }

    private static UMessage message(int builderId, String title, String custom) {
        UMessage msg = new UMessage();
        msg.builder_id = builderId;
        msg.title = title;
        // String concatenation turns a null title into "null text".
        msg.text = title + " text";
        msg.custom = custom;
        return msg;
    }

    @Test
    public void customMessageToastsItsTextAndIsTracked() throws Exception {
        // A message with only a custom payload is shown as a toast; the wait polls up to one
        // second for a toast to exist, and the payload must also appear in the first UTrack log
        // entry.
        messageHandler().dealWithCustomMessage(app, message(0, null, "去看看新视频"));
        TestEnv.waitFor(() -> ShadowToast.getLatestToast() != null, 1000);
        assertEquals("去看看新视频", ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowLog.getLogsForTag("UTrack").get(0).msg.contains("去看看新视频"));
    }

    private Notification deliver(int builderId, String title) {
        return messageHandler().getNotification(app, message(builderId, title, null));
    }

    @Test
    public void builderOneGetsNotificationViewOthersTheDefault() {
        // Builder id 1 gets the notification_view layout; id 0 gets a notification whose extras
        // carry the message title and whose layout is a different one.
        assertEquals(R.layout.notification_view, deliver(1, "一号").contentView.getLayoutId());
        Notification plain = deliver(0, "零号");
        assertEquals("零号", plain.extras.getString(Notification.EXTRA_TITLE));
        assertNotEquals(R.layout.notification_view, plain.contentView.getLayoutId());
    }

    @Test
    public void customActionClickToasts() {
        UmengNotificationClickHandler clickHandler =
                ReflectionHelpers.getField(PushAgent.getInstance(app), "notificationClickHandler");
        clickHandler.dealWithCustomAction(app, message(0, "活动", "打开活动页"));
        assertEquals("打开活动页", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void registerAndUnregisterBroadcast() throws Exception {
        PushAgent agent = PushAgent.getInstance(app);
        // Enabling with the register callback and then calling the unregister callback directly
        // should each send one broadcast with CALLBACK_RECEIVER_ACTION, hence 2; the short waits
        // give any asynchronous delivery time to land.
        agent.enable(MyApplication.registerCallback);
        TestEnv.waitFor(() -> false, 50);
        MyApplication.unregisterCallback.onUnregistered(UmengRegistrar.getRegistrationId(app));
        TestEnv.waitFor(() -> false, 50);
        int count = 0;
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (MyApplication.CALLBACK_RECEIVER_ACTION.equals(intent.getAction())) {
                count++;
            }
        }
        assertEquals(2, count);
    }
}
