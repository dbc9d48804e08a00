/*
 * Calls the app's framework and utility classes directly, without a screen, and checks what they
 * return: holder-view adapters binding and recycling rows, storage path and free-space arithmetic
 * over shadowed file-system stats, media file naming and preview-size choice, a long toast,
 * database save, find and delete of video records, image loader setup, the version name and the
 * activity registry. Row is the one view class all three adapters are given; it records what
 * bindView and setChoiceMode received so each test can read the binding back.
 */
package com.car.record.framework;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.car.record.R;
import com.car.record.TestEnv;
import com.car.record.business.po.VideoPo;
import com.car.record.business.record.CameraController.CameraController;
import com.car.record.business.record.media.CameraHelper;
import com.car.record.framework.cache.ImgLoader;
import com.car.record.framework.data.BasePo;
import com.car.record.framework.view.BaseMultiChoiceHolderView;
import com.car.record.framework.view.HolderViewAdapter;
import com.car.record.framework.view.HolderViewExpandableAdapter;
import com.car.record.framework.view.MultiChoiceHolderViewAdapter;
import com.car.record.support.manager.PreferenceManager;
import com.car.record.support.util.DbUtil;
import com.car.record.support.util.SDCardPathUtil;
import com.car.record.support.util.StorageUtils;
import com.car.record.support.util.SystemUtil;
import com.car.record.support.util.ToastUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The framework and utility classes answer their callers.
 */
@RunWith(RobolectricTestRunner.class)
public class FrameworkCallsJobTest {

    /**
     * Records the item, position and choice mode it was last given so assertions can see exactly
     * what an adapter bound.
     */
    public static class Row extends BaseMultiChoiceHolderView {
        BasePo bound;
        int position;
        boolean choiceMode;

        public Row(Context context) {
            super(context, R.layout.about);
        }

        @Override
        protected void bindView(BasePo po, int position) {
            bound = po;
            this.position = position;
        }

        @Override
        protected void onCheckedChanged(boolean checked) { }

        @Override
        protected void setChoiceMode(boolean mode) {
            choiceMode = mode;
        }
    }

    /**
     * Robolectric's application context; the FrameLayout serves only as the parent argument to
     * getView.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private final FrameLayout parent = new FrameLayout(context);

    /**
     * Each BasePo is a separate instance, so assertSame can tell which item a row was bound to.
     */
    private static List<BasePo> items(int count) {
        List<BasePo> items = new ArrayList<BasePo>();
        for (int i = 0; i < count; i++) {
            items.add(new BasePo());
        }
        return items;
    }

    @Test
    public void adaptersBindRowsAndKeepCheckState() {
        List<BasePo> data = items(3);
        HolderViewAdapter plain = new HolderViewAdapter(context, data, Row.class);
        Row first = (Row) plain.getView(0, null, parent);
        assertSame(data.get(0), first.bound);
        // Passing the first row as convertView must return that same view, now bound to item 2
        // rather than item 0.
        assertSame(first, plain.getView(2, first, parent));   // recycled, bound again
        assertSame(data.get(2), first.bound);

        MultiChoiceHolderViewAdapter multi = new MultiChoiceHolderViewAdapter(context);
        multi.setViewClass(Row.class);
        multi.setData(data);
        // Trace: select 1, toggle 2 twice (on, then off), toggle 0 on, leaving items 0 and 1
        // checked and item 2 unchecked.
        multi.enterMultiChoiceMode();
        multi.selectItem(1);
        multi.toggleItem(2);
        multi.toggleItem(2);
        multi.toggleItem(0);
        Row row = (Row) multi.getView(0, null, parent);
        assertTrue(row.isChecked() && row.choiceMode);
        assertFalse(((Row) multi.getView(2, row, parent)).isChecked());   // a recycled row takes its item's state
        // Expected order is 0 then 1, although item 1 was checked before item 0.
        assertEquals(Arrays.asList(data.get(0), data.get(1)), multi.getCheckedItems());
        // Leaving multi-choice mode clears every check.
        multi.exitMultiChoiceMode();
        assertTrue(multi.getCheckedItems().isEmpty());

        // LinkedHashMap keeps insertion order, so group 0 is data.get(0) with two children and
        // group 1 is data.get(1) with one.
        Map<BasePo, List<BasePo>> groups = new LinkedHashMap<BasePo, List<BasePo>>();
        groups.put(data.get(0), items(2));
        groups.put(data.get(1), items(1));
        HolderViewExpandableAdapter expandable = new HolderViewExpandableAdapter(context, groups);
        expandable.setGroupViewClasses(Row.class);
        expandable.setChildViewClasses(Row.class);
        assertEquals(2, expandable.getGroupCount());
        // Group 0, child 1, flagged as last child: the row is bound to that group's second child
        // and given position 1 within the group.
        Row child = (Row) expandable.getChildView(0, 1, true, null, parent);
        assertSame(groups.get(data.get(0)).get(1), child.bound);
        assertEquals(1, child.position);
    }

    @Test
    public void storagePathsAndMediaFiles() {
        TestEnv.mountStorage();
        File storage = Environment.getExternalStorageDirectory();
        // 4M blocks in total, 0 free and 3M available; at 4096 bytes per block that is 3M times
        // 4096 bytes, exactly 12 GiB, the 12.0 checked below.
        ShadowStatFs.registerStats(storage, 4 * 1024 * 1024, 0, 3 * 1024 * 1024);   // 4 KB blocks
        SDCardPathUtil.setContext(context);
        // With no stored save path the media folder falls back to 1LuPai/media under external
        // storage, which counts as internal.
        PreferenceManager.removeString("data_save_path");   // no save path chosen yet
        assertEquals(storage.getPath() + "/1LuPai/media/", SDCardPathUtil.getMediaPath());
        assertTrue(SDCardPathUtil.isSavePathOnInternal());
        assertEquals(12.0, SDCardPathUtil.getAvailableSpaceGb(SDCardPathUtil.getMediaPath()), 0.001);
        // The same stats read as raw bytes: 3 times 1024 times 1024 available blocks times the
        // shadow block size.
        assertEquals(3L * 1024 * 1024 * ShadowStatFs.BLOCK_SIZE, StorageUtils.getAvailableBytes());

        File video = CameraHelper.createMediaFile(CameraHelper.VIDEO_TYPE);
        assertEquals(SDCardPathUtil.getMediaPath(), video.getParent() + "/");
        // The name carries an eight-digit date, an underscore and a six-digit time, with .mp4;
        // type 3 is not a known media type and yields null.
        assertTrue(video.getName().matches("VID_\\d{8}_\\d{6}\\.mp4"));
        assertNull(CameraHelper.createMediaFile(3));

        List<CameraController.Size> sizes = Arrays.asList(new CameraController.Size(640, 480),
                new CameraController.Size(1280, 720), new CameraController.Size(1920, 1080));
        // 1600x900 is 16:9; 1280x720 and 1920x1080 both match that ratio and both are 180 px from
        // 900 in height, and the expected pick is 1280, the earlier of the two in the list.
        assertEquals(1280, CameraHelper.getBestSize(sizes, 1600, 900).width);   // 16:9, closest height
        // Heights 480, 720 and 1080 are 20, 220 and 580 from 500, so 640x480 is picked.
        assertEquals(640, CameraHelper.getBestSize(sizes, 500, 500).width);     // no 1:1: closest height
    }

    @Test
    public void longToastStaysLong() {
        ToastUtil.showToastWithDuration(context, "已保存", Toast.LENGTH_LONG);
        // The main looper is drained first so any posted toast has been shown before the shadow is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
        assertEquals("已保存", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void databaseImageLoaderVersionAndActivities() {
        VideoPo a = new VideoPo();
        a.path = "/a.mp4";
        VideoPo b = new VideoPo();
        b.path = "/b.mp4";
        // Two rows saved, then found by a raw query on the video table with one bound argument;
        // after a is deleted only b remains, and deleteAll leaves the table empty.
        DbUtil.saveModels(Arrays.asList(a, b));
        assertEquals(2, DbUtil.findAll(VideoPo.class).size());
        assertEquals("/b.mp4", DbUtil.findWhere(VideoPo.class, "select * from video where path = ?", "/b.mp4").get(0).path);
        DbUtil.deleteModels(Arrays.asList(a));
        assertEquals("/b.mp4", DbUtil.findAll(VideoPo.class).get(0).path);
        DbUtil.deleteAll(VideoPo.class);
        assertTrue(DbUtil.findAll(VideoPo.class).isEmpty());

        // The loader is expected to be initialised already, with no setup call made in this test.
        assertTrue(ImgLoader.getImageLoader().isInited());
        assertTrue(ImgLoader.newDisplayOptionsBuilder().build().isCacheInMemory());
        assertEquals("1.1.2", SystemUtil.getVersionName());

        // Two real activities are registered and one removed again, so finishAll finishes only the
        // one still registered.
        Activity kept = Robolectric.buildActivity(Activity.class).setup().get();
        Activity left = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityManager.getInstance().addActivity(kept);
        ActivityManager.getInstance().addActivity(left);
        ActivityManager.getInstance().removeActivity(left);
        ActivityManager.getInstance().finishAll();
        assertTrue(kept.isFinishing());
        assertFalse(left.isFinishing());
    }
}
