package com.car.record.business.share;

import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.EditText;
import android.view.ViewGroup;

import com.car.record.R;
import com.car.record.TestEnv;
import com.car.record.business.player.VideoPlayerActivity;
import com.car.record.business.po.EventStatusPo;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupWindow;
import org.robolectric.shadows.ShadowToast;

import se.emilsjolander.sprinkles.Query;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShareJobTest {

    @BeforeClass
    public static void startServer() {
        TestEnv.server();
    }

    @Test
    public void explore() throws Exception {
        ShareHost h = new ShareHost().signIn();
        Intent intent = h.openRow(1);
        VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup().get();
        player.findViewById(R.id.shareVideo).performClick();
        PopupWindow popup = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        System.out.println("popup " + popup + " showing " + (popup == null ? null : popup.isShowing()));
        popup.getContentView().findViewById(R.id.qqFriend).performClick();
        Intent host = shadowOf(player).getNextStartedActivity();
        System.out.println("host " + host);
        HostActivity page = Robolectric.buildActivity(HostActivity.class, host).setup().get();
        TestEnv.waitFor(() -> false, 1000);
        TableLayout tags = (TableLayout) page.findViewById(R.id.tagLayout);
        System.out.println("tag rows " + tags.getChildCount() + " tuchao " + ((TextView)((ViewGroup) page.findViewById(R.id.tuchao)).getChildAt(0)).getText()
            + " car " + ((EditText) page.findViewById(R.id.carNumber)).getText() + " img " + page.findViewById(R.id.carNumberImage).getVisibility());
        View action = page.getActionBar().getCustomView().findViewById(R.id.abs_action_layout);
        action.performClick();
        System.out.println("toast " + ShadowToast.getTextOfLatestToast());
        ((ViewGroup) ((ViewGroup) tags.getChildAt(0))).getChildAt(1).performClick();
        System.out.println("sel " + ((TextView) page.findViewById(R.id.mSelectedTagView)).getText());
        action.performClick();
        TestEnv.waitFor(() -> false, 5000);
        EventStatusPo e = Query.many(EventStatusPo.class, "select * from event_status where id=?", h.event.id).get().get(0);
        System.out.println("toast " + ShadowToast.getTextOfLatestToast() + " key " + e.fileNameIn7Niu + " share " + e.shareURL + " play " + e.playURL + " shared " + e.isShared + " fin " + page.isFinishing());
    }
}
