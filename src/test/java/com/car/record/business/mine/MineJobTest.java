/*
 * Each test saves VideoPo and EventStatusPo rows through the helpers, with or without their files.
 * It then opens the mine tab and waits for the grid to hold the expected count. setUp mounts
 * storage, registers free space, clears the chosen save path and builds MainActivity, and only
 * then reads the media path from SDCardPathUtil. Rows are compared as
 * time|length|address|status|upload strings, with "-" for each field that is not visible. The
 * first test needs ffmpeg on the PATH to make a real video and frame.
 */
package com.car.record.business.mine;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.widget.SlidingPaneLayout;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.car.record.MainActivity;
import com.car.record.R;
import com.car.record.TestEnv;
import com.car.record.business.player.VideoPlayerActivity;
import com.car.record.business.po.EventStatusPo;
import com.car.record.business.po.VideoPo;
import com.car.record.support.manager.PreferenceManager;
import com.car.record.support.util.SDCardPathUtil;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

import se.emilsjolander.sprinkles.Query;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The mine tab of MainActivity lists the videos and event clips whose files exist, newest
 * first, or invites the user and opens the drawer when there are none.
 */
@RunWith(RobolectricTestRunner.class)
public class MineJobTest {

    private MainActivity activity;
    private File media;
    /**
     * Now is rounded down to a whole minute, then moved one hour earlier. For example, 10:37:42.5
     * gives 09:37:00.000, so the event times formatted with seconds below end exactly in :10 and
     * :20.
     */
    private final long hour = System.currentTimeMillis() / 60000 * 60000 - 3600000;

    @BeforeClass
    public static void startServer() {
        TestEnv.server();
    }

    @Before
    public void setUp() throws Exception {
        TestEnv.mountStorage();
        // 1 << 20 blocks in total, with half of them free and available.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
        PreferenceManager.removeString("data_save_path"); // left by a previous test's storage
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        media = new File(SDCardPathUtil.getMediaPath());
        media.mkdirs();
    }

    /**
     * Saves a video row spanning the given number of seconds; a null city also leaves the street
     * null, and file decides whether an empty file is created at the row's path.
     */
    private VideoPo video(String name, long start, long seconds, String city, boolean file) throws Exception {
        VideoPo video = new VideoPo();
        video.path = new File(media, name).getPath();
        video.startTime = start;
        video.endTime = start + seconds * 1000;
        video.city = city;
        video.street = city == null ? null : "长安街";
        video.save();
        if (file) {
            new File(video.path).createNewFile();
        }
        return video;
    }

    /**
     * setVideoParams fills the event's fields from its video before saving, including the
     * savedPath that the file creation below uses.
     */
    private EventStatusPo event(VideoPo video, long time, int uploadStatus, boolean file) throws Exception {
        EventStatusPo event = new EventStatusPo();
        event.videoId = video.id;
        event.time = time;
        event.statusDes = "抓拍";
        event.uploadStatus = uploadStatus;
        event.setVideoParams(video);
        event.save();
        if (file) {
            new File(event.savedPath).createNewFile();
        }
        return event;
    }

    private ListAdapter openMine(final int rows) throws Exception {
        activity.findViewById(R.id.mine).performClick();
        // Idles the main looper for up to 3 s, until the grid exists with exactly rows entries.
        // The wait's result is not checked, so callers see a mismatch only in their own assertions
        // or as a null adapter.
        TestEnv.waitFor(() -> grid() != null && grid().getAdapter() != null && grid().getAdapter().getCount() == rows, 3000);
        return grid() == null ? null : grid().getAdapter();
    }

    private GridView grid() {
        return (GridView) activity.findViewById(R.id.gridList);
    }

    private static void ffmpeg(String... args) throws Exception {
        java.util.List<String> cmd = new java.util.ArrayList<>(java.util.Arrays.asList("ffmpeg", "-y", "-loglevel", "error"));
        cmd.addAll(java.util.Arrays.asList(args));
        assertEquals(0, new ProcessBuilder(cmd).inheritIO().start().waitFor());
    }

    private static String text(View row, int id) {
        TextView view = (TextView) row.findViewById(id);
        // GONE and INVISIBLE fields both read as "-", so one row string shows which fields each
        // row type hides.
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : "-";
    }

    @Test
    public void mineListsVideosAndTheirClipsNewestFirst() throws Exception {
        VideoPo older = video("VID_1.mp4", hour - 7200000, 65, null, true);
        // No file is created here; the ffmpeg call below writes a real video at this path, so the
        // row is listed. 3725 s is 1 h 2 min 5 s, expected as 01:02:05, just as the 65 s of the
        // older video give 00:01:05.
        VideoPo newer = video("VID_2.mp4", hour, 3725, "北京市", false);
        // the video the host decodes for the thumbnail
        ffmpeg("-f", "lavfi", "-i", "testsrc=duration=2:size=64x48:rate=5", "-pix_fmt", "yuv420p", newer.path);
        File frame = new File(media, "frame.png");
        // Takes the frame at 1 s, the same time at which it is registered below, in microseconds
        // (1000000); the shadow retriever returns only frames and metadata registered for the
        // path.
        ffmpeg("-ss", "1", "-i", newer.path, "-vframes", "1", frame.getPath());
        ShadowMediaMetadataRetriever.addMetadata(newer.path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "64");
        ShadowMediaMetadataRetriever.addMetadata(newer.path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "48");
        ShadowMediaMetadataRetriever.addMetadata(newer.path, MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
        ShadowMediaMetadataRetriever.addFrame(newer.path, 1000000, BitmapFactory.decodeFile(frame.getPath()));
        frame.delete();
        // Upload statuses 3 and 1 show as the texts asserted for rows 2 and 1.
        event(newer, hour + 10000, 3, true);
        event(newer, hour + 20000, 1, true);

        // Four rows: the two videos and the two clips, all of whose files exist.
        ListAdapter adapter = openMine(4);
        GridView grid = grid();
        String[] rows = new String[4];
        for (int i = 0; i < 4; i++) {
            View row = adapter.getView(i, null, grid);
            rows[i] = text(row, R.id.time) + "|" + text(row, R.id.videoLength) + "|" + text(row, R.id.address)
                    + "|" + text(row, R.id.status) + "|" + text(row, R.id.uploadStatus);
        }
        SimpleDateFormat minutes = new SimpleDateFormat("yyyy.MM.dd HH:mm");
        SimpleDateFormat seconds = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
        // Newest first: the newer video at hour, the clips at hour+20 s and hour+10 s, then the
        // older video two hours before hour. The clips show their video's city and street, and the
        // older video, which has no city, reads 未知.
        assertEquals(minutes.format(new Date(newer.startTime)) + "|01:02:05|北京市 长安街|-|-", rows[0]);
        assertEquals(seconds.format(new Date(hour + 20000)) + "|-|北京市 长安街|抓拍|等待上传中", rows[1]);
        assertEquals(seconds.format(new Date(hour + 10000)) + "|-|北京市 长安街|抓拍|已公开", rows[2]);
        assertEquals(minutes.format(new Date(older.startTime)) + "|00:01:05|未知|-|-", rows[3]);

        // the thumbnail is made from the video beside it and kept with the video
        final long id = newer.id;
        // The picture column is set in the background, so the row is queried again until it is
        // non-null or 5 s have passed.
        assertTrue(TestEnv.waitFor(() -> Query.many(VideoPo.class, "select * from video where id=?", id)
                .get().get(0).picture != null, 5000));
        assertTrue(new File(media, "VID_2.png").length() > 0);

        // Tapping the thumbnail of row 0 must start the player, with that video as the serialized
        // extra.
        adapter.getView(0, null, grid).findViewById(R.id.defaultImageView).performClick();
        Intent player = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(newer.path, ((VideoPo) player.getSerializableExtra("video_po")).path);
    }

    @Test
    public void mineListsOnlyRowsWhoseFilesExist() throws Exception {
        VideoPo gone = video("VID_1.mp4", hour, 60, "北京市", false);
        event(gone, hour + 10000, 0, true);
        // The video file and this clip's file are absent, so of the three rows only the first clip
        // is listed.
        event(gone, hour + 20000, 0, false);

        ListAdapter adapter = openMine(1);
        assertEquals(1, adapter.getCount());
        assertEquals("抓拍", text(adapter.getView(0, null, grid()), R.id.status));
    }

    @Test
    public void mineWithoutVideosInvitesAndOpensTheDrawer() throws Exception {
        // With the file of its only video missing, the tab has no rows.
        video("VID_1.mp4", hour, 60, null, false); // its file is gone
        openMine(0);
        SlidingPaneLayout drawer = (SlidingPaneLayout) activity.findViewById(R.id.drawer_main);
        // Forty 16 ms frames, 640 ms in all, each followed by computeScroll, give the pane's slide
        // the time and the calls it needs before isOpen is checked.
        for (int i = 0; i < 40; i++) { // the host's frames run the slide
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            drawer.computeScroll();
        }

        View empty = activity.findViewById(R.id.empty_view);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertTrue(text(empty, R.id.common_empty_view_top_tv).startsWith("向所有遵守交规的车主致敬!"));
        assertEquals("微信公众号:demoapp", text(empty, R.id.common_empty_view_bottom_tv));
        assertTrue(drawer.isOpen());
    }
}
