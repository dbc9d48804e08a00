/*
 * Drives MainActivity against the test server that TestEnv starts, and checks two things: a login
 * kept from earlier comes back at start, and a request whose session the server has dropped still
 * gets through. Every test begins with mounted storage, no saved logins and an empty upload queue,
 * so state from the previous test cannot leak in. The first test stores a QQ login and a waiting
 * upload. The second uses a phone login whose session is deleted behind the app's back. The third
 * uses a phone login whose saved password no longer matches the account.
 */
package com.car.record.business.owner.user;

import android.widget.GridView;

import com.car.record.MainActivity;
import com.car.record.R;
import com.car.record.TestEnv;
import com.car.record.business.po.EventStatusPo;
import com.car.record.business.search.ServerData;
import com.car.record.business.share.AutoUploadManager;
import com.car.record.framework.data.DataTask;
import com.car.record.support.manager.PreferenceManager;
import com.car.record.support.util.DbUtil;
import com.car.record.support.util.PhoneUtil;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedList;
import java.util.UUID;

import se.emilsjolander.sprinkles.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * MainActivity's start restores the saved login (QQ answer restored with the config and
 * the waiting uploads; a phone login sent again), and an expired session (400, errorCode 1000)
 * logs in again and retries the request.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionJobTest {

    @BeforeClass
    public static void startServer() {
        // Called here only so the server is running once for the whole class; the returned address
        // is not needed.
        TestEnv.server();
    }

    @Before
    public void setUp() {
        TestEnv.mountStorage();
        // Each test starts with no saved login, so only what the test itself stores can be
        // restored.
        ServerData.forgetLogins();
        // the upload queue lives as long as the process: a new start has none
        ReflectionHelpers.<LinkedList<?>>getStaticField(AutoUploadManager.class, "queue").clear();
        // Reset together with the queue so the static upload state looks like a freshly started
        // process.
        ReflectionHelpers.setStaticField(AutoUploadManager.class, "uploading", false);
    }

    @After
    public void tearDown() {
        ServerData.forgetLogins(); // later tests start signed out
    }

    @Test
    public void startRestoresSavedQqLoginFetchesConfigAndResumesUploads() throws Exception {
        String login = ServerData.qqLogin();
        ServerData.saveQqLogin(login);
        // A random name keeps runs from sharing a clip file; the file only has to exist with some
        // content for the upload.
        File clip = new File(RuntimeEnvironment.getApplication().getFilesDir(), "clip-" + UUID.randomUUID() + ".mp4");
        try (FileOutputStream out = new FileOutputStream(clip)) {
            out.write(new byte[2048]);
        }
        EventStatusPo waiting = new EventStatusPo();
        waiting.time = System.currentTimeMillis();
        waiting.savedPath = clip.getPath();
        waiting.uploadTag = "事故";
        waiting.uploadTitle = "恢复上传";
        waiting.uploadStatus = 1;
        // Saved with uploadStatus 1 before the activity starts, so the start has to find it in the
        // database and pick it up again.
        waiting.save();

        Robolectric.buildActivity(MainActivity.class).setup();
        UserManager user = UserManager.getInstance();
        assertTrue(user.isLoggedIn());
        assertEquals(ServerData.token(login), user.getToken());
        // The config arrives asynchronously after the restored login, hence the wait instead of a
        // direct read.
        assertTrue(TestEnv.waitFor(() -> user.getConfig() != null, 5000));
        ConfigPo.Tag[] tags = user.getConfig().data.config.tags;
        assertEquals("吐槽 举报 现场", tags[0].label + " " + tags[1].label + " " + tags[2].label);
        // Reads the row by its id until its status moves from 1 to 3, with a longer 10 s limit
        // since the whole clip must reach the server.
        assertTrue(TestEnv.waitFor(() -> DbUtil.findWhere(EventStatusPo.class,
                "select * from " + Utils.getTableName(EventStatusPo.class) + " where id=?", waiting.id).get(0).uploadStatus == 3, 10000));
        // The server counts one video for this token, so the resumed upload went to the restored
        // user.
        assertEquals(1, ServerData.total("get_my_video_list", "token=" + user.getToken()));
    }

    @Test
    public void expiredSessionLogsInAgainAndRetries() throws Exception {
        // A number taken from the clock gives each run a new account on the shared server.
        String phone = "139" + (System.nanoTime() % 100000000L);
        String password = PhoneUtil.encodePassword("secret");
        // Logs in directly on the server to create the account and take its sessionID.
        String first = JsonParser.parseString(ServerData.post("/api/session", "phoneNumber=" + phone + "&password=" + password))
                .getAsJsonObject().get("sessionID").getAsString();
        // The 3 passed here matches the 3 cells the Mine grid waits for at the end, so a full grid
        // shows the retried request reached this account.
        ServerData.share(first, 3, "喀什", "75.99,39.47");
        PreferenceManager.putString(UserManager.USERNAME_KEY, phone);
        PreferenceManager.putString(UserManager.PASSWORD_KEY, password);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        UserManager user = UserManager.getInstance();
        assertTrue("the saved phone login is sent again", TestEnv.waitFor(user::isLoggedIn, 5000));
        // Clearing the config makes the wait below prove that the second restoreSession fetched it
        // again.
        user.config = null;
        user.restoreSession(); // again while signed in by phone: the config is fetched again
        assertTrue(TestEnv.waitFor(() -> user.getConfig() != null, 5000));
        String restored = user.getToken();
        // Deleting the session on the server with the app's own cookie makes the app's next
        // request fail as expired, while the app still thinks it is signed in.
        HttpURLConnection logout = (HttpURLConnection) new URL("http://" + TestEnv.server() + "/api/session").openConnection();
        logout.setRequestMethod("DELETE");
        logout.setRequestProperty("Cookie", "sID=" + restored);
        assertEquals(200, logout.getResponseCode()); // the server forgets the session

        activity.findViewById(R.id.discover).performClick();
        // With a condition that never holds, waitFor is used here only to let 100 ms pass so the
        // tab switch can settle.
        TestEnv.waitFor(() -> false, 100);
        activity.findViewById(R.id.moreView).performClick();
        // The Mine videos entry sits in the popup that the more button opened, so it is found
        // through the latest popup window.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.mineVideo).performClick();
        TestEnv.waitFor(() -> false, 100);
        GridView mine = (GridView) activity.findViewById(R.id.container).findViewById(R.id.gridList);
        // Three cells can only come from a list request that succeeded, and that needs a new
        // session after the logout.
        assertTrue(TestEnv.waitFor(() -> mine.getCount() == 3, 5000));
        // A different token shows that a fresh login took place, not a reuse of the deleted
        // session.
        assertNotEquals(restored, user.getToken());
        assertTrue(user.isLoggedIn());
    }

    @Test
    public void expiredSessionWhoseLoginFailsAnswersTheRequestAndForgetsIt() throws Exception {
        String phone = "138" + (System.nanoTime() % 100000000L);
        ServerData.post("/api/session", "phoneNumber=" + phone + "&password=" + PhoneUtil.encodePassword("secret"));
        PreferenceManager.putString(UserManager.USERNAME_KEY, phone);
        // The saved password differs from the one the account was created with, so logging in
        // again must fail.
        PreferenceManager.putString(UserManager.PASSWORD_KEY, PhoneUtil.encodePassword("changed"));
        UserManager user = UserManager.getInstance();
        // A token the server never issued makes the first request come back as an expired session.
        user.setToken("expired");
        // A one-element array lets the anonymous listener count the answers it receives.
        int[] answers = {0};
        DataTask request = new DataTask(new DataTask.DataTaskListener() {
            @Override
            public void onStart(DataTask task) {
            }

            @Override
            public void onResponse(int code, String content, DataTask task) {
                answers[0]++;
            }
        }, null).setUrl("http://" + TestEnv.server() + "/index.php/Video/Lists/get_my_video_list").setUsePost(true).execute();
        // Exactly one answer: the listener hears the failed request once, neither never nor twice.
        assertTrue("answered when the login fails", TestEnv.waitFor(() -> answers[0] == 1, 5000));
        // After the failed login, the request must not stay registered with UserManager.
        assertFalse(user.listeners.contains(request));
    }
}
