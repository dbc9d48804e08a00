/*
 * Each test prepares the state it checks before it builds MainActivity and opens the settings
 * page, because sizes and login state are asserted right after the page appears. setUp mounts
 * storage, calls ServerData.forgetLogins and removes the chosen save path, so each test begins
 * with no save path chosen. The login test depends on the server that startServer starts once per
 * JVM.
 */
package com.car.record.business.mine;

import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.car.record.MainActivity;
import com.car.record.R;
import com.car.record.TestEnv;
import com.car.record.business.owner.user.QQInfo;
import com.car.record.business.owner.user.UserManager;
import com.car.record.business.search.ServerData;
import com.car.record.support.manager.PreferenceManager;
import com.car.record.support.util.SDCardPathUtil;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The settings tab of MainActivity - QQ login through the sign-in stand-in and the server,
 * logout, and the save path on internal storage or the SD card with their free sizes. (About and
 * Feedback: FeedbackAboutJobTest.)
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobTest {
    /**
     * 2^18 blocks of 4096 bytes make 1 GiB, so 2 × GB_BLOCKS free reads as 2.0GB, and 11 ×
     * GB_BLOCKS / 2 (1,441,792 blocks) reads as 5.5GB.
     */
    private static final int GB_BLOCKS = 1 << 18; // 4 KB blocks

    private MainActivity activity;

    @BeforeClass
    public static void startServer() {
        TestEnv.server();
    }

    @Before
    public void setUp() {
        TestEnv.mountStorage();
        ServerData.forgetLogins();
        PreferenceManager.removeString("data_save_path");
    }

    private void settings() throws Exception {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.settings).performClick();
        // Waits up to 1 s for the login button of the settings page, and fails the test if it
        // never appears.
        assertTrue(TestEnv.waitFor(() -> activity.findViewById(R.id.button_login) != null, 1000));
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void qqLoginShowsTheUserAndLogoutClearsIt() throws Exception {
        settings();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.my_status_logout).getVisibility());
        activity.findViewById(R.id.button_login).performClick();
        // Login finishes asynchronously, so the logged-in layout may show only after several
        // looper passes; 5 s bounds the wait.
        assertTrue(TestEnv.waitFor(() -> activity.findViewById(R.id.loginedLayout).getVisibility() == View.VISIBLE, 5000));
        QQInfo user = (QQInfo) UserManager.getInstance().getCurrentUser();
        assertEquals(user.data.userinfo.nickname, text(R.id.my_status_logined_txt_name));
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        assertEquals(user.data.token, UserManager.getInstance().getToken());
        // After login, the QQ openid must be kept in preferences; after logout below, the access
        // token must be cleared.
        assertFalse(PreferenceManager.getString(UserManager.QQ_OPENID_KEY, "").isEmpty());

        activity.findViewById(R.id.button_logout).performClick();
        assertTrue(TestEnv.waitFor(() -> activity.findViewById(R.id.my_status_logout).getVisibility() == View.VISIBLE, 2000));
        assertEquals(View.GONE, activity.findViewById(R.id.loginedLayout).getVisibility());
        assertFalse(UserManager.getInstance().isLoggedIn());
        assertEquals("", PreferenceManager.getString(UserManager.QQ_ACCESS_TOKEN_KEY, ""));
    }

    @Test
    public void savePathSwitchesBetweenInternalAndSdWithTheirFreeSizes() throws Exception {
        File internal = Environment.getExternalStorageDirectory();
        File sdFiles = RuntimeEnvironment.getApplication().getExternalFilesDir(null);
        // The SD root is the app's external files dir cut just before /Android/data/; its StatFs
        // stats and the expected save path use that root.
        String sd = sdFiles.getPath().substring(0, sdFiles.getPath().indexOf("/Android/data/"));
        // Removable and mounted are set on the volume of sdFiles, while the sizes are registered
        // below on the cut root sd.
        ShadowEnvironment.setExternalStorageRemovable(sdFiles, true);
        ShadowEnvironment.setExternalStorageState(sdFiles, Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(internal, 8 * GB_BLOCKS, 2 * GB_BLOCKS, 2 * GB_BLOCKS);
        ShadowStatFs.registerStats(sd, 32 * GB_BLOCKS, 11 * GB_BLOCKS / 2, 11 * GB_BLOCKS / 2);
        settings();
        assertEquals("剩余 2.0GB", text(R.id.internalStoreSize));
        assertEquals("剩余 5.5GB", text(R.id.sdSize));
        // 5.5 GB free on sd against 2.0 GB on internal storage is why the sd path is expected
        // here.
        assertEquals("unchosen: the one with more room", sd + "/1LuPai/", text(R.id.fileStorePath));

        // Choosing internal storage must update both the shown path and the media path from
        // SDCardPathUtil, and must move the activated state between the two rows.
        activity.findViewById(R.id.internalStoreLayout).performClick();
        assertEquals(internal.getPath() + "/1LuPai/", text(R.id.fileStorePath));
        assertEquals(internal.getPath() + "/1LuPai/media/", SDCardPathUtil.getMediaPath());
        assertTrue(activity.findViewById(R.id.internalStoreLayout).isActivated());
        assertFalse(activity.findViewById(R.id.sdLayout).isActivated());

        // Choosing SD again flips the activated rows back.
        activity.findViewById(R.id.sdLayout).performClick();
        assertEquals(sd + "/1LuPai/", text(R.id.fileStorePath));
        assertTrue(activity.findViewById(R.id.sdLayout).isActivated());
        assertFalse(activity.findViewById(R.id.internalStoreLayout).isActivated());
    }
}
