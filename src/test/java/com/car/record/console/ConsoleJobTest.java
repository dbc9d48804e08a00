/*
 * Drives the developer console activity under Robolectric against a temporary external-storage
 * root, checking the channel dialog, the crash and sensor log lists, the layered back navigation
 * and a two-finger swipe gesture. setUp empties and remounts the shared storage root, then builds
 * a fresh console and takes the parent of the channel button as the content container whose first
 * child each layer replaces. The log helper writes files with chosen modification times so list
 * order can be asserted, list() reads the rows of the current scrolling layer, and toast() drains
 * the main looper before reading the latest toast.
 */
package com.car.record.console;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.car.record.ConsoleActivity;
import com.car.record.R;
import com.car.record.TestEnv;
import com.car.record.framework.logging.FileLogger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The developer console as the manifest starts it - channel, crash and sensor logs, layers.
 */
@RunWith(RobolectricTestRunner.class)
public class ConsoleJobTest {

    // The console works its crash folder out once per class load: one storage root for every test.
    private static Path storage;

    private ConsoleActivity console;
    private ViewGroup content;

    @Before
    public void setUp() throws Exception {
        // Only the first test creates the directory; later tests keep the same path, so every test
        // writes under one root that the console already knows.
        if (storage == null) {
            storage = Files.createTempDirectory("console-storage");
        }
        // Deletes everything under the root but the root itself; reverse order visits children
        // before their parent directories, so each directory is already empty when its own delete
        // runs.
        Files.walk(storage).sorted(Comparator.reverseOrder()).filter(p -> !p.equals(storage)).forEach(p -> p.toFile().delete());
        // The root is set and storage mounted before the activity is built below, so the console
        // sees this storage from its first lookup.
        ShadowEnvironment.setExternalStorageDirectory(storage);
        TestEnv.mountStorage();
        console = Robolectric.buildActivity(ConsoleActivity.class).setup().get();
        // The channel button's parent is the content container; later the log list is read as its
        // first child, and the button is expected back there once every layer is closed.
        content = (ViewGroup) console.findViewById(R.id.btnChannel).getParent();
    }

    private static void log(String dir, String name, String text, long modified) throws Exception {
        // dir is appended directly to the root path, so it needs a leading slash, as in
        // "/1LuPai/LOG_CRASH/".
        File file = new File(Environment.getExternalStorageDirectory() + dir, name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes("UTF-8"));
        // Setting the time after the write fixes the order the console lists by; the values are
        // epoch milliseconds, larger meaning newer.
        file.setLastModified(modified);
    }

    private static String toast() {
        // A toast posted to the main looper only appears after the looper is idled, so the text is
        // read afterwards.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    private ViewGroup list() {
        // Expects child 0 of the content to be a ScrollView whose single child holds the rows; a
        // ClassCastException here means no list layer is showing.
        return (ViewGroup) ((ScrollView) content.getChildAt(0)).getChildAt(0);
    }

    @Test
    public void channelDialogShowsPartnerNameAndHexId() {
        console.findViewById(R.id.btnChannel).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("official->0x10", ((TextView) dialog.findViewById(R.id.common_dialog_message_tv)).getText().toString());
    }

    @Test
    public void crashLogsNewestFirstTapShowsLongPressCopiesBackClosesOneLayer() throws Exception {
        // Two .log files with different times plus a .txt file that has the newest time of all, so
        // a list of two proves both the extension filter and newest-first order.
        String dir = "/1LuPai/LOG_CRASH/";
        log(dir, "a-old.log", "old trace", 1000000000000L);
        log(dir, "z-new.log", "new trace", 1500000000000L);
        log(dir, "notes.txt", "not a log", 1600000000000L);
        console.findViewById(R.id.btnErrorLog).performClick();
        assertEquals("开发者控制台 > 崩溃日志", console.getActionBar().getTitle());
        assertEquals(2, list().getChildCount());
        assertEquals("z-new.log", ((TextView) list().getChildAt(0)).getText().toString());
        assertEquals("a-old.log", ((TextView) list().getChildAt(1)).getText().toString());

        // Tapping a row inserts the file's content at index 0 and shifts the rows down one, so
        // index 2 is again the a-old.log row; the second tap replaces the shown content instead of
        // adding a view, keeping the count at 3.
        list().getChildAt(1).performClick();
        list().getChildAt(2).performClick();   // a second file replaces the first
        assertEquals(3, list().getChildCount());
        TextView shown = (TextView) ((HorizontalScrollView) list().getChildAt(0)).getChildAt(0);
        assertEquals("old trace", shown.getText().toString());

        // Index 1 is now z-new.log, so the long press copies that file's text, not the one on
        // screen.
        list().getChildAt(1).performLongClick();
        ClipboardManager clipboard = (ClipboardManager) console.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("new trace", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Log已复制到剪切板", toast());

        // Each back press removes one layer: first the shown content (3 children to 2), then the
        // list, restoring the button panel and plain title; only the third press finishes the
        // activity.
        console.onBackPressed();
        assertEquals(2, list().getChildCount());
        console.onBackPressed();
        assertTrue(content.getChildAt(0) == console.findViewById(R.id.btnChannel));
        assertEquals("开发者控制台", console.getActionBar().getTitle());
        assertFalse(console.isFinishing());
        console.onBackPressed();
        assertTrue(console.isFinishing());
    }

    @Test
    public void sensorLogsListedAndNoneSaysNoLogs() throws Exception {
        // Storage was just emptied, so neither sensor nor crash logs exist and both buttons only
        // toast instead of opening a list.
        console.findViewById(R.id.gravity).performClick();
        assertEquals("暂无日志", toast());
        console.findViewById(R.id.btnErrorLog).performClick();
        assertEquals("暂无日志", toast());

        // The FileLogger write creates proximity.log under /sensor/log/, which the gravity button
        // then lists under the log title.
        new FileLogger("/sensor/log/", "proximity").info("near");
        console.findViewById(R.id.gravity).performClick();
        assertEquals("开发者控制台 > 日志", console.getActionBar().getTitle());
        assertEquals("proximity.log", ((TextView) list().getChildAt(0)).getText().toString());
    }

    /** The second finger lifts while the first is at y. */
    private boolean secondFingerUp(float y) {
        // Pointer 0 keeps the default id 0 and pointer 1 gets id 1; only pointer 0's y is set, and
        // the tests compare it with the y of the earlier ACTION_DOWN.
        MotionEvent.PointerProperties[] props = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        props[1].id = 1;
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        coords[0].y = y;
        // Pointer index 1 is packed into the action's index bits, so the event reports the second
        // of two pointers going up.
        console.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
                2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
        return console.isFinishing();
    }

    @Test
    public void twoFingerSwipeUpCloses() {
        // The first finger goes down at y 500; a lift with it at 450 has moved 50 px up and keeps
        // the console open, while 300 has moved 200 px up and finishes it.
        console.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 500, 0));
        assertFalse(secondFingerUp(450));   // 50 px is not a swipe
        assertTrue(secondFingerUp(300));
    }
}
