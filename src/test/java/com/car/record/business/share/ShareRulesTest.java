/*
 * These tests pin down the guards and failure paths of publishing, each on a fresh ShareHost with
 * its own QQ user. They cover confirm without a login, an upload whose clip is missing, and
 * background uploads that fail. Those uploads fail through a clip moved aside, a logout, or a
 * session the server ends itself. SocialAnswer returns chosen share codes so the texts of failed
 * shares can be checked. The tests also check that an already uploaded clip is shared without a
 * second upload, and that a server video goes straight to sharing. The background queue's
 * uploadStatus steps are read from the database: 1 while queued, 2 as the network returns, 3 once
 * uploaded.
 */
package com.car.record.business.share;

import android.content.Intent;
import android.view.View;

import com.car.record.R;
import com.car.record.TestEnv;
import com.car.record.business.owner.user.UserManager;
import com.car.record.business.player.VideoPlayerActivity;
import com.car.record.business.search.SearchVideoList;
import com.google.gson.Gson;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The rules that publish and upload rest on: 确认 needs a login, a failed upload, a refused token request,
 * the upload status steps of the background queue (back to waiting after a failure, waiting while
 * signed out, resumed by a login), the share result codes and a server video's share.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareRulesTest {

    @BeforeClass
    public static void startServer() {
        TestEnv.server();
    }

    /**
     * Toasts are posted to the main looper, so idling it first makes the latest one visible.
     */
    static String toast() {
        ShadowLooper.idleMainLooper();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void publishRefusedAfterLogout() throws Exception {
        ShareHost h = new ShareHost().signIn("rules-logout");
        HostActivity page = h.publish(R.id.weixin);
        UserManager.getInstance().clearAccount(); // the settings page's logout
        ShareHost.tag(page, 0, 0);
        ShareHost.confirm(page);
        // The login check comes before any work: no progress dialog is shown and uploadStatus
        // stays 0, so the clip was never queued.
        assertEquals("你还没有登录,请先登录", toast());
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(0, h.stored().uploadStatus);
    }

    @Test
    public void failedUploadIsToldAndNothingIsStored() throws Exception {
        ShareHost h = new ShareHost().signIn("rules-fail");
        HostActivity page = h.publish(R.id.xinlang);
        // Deleting the clip after the page opened makes the upload itself fail.
        new File(h.event.savedPath).delete();
        ShareHost.tag(page, 0, 0);
        ShareHost.confirm(page);
        assertTrue(TestEnv.waitFor(() -> "上传视频失败".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertNull(h.stored().fileNameIn7Niu);
        assertFalse(h.stored().isShared);
        // The page stays open and the row unchanged, so the user can confirm again.
        assertFalse(page.isFinishing());
    }

    @Test
    public void queuedClipWaitsAfterAFailureAndWhileSignedOutThenUploadsAfterLogin() throws Exception {
        ShareHost h = new ShareHost().signIn("rules-queue");
        h.network(false);
        HostActivity page = h.publish(R.id.yilupai);
        ShareHost.tag(page, 2, 1);
        ShareHost.confirm(page);
        // The condition never holds, so this only waits 100 ms and its result is ignored.
        TestEnv.waitFor(() -> false, 100);
        assertEquals(1, h.stored().uploadStatus);

        // the upload fails: back to waiting
        File clip = new File(h.event.savedPath), aside = new File(clip.getPath() + ".aside");
        // With the clip moved aside, the upload started by the returning network fails.
        Files.move(clip.toPath(), aside.toPath());
        h.network(true);
        ShadowLooper.idleMainLooper();
        assertEquals(2, h.stored().uploadStatus);
        // After the failure the clip goes back to waiting (1) rather than staying at uploading
        // (2).
        assertTrue(TestEnv.waitFor(() -> h.stored().uploadStatus == 1, 10000));

        // signed out it keeps waiting when the network comes back; a login resumes it
        Files.move(aside.toPath(), clip.toPath(), StandardCopyOption.REPLACE_EXISTING);
        UserManager.getInstance().clearAccount();
        h.network(true);
        TestEnv.waitFor(() -> false, 500);
        // The broadcast arrives while signed out, so the queue does not start and the status stays
        // 1 through the 500 ms wait.
        assertEquals(1, h.stored().uploadStatus);
        // The same openid is used again, and the login alone resumes the queued clip.
        h.signIn("rules-queue");
        assertTrue(TestEnv.waitFor(() -> h.stored().uploadStatus == 3, 15000));
        assertTrue(ShareHost.myVideos().contains("\"video_rec_id\":\"" + h.stored().fileNameIn7Niu + "\""));
    }

    @Test
    public void refusedTokenRequestPutsTheClipBackToWaitingUntilANewLogin() throws Exception {
        ShareHost h = new ShareHost().signIn("rules-refused");
        h.network(false);
        HostActivity page = h.publish(R.id.yilupai);
        ShareHost.tag(page, 1, 1);
        ShareHost.confirm(page);
        // the server forgets the session (signed out elsewhere): the token request is refused,
        // logging in again restores the same saved session, which the server refuses again
        HttpURLConnection logout = (HttpURLConnection) new URL("http://" + TestEnv.server() + "/api/session").openConnection();
        // Sends the token as the sID cookie so the server ends that session itself, while the app
        // still holds the token.
        logout.setRequestMethod("DELETE");
        logout.setRequestProperty("Cookie", "sID=" + UserManager.getInstance().getToken());
        assertEquals(200, logout.getResponseCode());
        h.network(true);
        ShadowLooper.idleMainLooper();
        assertEquals(2, h.stored().uploadStatus);
        assertTrue(TestEnv.waitFor(() -> h.stored().uploadStatus == 1, 10000));
        // The refused token request means nothing was uploaded, so no file key was stored.
        assertNull(h.stored().fileNameIn7Niu);

        h.signIn("rules-refused");
        // The wait allows 15 s for the upload after the new login.
        assertTrue(TestEnv.waitFor(() -> h.stored().uploadStatus == 3, 15000));
    }

    @Test
    @Config(instrumentedPackages = "com.umeng.socialize", shadows = ShareHost.SocialAnswer.class)
    public void failedShareIsToldAndTheUploadedClipSharesAtOnceNextTime() throws Exception {
        ShareHost h = new ShareHost().signIn("rules-codes");
        HostActivity page = h.publish(R.id.qqZone);
        // SocialAnswer calls onStart and then onComplete at once with this code; the code is
        // static, so it stays set for the later posts.
        ShareHost.SocialAnswer.code = -101;
        ShareHost.tag(page, 0, 2);
        ShareHost.confirm(page);
        // For -101 the toast adds a description after the bracketed code.
        assertTrue(TestEnv.waitFor(() -> "分享失败[-101] 没有授权".equals(ShadowToast.getTextOfLatestToast()), 15000));
        assertFalse(h.stored().isShared);
        assertFalse(page.isFinishing());
        // Taken after the failed share: the clip was uploaded before sharing, and this list is the
        // baseline for the retry.
        String listed = ShareHost.myVideos();

        ShareHost.SocialAnswer.code = 200;
        ShareHost.confirm(page);
        // No upload wait is needed here; the second confirm shares the stored URLs directly and
        // shows the toast once the looper is idled.
        assertEquals("视频分享成功", toast());
        assertTrue(h.stored().isShared);
        assertTrue(page.isFinishing());
        // An unchanged server list shows the clip was not uploaded or registered a second time.
        assertEquals(listed, ShareHost.myVideos()); // not uploaded again

        // a video from the server: no delete, capture or yilupai; its URLs are shared at once
        SearchVideoList.Video video = new Gson().fromJson(listed, SearchVideoList.class).data.video_list.get(0);
        VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class,
                new Intent(h.activity, VideoPlayerActivity.class).putExtra("SearchVideoList.Video.class", video)).setup().get();
        // A video opened from the server, passed under the extra "SearchVideoList.Video.class",
        // hides delete and capture.
        assertEquals(View.GONE, player.findViewById(R.id.deleteVideo).getVisibility());
        assertEquals(View.GONE, player.findViewById(R.id.captureVideoButton).getVisibility());
        player.findViewById(R.id.shareVideo).performClick();
        View targets = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals(View.GONE, targets.findViewById(R.id.yilupai).getVisibility());
        ShareHost.SocialAnswer.code = 40000;
        targets.findViewById(R.id.weixin).performClick();
        // For 40000 the toast shows only the bracketed code. It appears straight from the popup,
        // with no publish page in between.
        assertEquals("分享失败[40000]", toast());
    }
}
