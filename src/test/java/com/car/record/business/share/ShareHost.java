package com.car.record.business.share;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TableLayout;

import com.car.record.MainActivity;
import com.car.record.R;
import com.car.record.TestEnv;
import com.car.record.business.owner.user.UserManager;
import com.car.record.business.player.VideoPlayerActivity;
import com.car.record.business.po.EventStatusPo;
import com.car.record.business.po.VideoPo;
import com.car.record.support.manager.PreferenceManager;
import com.car.record.support.util.SDCardPathUtil;
import com.lpr.LPR;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.URL;
import java.util.LinkedList;
import java.util.Scanner;

import se.emilsjolander.sprinkles.Query;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the player and share tests start from: MainActivity with a recorded video (a real mp4) and one event of it
 * whose clip (over 512 KB) and snapshot were cut with ffmpeg, both listed in Mine.
 */
public class ShareHost {

    /** The plate recognizer reads 京A12345 from any frame it gets (needs instrumentedPackages "com.lpr"). */
    @Implements(LPR.class)
    public static class PlateReader {
        @Implementation
        public String recognize(Bitmap frame) {
            return frame == null ? "" : "京A12345,0.93";
        }
    }

    /** The social service answering every post with `code` (needs instrumentedPackages "com.umeng.socialize"). */
    @Implements(UMSocialService.class)
    public static class SocialAnswer {
        public static int code;

        @Implementation
        public void postShare(Context context, SHARE_MEDIA media, SocializeListeners.SnsPostListener listener) {
            listener.onStart();
            listener.onComplete(media, code, null);
        }
    }

    public final ActivityController<MainActivity> main;
    public final MainActivity activity;
    public final VideoPo video;
    public final EventStatusPo event;

    public ShareHost() throws Exception {
        TestEnv.mountStorage();
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
        // the preferences outlive a test: no save path or login of an earlier one
        for (String key : new String[]{"data_save_path", UserManager.QQ_ACCESS_TOKEN_KEY, UserManager.USERNAME_KEY}) {
            PreferenceManager.removeString(key);
        }
        // the upload queue lives as long as the process: each test starts with an empty one
        ReflectionHelpers.<LinkedList<?>>getStaticField(AutoUploadManager.class, "queue").clear();
        ReflectionHelpers.setStaticField(AutoUploadManager.class, "uploading", false);
        main = Robolectric.buildActivity(MainActivity.class).setup();
        activity = main.get();
        File media = new File(SDCardPathUtil.getMediaPath());
        media.mkdirs();
        long start = System.currentTimeMillis() - 60000;
        video = new VideoPo();
        video.path = new File(media, "VID_1.mp4").getPath();
        video.startTime = start;
        video.endTime = start + 4000;
        video.city = "北京市";
        video.street = "长安街";
        video.latitude = 39.9;
        video.lontitude = 116.4;
        video.save();
        ffmpeg("-f", "lavfi", "-i", "nullsrc=s=160x120:d=4:r=10,geq=random(1)*255:128:128",
                "-pix_fmt", "yuv420p", "-c:v", "libx264", "-qp", "0", video.path);
        event = new EventStatusPo();
        event.videoId = video.id;
        event.time = start + 3000;
        event.statusDes = "抓拍";
        event.city = video.city;
        event.street = video.street;
        event.latitude = video.latitude;
        event.lontitude = video.lontitude;
        event.setVideoParams(video);
        event.save();
        ffmpeg("-i", video.path, "-t", "3", "-c", "copy", event.savedPath);
        ffmpeg("-ss", "2.9", "-i", video.path, "-vframes", "1", event.savedPath + ".jpg");
        assertTrue(new File(event.savedPath).length() > 512 * 1024);
    }

    static void ffmpeg(String... args) throws Exception {
        java.util.List<String> cmd = new java.util.ArrayList<>(java.util.Arrays.asList("ffmpeg", "-y", "-loglevel", "error"));
        cmd.addAll(java.util.Arrays.asList(args));
        assertEquals(0, new ProcessBuilder(cmd).inheritIO().start().waitFor());
    }

    /** QQ login through the server, as the settings page does it; one QQ user per test. */
    public ShareHost signIn(String openid) throws Exception {
        UserManager.getInstance().loginWithQQ("access-" + openid, openid);
        assertTrue(TestEnv.waitFor(() -> UserManager.getInstance().isLoggedIn(), 5000));
        return this;
    }

    /** The device's network; coming back it sends the connectivity broadcast. */
    public void network(boolean up) {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(up ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, up ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
        if (up) {
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    /** Opens Mine and taps row i (0: the video, 1: the event): the player it starts. */
    public VideoPlayerActivity player(int i) throws Exception {
        activity.findViewById(R.id.mine).performClick();
        assertTrue(TestEnv.waitFor(() -> grid() != null && grid().getAdapter() != null && grid().getAdapter().getCount() == 2, 3000));
        grid().getAdapter().getView(i, null, grid()).findViewById(R.id.defaultImageView).performClick();
        return Robolectric.buildActivity(VideoPlayerActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
    }

    private GridView grid() {
        return (GridView) activity.findViewById(R.id.gridList);
    }

    /** The event's player: share, then the target in the share popup opens the publish page. */
    public HostActivity publish(int target) throws Exception {
        VideoPlayerActivity player = player(1);
        player.findViewById(R.id.shareVideo).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(target).performClick();
        HostActivity page = Robolectric.buildActivity(HostActivity.class, shadowOf(player).getNextStartedActivity()).setup().get();
        TestEnv.waitFor(() -> false, 100);
        return page;
    }

    /** Taps the tag at (row, column) of the open group. */
    public static void tag(HostActivity page, int row, int column) {
        ((ViewGroup) ((TableLayout) page.findViewById(R.id.tagLayout)).getChildAt(row)).getChildAt(column).performClick();
    }

    /** 确认 in the action bar. */
    public static void confirm(HostActivity page) {
        page.getActionBar().getCustomView().findViewById(R.id.abs_action_layout).performClick();
    }

    public EventStatusPo stored() {
        return Query.many(EventStatusPo.class, "select * from event_status where id=?", event.id).get().get(0);
    }

    /** The signed-in user's videos as the server lists them. */
    public static String myVideos() throws Exception {
        URL url = new URL("http://" + TestEnv.server() + "/index.php/Video/Lists/get_my_video_list?token="
                + UserManager.getInstance().getToken());
        try (Scanner in = new Scanner(url.openStream(), "UTF-8")) {
            return in.useDelimiter("\\A").next();
        }
    }
}
