/*
 * Exercises the capture page end to end on a RecordHost with 3 GB free and the fixed geocoder
 * shadow. It covers starting and stopping a recording, tab switching while recording, events from
 * the clip button and the proximity sensor with their clips cut when recording stops, and removal
 * of old media after a stop. Time is moved by idling the main looper, and results are read back
 * from the video and event_status tables through Sprinkles queries.
 */
package com.car.record.business.record;

import android.app.Dialog;
import android.widget.TextView;

import com.car.record.R;
import com.car.record.TestEnv;
import com.car.record.business.po.EventStatusPo;
import com.car.record.business.po.VideoPo;
import com.car.record.support.util.SDCardPathUtil;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

import se.emilsjolander.sprinkles.Query;

import static com.car.record.business.record.RecordHost.GB;
import static com.car.record.business.record.RecordHost.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The capture page of MainActivity: recording, events with their clips, and the
 * cleanup of old media files after a stop.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordHost.AddressGeocoder.class)
public class RecordingJobTest {

    @BeforeClass
    public static void startServer() {
        TestEnv.server();
    }

    static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.common_dialog_message_tv)).getText().toString();
    }

    /**
     * Returns the events of one video ordered by time, so index 0 is the earliest.
     */
    static List<EventStatusPo> events(VideoPo video) {
        return Query.many(EventStatusPo.class, "select * from event_status where video_id=? order by time",
                video.id).get().asList();
    }

    @Test
    public void captureRecordsAVideoWithItsPlaceUntilStopped() throws Exception {
        RecordHost h = new RecordHost(3 * GB);
        h.click(R.id.button_capture);
        idle(2500); // the place is taken 2 s after the start
        VideoPo video = h.page.getCurrentVideo();
        // The path must be in the 1LuPai/media folder, named from the date and time with eight and
        // six digits.
        assertTrue(video.path, video.path.matches(".*/1LuPai/media/VID_\\d{8}_\\d{6}\\.mp4"));
        assertEquals("停  止", h.text(R.id.capture));
        assertTrue(h.text(R.id.time).startsWith("已录制: 00:00:"));
        // 3 * GB free blocks show as 3.0 GB.
        assertEquals("可用: 3.0 GB", h.text(R.id.freeSize));

        // Back while recording asks before stopping, instead of leaving.
        h.activity.onBackPressed();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("要停止录像吗?", message(ask));
        ask.findViewById(R.id.common_dialog_btn_ok).performClick();
        idle(100);

        assertFalse(h.page.isRecording());
        assertEquals("拍  摄", h.text(R.id.capture));
        VideoPo stored = Query.many(VideoPo.class, "select * from video where id=?", video.id).get().get(0);
        // City and street come from the AddressGeocoder shadow, and the coordinates from
        // RecordHost's GPS fix.
        assertEquals("北京市", stored.city);
        assertEquals("长安街", stored.street);
        assertEquals(39.9, stored.latitude, 0.01);
        assertEquals(116.4, stored.lontitude, 0.01);
        // Both ends of the recording are stored on stop, and the end is not before the start.
        assertTrue(stored.startTime > 0 && stored.endTime >= stored.startTime);
    }

    /** While recording: the other tabs keep the capture page, which asks to stop first. */
    @Test
    public void whileRecordingOnlyCaptureSwitches() throws Exception {
        RecordHost h = new RecordHost(3 * GB);
        h.click(R.id.button_capture);
        idle(100);
        // Each tab, capture included, leaves the recording page in place.
        for (int tab : new int[]{R.id.mine, R.id.discover, R.id.settings, R.id.capture}) {
            h.click(tab);
            idle(100);
            assertTrue(h.activity.getFragmentManager().findFragmentById(R.id.content_frame) == h.page);
        }
        // At least one of these clicks showed the dialog that asks to stop.
        assertEquals("要停止录像吗?", message(ShadowDialog.getLatestDialog()));
        assertTrue(h.activity.findViewById(R.id.capture).isSelected());
        assertTrue(h.page.isRecording());
    }

    @Test
    public void eventsAreSavedWithPicturesAndTheirClipsCutOnStop() throws Exception {
        RecordHost h = new RecordHost(3 * GB);
        h.click(R.id.clipVideoButton);
        idle(100);
        // Before recording, the clip button only shows a toast and saves nothing.
        assertEquals("还未开始录制视频", ShadowToast.getTextOfLatestToast());

        h.click(R.id.button_capture);
        idle(2500);
        final VideoPo video = h.page.getCurrentVideo();
        // A real 20 s mp4 at the recording path gives the stop step something to cut the clips
        // from.
        RecordHost.makeVideo(video.path, 20);
        h.click(R.id.clipVideoButton);
        idle(11000); // the beep has played
        // The proximity reading adds the second event, and both end up with the proximity type.
        h.near();
        // The wait also covers the pictures, which may be set after the rows appear.
        assertTrue(TestEnv.waitFor(() -> events(video).size() == 2
                && events(video).get(0).picture != null && events(video).get(1).picture != null, 5000));
        List<EventStatusPo> events = events(video);
        for (EventStatusPo event : events) {
            assertEquals(EventStatusPo.Type.proximity.code, event.type);
            assertEquals("抓拍", event.typeDes);
            assertEquals("抓拍", event.statusDes);
            assertEquals("北京市", event.city);
            assertTrue(new File(event.picture).isFile());
            assertEquals(video.path, event.originalVideoPath);
        }

        h.click(R.id.button_capture);
        Dialog processing = ShadowDialog.getLatestDialog();
        assertTrue(processing.isShowing());
        // The message counts the two events.
        assertEquals("2 次抓拍,视频处理中,请稍等 \n", message(processing));
        // The cutting finishes in the background, and this toast marks its end, after which the
        // dialog is gone.
        assertTrue(TestEnv.waitFor(() -> "视频处理完成".equals(ShadowToast.getTextOfLatestToast()), 30000));
        assertFalse(processing.isShowing());
        for (EventStatusPo event : events) {
            // Each event now has its own clip with a .jpg beside it.
            assertTrue(new File(event.savedPath).length() > 0);
            assertTrue(new File(event.savedPath + ".jpg").length() > 0);
        }
    }

    @Test
    public void stoppingPastTwoGigabytesRemovesTheOldestFileAndKeepsTheRecording() throws Exception {
        RecordHost h = new RecordHost(3 * GB);
        File media = new File(SDCardPathUtil.getMediaPath());
        media.mkdirs();
        long now = System.currentTimeMillis();
        // with the recording 2054 MB, past 2 GB: the oldest file goes, the recording stays
        final File oldest = RecordHost.oldFile(media, "VID_1.mp4", 2048, now - 300000);
        // Older than VID_1 but a picture, so its age alone does not make it go.
        File picture = RecordHost.oldFile(media, "VID_0.png", 1, now - 400000);

        h.click(R.id.button_capture);
        File recording = new File(h.page.getCurrentVideo().path);
        // Fills the recording's own path with 5 MB, newer than everything else.
        RecordHost.oldFile(media, recording.getName(), 5, now); // a short drive of 5 MB
        // The second click stops recording, and the cleanup after the stop finishes later, hence
        // the wait.
        h.click(R.id.button_capture);
        assertTrue(TestEnv.waitFor(() -> !oldest.exists(), 5000));
        assertTrue(recording.exists() && picture.exists());
    }
}
