package com.car.record.business.share;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;

import com.car.record.R;
import com.car.record.TestEnv;
import com.car.record.business.owner.user.UserManager;
import com.car.record.business.po.EventStatusPo;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import se.emilsjolander.sprinkles.Query;

@RunWith(RobolectricTestRunner.class)
public class ShareRulesTest {

    @BeforeClass
    public static void startServer() {
        TestEnv.server();
    }

    HostActivity publish(ShareHost h, int target) {
        Bundle args = new Bundle();
        args.putSerializable("EventStatusPo.class", h.event);
        args.putInt("share_source", target);
        android.content.Intent i = new android.content.Intent(h.activity, HostActivity.class).putExtras(args).putExtra("host_fragment", PublicVideoFragment.class.getName());
        return Robolectric.buildActivity(HostActivity.class, i).setup().get();
    }

    @Test
    public void refusedToken() throws Exception {
        ShareHost h = new ShareHost().signIn();
        UserManager.getInstance().setToken("stale");
        org.robolectric.shadows.ShadowLog.stream = System.out;
        HostActivity page = publish(h, R.id.qqFriend);
        TestEnv.waitFor(() -> false, 300);
        TableLayout tags = (TableLayout) page.findViewById(R.id.tagLayout);
        ((ViewGroup) tags.getChildAt(0)).getChildAt(1).performClick();
        page.getActionBar().getCustomView().findViewById(R.id.abs_action_layout).performClick();
        TestEnv.waitFor(() -> false, 4000);
        EventStatusPo e = Query.many(EventStatusPo.class, "select * from event_status where id=?", h.event.id).get().get(0);
        System.out.println("toast " + ShadowToast.getTextOfLatestToast() + " dialog " + ShadowDialog.getLatestDialog().isShowing() + " key " + e.fileNameIn7Niu + " shared " + e.isShared + " token " + UserManager.getInstance().getToken() + " in " + UserManager.getInstance().isLoggedIn());
    }

    public void failingUpload() throws Exception {
        ShareHost h = new ShareHost().signIn();
        new java.io.File(h.event.savedPath).delete();
        HostActivity page = publish(h, R.id.qqFriend);
        TestEnv.waitFor(() -> false, 300);
        TableLayout tags = (TableLayout) page.findViewById(R.id.tagLayout);
        ((ViewGroup) tags.getChildAt(0)).getChildAt(1).performClick();
        page.getActionBar().getCustomView().findViewById(R.id.abs_action_layout).performClick();
        TestEnv.waitFor(() -> false, 4000);
        EventStatusPo e = Query.many(EventStatusPo.class, "select * from event_status where id=?", h.event.id).get().get(0);
        System.out.println("toast " + ShadowToast.getTextOfLatestToast() + " dialog " + ShadowDialog.getLatestDialog().isShowing() + " key " + e.fileNameIn7Niu + " shared " + e.isShared);
    }
}
