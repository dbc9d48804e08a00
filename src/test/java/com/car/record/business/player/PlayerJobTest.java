/*
 * Plays a recorded event clip in VideoPlayerActivity, set up by ShareHost, and works through its
 * controls in one long test whose steps build on each other. Playback runs on Robolectric's video
 * view shadow: the test fires the prepared callback and the seek bar listener itself, and it
 * advances the main looper so timers run. The plate capture step runs with the recognizer replaced
 * by the ShareHost.PlateReader shadow. The test ends with deletion, which also finishes the
 * player.
 */
package com.car.record.business.player;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.car.record.R;
import com.car.record.TestEnv;
import com.car.record.business.mine.SettingsFragment;
import com.car.record.business.share.ShareHost;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.time.Duration;

import se.emilsjolander.sprinkles.Query;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A row in Mine opens VideoPlayerActivity; its controls over the player, and its original,
 * plate capture, share and delete buttons.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerJobTest {

    @BeforeClass
    public static void startServer() {
        TestEnv.server();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Advances the main looper's clock so that posted delays, such as the controls' hide timer,
     * run.
     */
    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.common_dialog_message_tv)).getText().toString();
    }

    /**
     * The com.lpr package is instrumented so the PlateReader shadow can stand in for the
     * recognizer that the capture button calls.
     */
    @Test
    @Config(instrumentedPackages = "com.lpr", shadows = ShareHost.PlateReader.class)
    public void eventClipPlaysWithItsButtons() throws Exception {
        ShareHost h = new ShareHost();
        // Opens the player on one event clip; h also keeps the event, its original video and the
        // main activity used later.
        VideoPlayerActivity player = h.player(1);
        View root = player.getWindow().getDecorView();
        VideoController controls = (VideoController) player.findViewById(R.id.controller_view);
        tv.danmaku.ijk.media.widget.VideoView view = (tv.danmaku.ijk.media.widget.VideoView) player.findViewById(R.id.video_view);
        ShadowVideoView playback = shadowOf((android.widget.VideoView) view);
        assertEquals(h.event.savedPath, playback.getVideoPath());
        assertEquals("北京市 长安街", text(root, R.id.title));
        assertTrue(view.isPlaying());

        // prepared: the controls show with the length, and hide after 3 s of playing
        playback.setDuration(3000);
        // The shadow does not prepare by itself, so the prepared callback is called here after the
        // duration is set.
        playback.getOnPreparedListener().onPrepared(null);
        idle(10);
        assertEquals("00:03", text(root, R.id.totalTime));
        assertEquals(View.VISIBLE, player.findViewById(R.id.topLayout).getVisibility());
        // 3100 ms passes the 3 s hide delay with a small margin.
        idle(3100);
        assertEquals(View.INVISIBLE, player.findViewById(R.id.topLayout).getVisibility());

        // a touch shows them again; pause and play; a drag seeks where it is let go
        controls.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertEquals(View.VISIBLE, player.findViewById(R.id.bottomLayout).getVisibility());
        player.findViewById(R.id.play_pause).performClick();
        assertFalse(view.isPlaying());
        player.findViewById(R.id.play_pause).performClick();
        assertTrue(view.isPlaying());
        SeekBar bar = (SeekBar) player.findViewById(R.id.seekBar);
        SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(bar);
        bar.setProgress(500);
        drag.onProgressChanged(bar, 500, true);
        // The asserts put progress 500 at 1500 ms of the 3000 ms clip, halfway, and the label
        // shows whole seconds, so it reads 00:01.
        assertEquals("00:01", text(root, R.id.currentTime));
        drag.onStopTrackingTouch(bar);
        // The position changes only once the drag is released through onStopTrackingTouch.
        assertEquals(1500, view.getCurrentPosition());

        // the original video opens in a new player
        player.findViewById(R.id.originalVideo).performClick();
        Intent original = shadowOf(player).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), original.getComponent().getClassName());
        assertEquals(h.video.path, original.getStringExtra("video_file_path"));

        // plate capture: ffmpeg grabs the frame beside the clip, the recognizer reads it
        File frame = new File(h.event.savedPath + ".jpg");
        // Deleting any earlier frame first means the size check below proves this capture wrote
        // it.
        frame.delete();
        player.findViewById(R.id.captureVideoButton).performClick();
        // Capturing pauses playback before the frame is taken.
        assertFalse(view.isPlaying());
        assertTrue(TestEnv.waitFor(() -> "车牌为:京A12345".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertTrue(frame.length() > 0);

        // signed out, share asks to sign in and opens the settings page
        player.findViewById(R.id.shareVideo).performClick();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("还未登录,是否进设置登录?", shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        // The intent started from the dialog is handed to the main activity as a new intent, and
        // that is what switches its content to settings.
        h.main.newIntent(shadowOf(player).getNextStartedActivity());
        idle(0);
        assertTrue(h.activity.getFragmentManager().findFragmentById(R.id.content_frame) instanceof SettingsFragment);

        // delete removes the clip and its record
        player.findViewById(R.id.deleteVideo).performClick();
        Dialog sure = ShadowDialog.getLatestDialog();
        assertEquals("确定要删除此视频吗?", message(sure));
        // Confirming removes both the file and its event_status row, as checked below, and
        // finishes the player.
        sure.findViewById(R.id.common_dialog_btn_ok).performClick();
        assertFalse(new File(h.event.savedPath).exists());
        assertEquals(0, Query.many(com.car.record.business.po.EventStatusPo.class,
                "select * from event_status where id=?", h.event.id).get().count());
        assertTrue(player.isFinishing());
    }
}
