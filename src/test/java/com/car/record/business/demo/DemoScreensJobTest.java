/*
 * Each test builds one demo screen or helper and checks it through Robolectric's recorders:
 * ShadowLog for logged lines, ShadowToast for messages and the shadow SensorManager for listeners.
 * The video test needs an ffmpeg binary on the host's PATH to make a real clip. It waits up to 30
 * s for the screen's background work, idling the main looper meanwhile.
 */
package com.car.record.business.demo;

import android.app.Activity;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Environment;
import android.widget.TextView;

import com.car.record.R;
import com.car.record.TestEnv;
import com.car.record.business.record.BlackFullScreenDialog;
import com.car.record.support.manager.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The demo screens - proximity log, ffmpeg commands on a real video, microphone level and
 * the black full-screen dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class DemoScreensJobTest {

    /**
     * True when any message logged under the tag contains the text; the whole log kept for the
     * test is scanned, so a line logged earlier still counts.
     */
    private static boolean logged(String tag, String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void testActivityLogsProximityNearAndFar() {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Activity.SENSOR_SERVICE);
        Sensor proximity = ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY);
        shadowOf(sensors).addSensor(proximity);
        ActivityController<TestActivity> screen = Robolectric.buildActivity(TestActivity.class).setup();
        // A distance of 0 is the near reading, expected to log "hands up" but not yet "hands
        // moved"; the 5 sent below is the far reading.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(proximity, new float[]{0f}).build());
        assertTrue(logged(TestActivity.TAG, "hands up"));
        assertFalse(logged(TestActivity.TAG, "hands moved"));
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(proximity, new float[]{5f}).build());
        assertTrue(logged(TestActivity.TAG, "hands moved"));
        screen.pause().stop().destroy();
        // Destroying the screen must leave no sensor listener registered for it.
        assertFalse(shadowOf(sensors).hasListener(screen.get()));
    }

    @Test
    public void videoCutRunsTypedCommandAndBatch() throws Exception {
        TestEnv.mountStorage();
        File storage = Environment.getExternalStorageDirectory();
        PreferenceManager.removeString("data_save_path");   // no save path chosen yet
        // The storage root reports 1,000,000 blocks, all free and available, to any StatFs query
        // the screen makes on it.
        ShadowStatFs.registerStats(storage, 1000000, 1000000, 1000000);
        File media = new File(storage, "1LuPai/media");
        media.mkdirs();
        // Makes a 45 s clip, a 64x48 test pattern at 5 frames per second with a sine tone encoded
        // as AAC, at media/1.mp4; -shortest ends the output with the shorter input, and the
        // assertion below requires ffmpeg to exit with 0.
        Process make = new ProcessBuilder("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i",
                "testsrc=duration=45:size=64x48:rate=5", "-f", "lavfi", "-i", "sine=duration=45",
                "-c:v", "mpeg4", "-c:a", "aac", "-shortest", new File(media, "1.mp4").getPath()).inheritIO().start();
        assertEquals(0, make.waitFor());

        TestVideoCutActivity screen = Robolectric.buildActivity(TestVideoCutActivity.class).setup().get();
        TextView output = (TextView) screen.findViewById(R.id.outputDirectTextView);
        screen.findViewById(R.id.okDirectButton).performClick();   // the template cuts 11 s + 10 s to 1_2.mp4
        // The elapsed-time label shows only once the command has finished, and the output text
        // begins with the command itself, which is checked next.
        assertTrue(TestEnv.waitFor(() -> output.getText().toString().contains("耗时:"), 30000));
        assertTrue(output.getText().toString().startsWith("-y -ss 00:00:11 -i " + media + "/1.mp4"));
        assertTrue(new File(media, "1_2.mp4").length() > 0);

        ((TextView) screen.findViewById(R.id.cmdDirectView)).setText("");
        screen.findViewById(R.id.okDirectButton).performClick();
        // An empty command is refused with a toast, before anything runs.
        assertEquals("cmd为空", ShadowToast.getTextOfLatestToast());

        ((TextView) screen.findViewById(R.id.dividerCount)).setText("");
        screen.findViewById(R.id.dividerButton).performClick();   // no count: nothing is cut
        assertFalse(new File(media, "1_0.mp4").exists());

        ((TextView) screen.findViewById(R.id.dividerCount)).setText("2");
        screen.findViewById(R.id.dividerButton).performClick();
        // With a count of 2, the clip is split into 1_0.mp4 and 1_1.mp4, and a completion toast
        // reports the end.
        assertTrue(TestEnv.waitFor(() -> "视频处理完成".equals(ShadowToast.getTextOfLatestToast()), 30000));
        assertTrue(new File(media, "1_0.mp4").length() > 0);
        assertTrue(new File(media, "1_1.mp4").length() > 0);
    }

    @Test
    public void audioDemoLogsMicrophoneLevel() throws Exception {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                // Every read fills the buffer with the constant 100 and reports the full size, so
                // the level stays steady; the expected 40.0 is 20·log10(100).
                Arrays.fill(data, offset, offset + size, (short) 100);
                return size;
            }
        });
        final AudioRecordDemo demo = new AudioRecordDemo();
        demo.start();
        try {
            assertTrue(TestEnv.waitFor(() -> logged("AudioRecord", "分贝值:40.0"), 3000));
            // A second start while the first is still recording should only log that recording is
            // under way.
            demo.start();
            assertTrue(logged("AudioRecord", "还在录着呢"));
        } finally {
            // Clearing the flag in finally stops the recording loop even when an assertion fails;
            // the last wait then checks that the recorder is released.
            demo.recording = false;
        }
        assertTrue(TestEnv.waitFor(() -> demo.audioRecord == null, 3000));
    }

    @Test
    public void blackDialogRunsActionOnTap() {
        Activity activity = Robolectric.buildActivity(TestActivity.class).setup().get();
        final boolean[] ran = {false};
        // The one-element array lets the lambda set a flag that the test reads afterwards.
        BlackFullScreenDialog dialog = new BlackFullScreenDialog(activity).setBlackClickListener(() -> ran[0] = true);
        dialog.show();
        dialog.findViewById(R.id.blackLayout).performClick();
        assertTrue(ran[0]);
        // One tap both runs the listener and closes the dialog.
        assertFalse(dialog.isShowing());
    }
}
