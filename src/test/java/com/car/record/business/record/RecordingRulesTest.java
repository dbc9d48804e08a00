/*
 * Checks the separate rules behind recording, each on a fresh RecordHost or, for the frame rate,
 * on a bare MediaRecordHandler. Free space is changed through ShadowStatFs. Elapsed time is
 * changed by moving a video's startTime back and idling the looper. The microphone level comes
 * from the LoudRecorder shadow installed for the whole class. Members such as recordHandler,
 * matchPreviewFps, buildFocusAreas and cleanOldFiles are called directly instead of through the
 * screen.
 */
package com.car.record.business.record;

import android.graphics.Rect;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Environment;
import android.view.TextureView;

import com.car.record.R;
import com.car.record.TestEnv;
import com.car.record.business.po.EventStatusPo;
import com.car.record.business.po.VideoPo;
import com.car.record.business.record.CameraController.CameraController;
import com.car.record.support.util.SDCardPathUtil;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import se.emilsjolander.sprinkles.Query;

import static com.car.record.business.record.RecordHost.GB;
import static com.car.record.business.record.RecordHost.idle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The rules recording rests on: the free-space limit, the 30-minute rollover, the sound peak, the
 * preview frame rate, the focus area at the edges, and which files the cleanup deletes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RecordHost.AddressGeocoder.class, RecordingRulesTest.LoudRecorder.class})
public class RecordingRulesTest {

    /** The recorder's peak level since the last read, as the microphone hears it. */
    @Implements(MediaRecorder.class)
    public static class LoudRecorder extends ShadowMediaRecorder {
        /**
         * Static, so a level set by one test stays for the next until changed; the sound test sets
         * it back to 0.
         */
        static int amplitude;

        @Implementation
        protected int getMaxAmplitude() {
            return amplitude;
        }
    }

    @BeforeClass
    public static void startServer() {
        TestEnv.server();
    }

    @Test
    public void recordingNeedsOneAndAHalfGigabytesFree() throws Exception {
        // 256 blocks of 4 KB are 1 MB, so this is 1.5 GB less 1 MB.
        RecordHost h = new RecordHost(GB * 3 / 2 - 256); // 1 MB short
        h.click(R.id.button_capture);
        idle(100);
        assertEquals("剩余空间不足", ShadowToast.getTextOfLatestToast());
        assertFalse(h.page.isRecording());

        // Exactly 1.5 GB free is enough, so the limit includes its own value.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 8 * GB, GB * 3 / 2, GB * 3 / 2);
        h.click(R.id.button_capture);
        assertTrue(h.page.isRecording());
    }

    @Test
    public void recordingRollsOverToANewVideoAfterThirtyMinutes() throws Exception {
        RecordHost h = new RecordHost(3 * GB);
        h.click(R.id.button_capture);
        VideoPo first = h.page.getCurrentVideo();
        // Moving the start back 29 min 55 s puts the video 5 s short of 30 minutes, and one more
        // second leaves it still short.
        first.startTime -= 1800000 - 5000;
        idle(1000);
        assertEquals(first, h.page.getCurrentVideo());

        // Another 6 s back puts it past 30 minutes, so the next check ends it and stores endTime.
        first.startTime -= 6000;
        idle(1000);
        assertFalse(h.page.isRecording());
        assertTrue(Query.many(VideoPo.class, "select * from video where id=?", first.id).get().get(0).endTime > 0);
        // The next video starts within the following 800 ms, under a new id.
        idle(800);
        assertTrue(h.page.isRecording());
        assertNotEquals(first.id, h.page.getCurrentVideo().id);
    }

    @Test
    public void withoutItsBeepTheClipButtonStillSavesEvents() throws Exception {
        // Every file descriptor the player opens maps to the name beep, and opening that name
        // throws, so the beep can never play.
        DataSource.setFileDescriptorTransform((fd, offset) -> "beep");
        ShadowMediaPlayer.addException(DataSource.toDataSource("beep"), new IOException("no beep"));
        try {
            RecordHost h = new RecordHost(3 * GB);
            h.click(R.id.button_capture);
            h.click(R.id.clipVideoButton);
            h.near();
            // Both events are there without idling, so saving them does not wait on the beep.
            assertEquals(2, RecordingJobTest.events(h.page.getCurrentVideo()).size());
        } finally {
            // Reset in finally so the failing player does not reach later tests.
            DataSource.reset();
        }
    }

    @Test
    public void soundTimerSavesAnEventOnlyAtAFullScalePeak() throws Exception {
        RecordHost h = new RecordHost(3 * GB);
        h.click(R.id.button_capture);
        // One below the peak for 500 ms saves nothing.
        LoudRecorder.amplitude = 32766;
        idle(500);
        // 32767, the largest 16-bit level, held for 100 ms gives exactly one event.
        LoudRecorder.amplitude = 32767;
        idle(100);
        // Back to 0, so no second event follows and no loud level carries over to later tests.
        LoudRecorder.amplitude = 0;
        idle(500);
        List<EventStatusPo> events = RecordingJobTest.events(h.page.getCurrentVideo());
        assertEquals(1, events.size());
        assertEquals(EventStatusPo.Type.sound.code, events.get(0).type);
        // The full-scale peak is stored as 100.
        assertEquals(100, events.get(0).value);
        assertEquals("100", events.get(0).statusDes);
        assertTrue(new File(events.get(0).picture).isFile());
    }

    @Test
    public void previewFpsIsTheNarrowestRangeWithTheRateElseTheClosest() throws Exception {
        MediaRecordHandler handler = new MediaRecordHandler(new TextureView(RuntimeEnvironment.getApplication()), null);
        // For 30, all three ranges contain the rate and {24,30} is the narrowest; for 45, only
        // {7,60} contains it.
        List<int[]> ranges = Arrays.asList(new int[]{15, 30}, new int[]{24, 30}, new int[]{7, 60});
        assertArrayEquals(new int[]{24, 30}, handler.matchPreviewFps(ranges, 30));
        assertArrayEquals(new int[]{7, 60}, handler.matchPreviewFps(ranges, 45));
        // Neither of the first two ranges reaches 60, and the expected answer is {24,30}; for 35
        // the asserts pick {15,30}; an empty list gives {-1,-1}.
        assertArrayEquals(new int[]{24, 30}, handler.matchPreviewFps(ranges.subList(0, 2), 60));
        assertArrayEquals(new int[]{15, 30}, handler.matchPreviewFps(Arrays.asList(new int[]{15, 30}, new int[]{40, 60}), 35));
        assertArrayEquals(new int[]{-1, -1}, handler.matchPreviewFps(Collections.<int[]>emptyList(), 30));
    }

    @Test
    public void focusAreaIsShiftedInsideTheCameraSpaceAtTheEdges() throws Exception {
        RecordHost h = new RecordHost(3 * GB);
        TextureView view = (TextureView) h.activity.findViewById(R.id.texture_view);
        int w = view.getWidth();
        int height = view.getHeight();
        // Camera focus space runs from -1000 to 1000 and the area is 100 wide. A touch at the
        // corner would be centred at -1000, so the area is moved to -1000..-900.
        assertEquals(new Rect(-1000, -1000, -900, -900), focus(h, 0, 0));
        assertEquals(new Rect(900, 900, 1000, 1000), focus(h, w, height));
        // A point past the right edge clamps to the last 100 units, while the vertical middle
        // gives -50..50.
        assertEquals(new Rect(900, -50, 1000, 50), focus(h, w + 50, height / 2f));
        // The view centre maps to 0,0 and gets an area centred there.
        assertEquals(new Rect(-50, -50, 50, 50), focus(h, w / 2f, height / 2f));
    }

    private static Rect focus(RecordHost h, float x, float y) {
        List<CameraController.Area> areas = h.page.recordHandler.buildFocusAreas(x, y);
        assertEquals(1, areas.size());
        // Each touch is expected to give one area with weight 1000.
        assertEquals(1000, areas.get(0).weight);
        return areas.get(0).rect;
    }

    @Test
    public void previewStartsAgainAfterItWasStopped() throws Exception {
        RecordHost h = new RecordHost(3 * GB);
        // The controller's camera is read by reflection so that its shadow can report whether it
        // is previewing.
        Camera camera = ReflectionHelpers.getField(h.page.recordHandler.cameraController, "camera");
        assertTrue(shadowOf(camera).isPreviewing());
        h.page.recordHandler.stopPreview();
        assertFalse(shadowOf(camera).isPreviewing());
        h.page.recordHandler.startPreview();
        assertTrue(shadowOf(camera).isPreviewing());
    }

    @Test
    public void cleanupLeavesPicturesFoldersAndAFolderOfTwoGigabytes() throws Exception {
        RecordHost h = new RecordHost(3 * GB);
        File media = new File(SDCardPathUtil.getMediaPath());
        new File(media, "sub").mkdirs();
        long now = System.currentTimeMillis();
        // past 2 GB with nothing but a folder to clean
        File sub = RecordHost.oldFile(new File(media, "sub"), "VID_9.mp4", 3072, now - 400000);
        // The 3072 MB sits only inside a subfolder, and the cleanup leaves it there.
        h.page.cleanOldFiles();
        // With a condition that never holds, this only lets 1 s pass for the cleanup to run.
        TestEnv.waitFor(() -> false, 1000);
        // delete returning true shows the file survived the cleanup; removing it keeps it out of
        // the next totals.
        assertTrue(sub.delete());
        final File old = RecordHost.oldFile(media, "VID_1.mp4", 1024, now - 200000);
        // 1024 + 1023 = 2047 MB, one MB under 2048, so nothing goes.
        File recent = RecordHost.oldFile(media, "VID_2.mp4", 1023, now - 100000);
        h.page.cleanOldFiles();
        TestEnv.waitFor(() -> false, 1000);
        assertTrue("under 2 GB is not above the limit", old.exists() && recent.exists());

        File picture = RecordHost.oldFile(media, "IMG_0.png", 512, now - 300000);
        // Adding 512 MB loose and 512 MB in the folder gives 3071 MB; the png and the folder file
        // are older than VID_1 but stay.
        File kept = RecordHost.oldFile(new File(media, "sub"), "VID_0.mp4", 512, now - 300000);
        h.page.cleanOldFiles();
        // 3 GB: the oldest video goes, the newest stays
        assertTrue(TestEnv.waitFor(() -> !old.exists(), 5000));
        assertTrue(recent.exists() && picture.exists() && kept.exists());
    }
}
