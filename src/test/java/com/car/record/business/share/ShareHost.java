package com.car.record.business.share;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.car.record.MainActivity;
import com.car.record.R;
import com.car.record.TestEnv;
import com.car.record.business.owner.user.UserManager;
import com.car.record.business.po.EventStatusPo;
import com.car.record.business.po.VideoPo;
import com.car.record.support.manager.PreferenceManager;
import com.car.record.support.util.SDCardPathUtil;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.LinkedList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What jobs 7 to 9 start from: MainActivity with a recorded video (real mp4) and one event of it
 * whose clip and snapshot were cut with ffmpeg, listed in Mine; optionally signed in with QQ.
 */
public class ShareHost {
    public MainActivity activity;
    public VideoPo video;
    public EventStatusPo event;

    public ShareHost() throws Exception {
        TestEnv.mountStorage();
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
        PreferenceManager.removeString("data_save_path");
        // the background queue lives as long as the process: each test starts with an empty one
        ReflectionHelpers.<LinkedList<?>>getStaticField(AutoUploadManager.class, "queue").clear();
        ReflectionHelpers.setStaticField(AutoUploadManager.class, "uploading", false);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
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
                "-pix_fmt", "yuv420p", "-c:v", "libx264", "-qp", "0", video.path); // its clip is over 512 KB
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
        ffmpeg("-ss", "0", "-i", video.path, "-t", "3", "-c", "copy", event.savedPath);
        ffmpeg("-ss", "3", "-i", video.path, "-vframes", "1", event.savedPath + ".jpg");
    }

    static void ffmpeg(String... args) throws Exception {
        java.util.List<String> cmd = new java.util.ArrayList<>(java.util.Arrays.asList("ffmpeg", "-y", "-loglevel", "error"));
        cmd.addAll(java.util.Arrays.asList(args));
        assertEquals(0, new ProcessBuilder(cmd).inheritIO().start().waitFor());
    }

    /** Signs in with QQ through the server and waits for the config (three tag groups). */
    public ShareHost signIn() throws Exception {
        UserManager.getInstance().loginWithQQ("qq-access", "qq-openid");
        assertTrue(TestEnv.waitFor(() -> UserManager.getInstance().isLoggedIn(), 5000));
        return this;
    }

    /** Opens Mine and taps row i (0: the video, 1: the event); returns the player intent. */
    public Intent openRow(int i) throws Exception {
        activity.findViewById(R.id.mine).performClick();
        assertTrue(TestEnv.waitFor(() -> grid() != null && grid().getAdapter() != null && grid().getAdapter().getCount() == 2, 3000));
        ListAdapter adapter = grid().getAdapter();
        View row = adapter.getView(i, null, grid());
        row.findViewById(R.id.defaultImageView).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    private GridView grid() {
        return (GridView) activity.findViewById(R.id.gridList);
    }
}
