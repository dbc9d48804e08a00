package com.car.record.business.player;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.car.record.R;
import com.car.record.TestEnv;
import com.car.record.business.share.ShareHost;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlayerJobTest {

    @BeforeClass
    public static void startServer() {
        TestEnv.server();
    }

    @Test
    public void explore() throws Exception {
        ShareHost h = new ShareHost();
        Intent intent = h.openRow(1);
        VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup().get();
        tv.danmaku.ijk.media.widget.VideoView view = (tv.danmaku.ijk.media.widget.VideoView) player.findViewById(R.id.video_view);
        ShadowVideoView sv = shadowOf((android.widget.VideoView) view);
        System.out.println("path " + sv.getVideoPath() + " state " + sv.getCurrentVideoState());
        sv.setDuration(3000);
        sv.getOnPreparedListener().onPrepared(null);
        TestEnv.waitFor(() -> false, 500);
        VideoController c = (VideoController) player.findViewById(R.id.controller_view);
        Object f = org.robolectric.util.ReflectionHelpers.getField(c, "f");
        System.out.println("o " + org.robolectric.util.ReflectionHelpers.getField(c, "o") + " f " + f + " tok " + ((View) f).getWindowToken() + " playing " + view.c());
        View top = player.findViewById(R.id.topLayout);
        System.out.println("top " + top.getVisibility() + " total " + ((TextView) player.findViewById(R.id.totalTime)).getText());
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(3100));
        System.out.println("top " + top.getVisibility());
        player.findViewById(R.id.contentFrameLayout).performClick();
        System.out.println("top " + top.getVisibility()+" playing " + view.c());
        player.findViewById(R.id.play_pause).performClick();
        System.out.println("top " + top.getVisibility()+" playing " + view.c());
        SeekBar bar = (SeekBar) player.findViewById(R.id.seekBar);
        bar.setProgress(500);
        System.out.println("pos " + view.getCurrentPosition() + " cur " + ((TextView) player.findViewById(R.id.currentTime)).getText());
        player.findViewById(R.id.shareVideo).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        System.out.println("dialog " + d);
        player.findViewById(R.id.captureVideoButton).performClick();
        TestEnv.waitFor(() -> false, 3000);
        System.out.println("toast " + ShadowToast.getTextOfLatestToast());
    }
}
