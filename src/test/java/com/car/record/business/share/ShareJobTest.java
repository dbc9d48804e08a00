/*
 * Each test drives the publish flow through ShareHost. It builds a fresh host with mounted
 * storage, MainActivity, and a saved video and event whose clip and snapshot are real files. It
 * signs in its own QQ user and opens the publish page from the event's player. It then picks a
 * tag, confirms, and polls both the stored EventStatusPo and the server's list of the user's
 * videos. The first test expects an immediate upload and share. The second queues the clip while
 * offline and expects uploadStatus to read 1, then 2 once the network returns, then 3.
 */
package com.car.record.business.share;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TableLayout;
import android.widget.TextView;

import com.car.record.R;
import com.car.record.TestEnv;
import com.car.record.business.po.EventStatusPo;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The share popup's targets open the publish page; 确认 uploads the clip to the
 * Qiniu stand-in, registers it with the server and shares it, or (yilupai) queues it for the
 * background upload, which runs when the network comes back.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareJobTest {

    @BeforeClass
    public static void startServer() {
        // Called for its side effect before any test of the class; the returned host is discarded
        // here and fetched again wherever a URL is built.
        TestEnv.server();
    }

    /**
     * Throws ClassCastException if the id's view is not a TextView.
     */
    static String text(HostActivity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    @Config(instrumentedPackages = "com.lpr", shadows = ShareHost.PlateReader.class)
    public void publishUploadsRegistersAndSharesTheClip() throws Exception {
        // Each test signs in with a different openid, so its server-side video list holds only its
        // own uploads.
        ShareHost h = new ShareHost().signIn("job8");
        // publish opens row 1 of Mine, the event, so the uploaded file is the event's clip, not
        // the whole video.
        final HostActivity page = h.publish(R.id.qqFriend);
        // the config's three groups, the first one open; the plate read from the snapshot
        assertEquals(3, ((TableLayout) page.findViewById(R.id.tagLayout)).getChildCount());
        // PlateReader answers "京A12345,0.93"; the field is expected to show only the part before
        // the comma. It is polled because recognition may not have finished when the page opens.
        assertTrue(TestEnv.waitFor(() -> "京A12345".equals(text(page, R.id.carNumber)), 5000));
        page.findViewById(R.id.carNumberImage).performClick(); // the snapshot, full screen
        PopupWindow snapshot = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(snapshot.isShowing());
        snapshot.getContentView().performClick();
        // A tap on the full-screen snapshot's content dismisses the popup.
        assertFalse(snapshot.isShowing());

        ShareHost.confirm(page);
        // The toast is posted to the main looper, so it is idled before the text is read.
        ShadowLooper.idleMainLooper();
        assertEquals("必须选中一个标签", ShadowToast.getTextOfLatestToast());
        ShareHost.tag(page, 0, 1);
        assertEquals("与行人抢道", text(page, R.id.mSelectedTagView));
        ((EditText) page.findViewById(R.id.title)).setText("右转不让");
        ShareHost.confirm(page);
        // Taken right after the second confirm, while the upload is still under way.
        Dialog uploading = ShadowDialog.getLatestDialog();
        assertEquals("视频上传中,请稍侯", ((TextView) uploading.findViewById(R.id.common_dialog_message_tv)).getText().toString());

        // stored() re-reads the row from the database on every poll, so this sees the background
        // work's writes.
        assertTrue(TestEnv.waitFor(() -> h.stored().isShared, 15000));
        assertEquals("视频分享成功", ShadowToast.getTextOfLatestToast());
        assertTrue(page.isFinishing());
        assertFalse(uploading.isShowing());
        EventStatusPo stored = h.stored();
        // The key is "vid_" plus the event time in ms; an event time of 1700000003000 gives
        // "vid_1700000003000.mp4".
        String key = "vid_" + h.event.time + ".mp4";
        assertEquals(key, stored.fileNameIn7Niu);
        assertEquals("http://" + TestEnv.server() + "/v/" + key, stored.playURL);
        assertTrue(stored.shareURL.startsWith("http://" + TestEnv.server() + "/share/"));
        // the server holds the clip and lists the video with the form's values
        assertEquals(new File(h.event.savedPath).length(), new URL(stored.playURL).openStream().readAllBytes().length);
        String mine = ShareHost.myVideos();
        assertTrue(mine, mine.contains("\"video_rec_id\":\"" + key + "\"") && mine.contains("\"tag\":\"与行人抢道\"")
                && mine.contains("\"cartnumber\":\"京A12345\"") && mine.contains("\"video_title\":\"右转不让\""));
    }

    @Test
    public void yilupaiQueuesTheClipAndUploadsItWhenTheNetworkReturns() throws Exception {
        ShareHost h = new ShareHost().signIn("job9");
        // With the network down, the queued upload cannot start until network(true) sends the
        // connectivity broadcast.
        h.network(false);
        HostActivity page = h.publish(R.id.yilupai);
        ShareHost.tag(page, 1, 0);
        ShareHost.confirm(page);
        ShadowLooper.idleMainLooper();
        // Yilupai does not upload on confirm; it only reports that the clip was queued.
        assertEquals("已经增加到上传队列中", ShadowToast.getTextOfLatestToast());
        assertTrue(page.isFinishing());
        assertEquals(1, h.stored().uploadStatus);

        h.network(true);
        ShadowLooper.idleMainLooper();
        // Idling runs the connectivity receiver, which has already set status 2 before the
        // upload's own work finishes.
        assertEquals(2, h.stored().uploadStatus);
        assertTrue(TestEnv.waitFor(() -> h.stored().uploadStatus == 3, 15000));
        EventStatusPo stored = h.stored();
        assertEquals("vid_" + h.event.time + ".mp4", stored.fileNameIn7Niu);
        String mine = ShareHost.myVideos();
        // The tag picked at (1, 0) is expected on the server as 水溅行人.
        assertTrue(mine, mine.contains("\"video_rec_id\":\"" + stored.fileNameIn7Niu + "\"") && mine.contains("\"tag\":\"水溅行人\""));
    }
}
