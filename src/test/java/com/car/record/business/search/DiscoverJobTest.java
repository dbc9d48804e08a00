package com.car.record.business.search;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.car.record.MainActivity;
import com.car.record.R;
import com.car.record.TestEnv;
import com.car.record.business.player.VideoPlayerActivity;
import com.car.record.business.player.VideoPlayerFragment;
import com.car.record.business.record.VideoRecordFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The discover tab of MainActivity - the newest videos near the last fix, the menu's hot
 * and my shared videos, paging on scrolling to the end until an empty page, the empty view, the
 * login dialog when signed out, and a video opening the player with its URL.
 */
@RunWith(RobolectricTestRunner.class)
public class DiscoverJobTest {
    private MainActivity activity;

    @BeforeClass
    public static void startServer() {
        TestEnv.server();
    }

    @Before
    public void setUp() {
        TestEnv.mountStorage();
        ServerData.forgetLogins();
    }

    @After
    public void tearDown() {
        ServerData.forgetLogins(); // later tests start signed out
    }

    /** Signs a new QQ user in as the app saved it, with count shared videos at location; then starts. */
    private void startSignedInWith(int count, String title, String location) throws Exception {
        String login = ServerData.qqLogin();
        ServerData.share(ServerData.token(login), count, title, location);
        ServerData.saveQqLogin(login);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private SearchFragment discover() throws Exception {
        activity.findViewById(R.id.discover).performClick();
        TestEnv.waitFor(() -> false, 100);
        return (SearchFragment) activity.getFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** Taps the menu item; returns the list shown over the grid. */
    private BaseSearchFragment menu(SearchFragment discover, int itemId) throws Exception {
        activity.findViewById(R.id.moreView).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(itemId).performClick();
        TestEnv.waitFor(() -> false, 100);
        return (BaseSearchFragment) discover.getChildFragmentManager().findFragmentById(R.id.container);
    }

    /** A fix from the location stand-in, kept as the app's last location. */
    private static void fix(double lon, double lat) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLongitude(lon);
        location.setLatitude(lat);
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
        LocationClient client = new LocationClient(app);
        client.registerLocationListener(l -> LocationGetOnLaunch.lastLocation = l);
        client.start();
        assertTrue(TestEnv.waitFor(() -> LocationGetOnLaunch.lastLocation.getLatitude() == lat, 1000));
        client.stop();
    }

    /** Flings to the last cell (as often as the host needs) and lets the page requested there arrive. */
    private static void scrollToEnd(GridView grid) throws Exception {
        for (int k = 0; k < 5 && grid.getLastVisiblePosition() != grid.getCount() - 1; k++) {
            grid.smoothScrollToPosition(grid.getCount() - 1);
            // at most 1,000 due tasks: a scroll that can't reach its cell asks for frames for good
            for (int i = 0; i < 1000 && !shadowOf(Looper.getMainLooper()).isIdle(); i++) {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
            grid.smoothScrollBy(0, 0); // ends what is left of the scroll
        }
        TestEnv.waitFor(() -> false, 300);
    }

    @Test
    public void nearbyVideosPageUntilAnEmptyPageAndOneOpensThePlayer() throws Exception {
        startSignedInWith(25, "乌鲁木齐", "87.61,43.82");
        fix(87.61, 43.82);
        SearchFragment discover = discover();
        GridView grid = discover.mGridView;
        assertTrue(TestEnv.waitFor(() -> grid.getCount() == 20, 5000));
        scrollToEnd(grid);
        // nearest first: other tests' videos follow these 25 in the list
        int total = ServerData.total("near_serach", "location=87.61,43.82");
        assertEquals(Math.min(40, total), grid.getCount());
        for (int k = 0; k < 10 && !discover.noMoreData; k++) {
            scrollToEnd(grid);
        }
        assertEquals(total, grid.getCount());
        assertTrue("an empty page stops paging", discover.noMoreData);
        assertEquals((total + 19) / 20 + 1, discover.page);
        discover.resetList(); // a new search pages again
        discover.loadNextPage();
        assertTrue(TestEnv.waitFor(() -> grid.getCount() == 20, 5000));
        scrollToEnd(grid);
        assertEquals(Math.min(40, total), grid.getCount());

        View cell = grid.getAdapter().getView(0, null, grid);
        assertTrue(((TextView) cell.findViewById(R.id.title)).getText().toString().startsWith("乌鲁木齐"));
        cell.performClick();
        Intent player = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), player.getComponent().getClassName());
        SearchVideoList.Video video = (SearchVideoList.Video) player.getSerializableExtra(VideoPlayerFragment.searchVideoKey);
        assertTrue(video.video_url.startsWith("http://" + TestEnv.server() + "/v/h5_"));
    }

    @Test
    public void hotShowsOnePageAndMinePagesThroughTheUsersOwn() throws Exception {
        startSignedInWith(25, "石河子", "86.03,44.30");
        SearchFragment discover = discover();
        BaseSearchFragment hot = menu(discover, R.id.hotVideo);
        assertTrue(hot instanceof HotVideoFragment);
        assertEquals("热门视频", ((TextView) activity.findViewById(R.id.title)).getText().toString());
        assertTrue(TestEnv.waitFor(() -> hot.mGridView.getCount() == 20, 5000));
        scrollToEnd(hot.mGridView);
        assertEquals("hot asks for one page only", 20, hot.mGridView.getCount());

        BaseSearchFragment mine = menu(discover, R.id.mineVideo);
        assertTrue(mine instanceof MyShareVideoFragment);
        assertTrue(TestEnv.waitFor(() -> mine.mGridView.getCount() == 20, 5000));
        scrollToEnd(mine.mGridView);
        assertEquals(25, mine.mGridView.getCount());
        scrollToEnd(mine.mGridView);
        assertTrue(mine.noMoreData);
        assertEquals(25, mine.mGridView.getCount());
        assertEquals(View.GONE, mine.mEmptyView.getVisibility());
    }

    @Test
    public void leavingTheHotListBeforeItArrivesKeepsTheAppRunning() throws Exception {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        SearchFragment discover = discover();
        List<Runnable> held = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(held::add); // the hot list's request waits here
        menu(discover, R.id.hotVideo);
        activity.findViewById(R.id.capture).performClick();
        TestEnv.waitFor(() -> false, 100);
        assertEquals(1, held.size());
        held.get(0).run(); // the answer arrives after the page has gone
        TestEnv.waitFor(() -> false, 100);
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.content_frame) instanceof VideoRecordFragment);
    }

    @Test
    public void mineWithoutSharedVideosShowsTheEmptyView() throws Exception {
        startSignedInWith(0, "", "");
        BaseSearchFragment mine = menu(discover(), R.id.mineVideo);
        assertTrue(TestEnv.waitFor(() -> mine.mEmptyView.getVisibility() == View.VISIBLE
                && mine.mEmptyView.findViewById(R.id.common_empty_view_loading_pb).getVisibility() == View.GONE, 5000));
        assertEquals(0, mine.mGridView.getCount());
    }

    @Test
    public void mineWhenSignedOutAsksToSignInInSettings() throws Exception {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        menu(discover(), R.id.mineVideo);
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("还未登录,是否进设置登录?",
                ((TextView) dialog.findViewById(R.id.common_dialog_message_tv)).getText().toString());
        dialog.findViewById(R.id.common_dialog_btn_ok).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(MainActivity.SPECIFIED_PAGE_SETTING, intent.getStringExtra(MainActivity.SPECIFIED_PAGE_KEY));
    }
}
