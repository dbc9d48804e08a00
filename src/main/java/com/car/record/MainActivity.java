/*
 * Runs the main screen: a sliding drawer holds four page labels (mine, discover, capture,
 * settings) that swap the fragment in content_frame, plus a button that opens and closes the
 * drawer. onCreate sets up the layout, push, update checks and the user session, then clicks
 * capture so recording is the first page shown. A slide listener enables the labels only while the
 * drawer is open. onViewClick and startFragment together keep a tap on the page already shown from
 * restarting it, and isRecording asks the record fragment whether other pages must stay blocked.
 * Back closes the drawer first, then goes to the fragment, and only then ends the app.
 */
package com.car.record;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SlidingPaneLayout;
import android.view.View;
import android.widget.TextView;

import butterknife.InjectView;
import butterknife.OnClick;

import com.car.record.business.mine.MineVideoFragment;
import com.car.record.business.mine.SettingsFragment;
import com.car.record.business.owner.user.UserManager;
import com.car.record.business.record.VideoRecordFragment;
import com.car.record.business.search.LocationGetOnLaunch;
import com.car.record.business.search.SearchFragment;
import com.car.record.framework.BaseActivity;
import com.car.record.framework.BaseFragment;
import com.car.record.framework.logging.Log;
import com.car.record.support.util.SDCardPathUtil;
import com.umeng.fb.FeedbackAgent;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengRegistrar;
import com.umeng.update.UmengUpdateAgent;

public class MainActivity extends BaseActivity {

    /**
     * Extra key read by onNewIntent; only when its value equals SPECIFIED_PAGE_SETTING is the
     * settings page opened.
     */
    public static final String SPECIFIED_PAGE_KEY = "specified_page_key";

    public static final String SPECIFIED_PAGE_SETTING = "specified_page_setting";

    @InjectView(R.id.drawer_main)
    protected SlidingPaneLayout mDrawerLayout;

    @InjectView(R.id.drawer)
    protected View drawer;

    @InjectView(R.id.mine)
    protected TextView mineView;

    @InjectView(R.id.discover)
    protected TextView discoverView;

    @InjectView(R.id.capture)
    protected TextView captureView;

    @InjectView(R.id.settings)
    protected TextView settingsView;

    @InjectView(R.id.slideButton)
    protected TextView slideButton;

    private PushAgent pushAgent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        initLayout(savedInstanceState, R.layout.activity_main);

        // 注册推送组件
        pushAgent = PushAgent.getInstance(this);
        pushAgent.onAppStart();
        // registerCallback is assigned by MyApplication.initPushAgent during application start, so
        // the callback passed here is whatever that static field holds at this point.
        pushAgent.enable(MyApplication.registerCallback);

        Log.e("device_token=" + UmengRegistrar.getRegistrationId(this));

        // 检测更新
        UmengUpdateAgent.setUpdateOnlyWifi(false);
        // Update checks are allowed on any network, not only Wi-Fi, and the library's automatic
        // prompt is switched off.
        UmengUpdateAgent.update(this);
        UmengUpdateAgent.setUpdateAutoPopup(false);

        setSwipeBackEnabled(true);

        UserManager.getInstance().restoreSession();

        // SDCardPathUtil is given the application context instead of this activity.
        SDCardPathUtil.setContext(MyApplication.appContext);

        // 默认录制视频
        captureView.performClick();

        // The listener enables or disables the four page labels as the panel opens and closes; see
        // DrawerSlideListener.
        mDrawerLayout.setPanelSlideListener(new DrawerSlideListener(this));

        // 获取当前位置，方便查询时使用
        LocationGetOnLaunch.init();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A null intent, null extras, or any other key value leaves the page unchanged. The click
        // goes through onViewClick, so while recording the switch to settings is skipped.
        if(intent != null) {
            Bundle extras = intent.getExtras();
            if(extras != null && SPECIFIED_PAGE_SETTING.equals(extras.getString(SPECIFIED_PAGE_KEY))) {
                settingsView.performClick();
            }
        }
    }

    /**
     * Opens or closes the drawer to the requested state, unlike toggleDrawer, which flips the
     * current state.
     */
    public void setDrawerOpen(boolean open){
        if(open){
            mDrawerLayout.openPane();
        } else{
            mDrawerLayout.closePane();
        }
    }

    @Override
    public void initViews() {
        // A new FeedbackAgent bound to this activity is created on each call, and sync, feedback
        // push and welcome text are set up on it.
        FeedbackAgent agent = new FeedbackAgent(this);
        agent.sync();
        agent.openFeedbackPush();
        agent.setWelcomeInfo();
    }

    @Override
    public void initData() {
    }

    /**
     * isOpen() picks between openPane() and closePane(), the same pair onBackPressed uses.
     */
    @OnClick(R.id.slideButton)
    public void toggleDrawer() {
        if (! mDrawerLayout.isOpen()){
            mDrawerLayout.openPane();
        } else{
            mDrawerLayout.closePane();
        }
    }

    /**
     * Every tab first closes the drawer. Mine, discover and settings switch only when not
     * recording; capture always switches. After a switch, exactly one label is selected.
     */
    @OnClick({R.id.mine, R.id.discover, R.id.capture, R.id.settings})
    public void onViewClick(View view){

        // Closing first means the drawer shuts even when recording blocks the page switch below.
        mDrawerLayout.closePane();

        switch (view.getId()) {
            case R.id.mine:
                // While isRecording is true, the tap only closes the drawer and the selected label
                // stays as it was.
                if (!isRecording()) {
                    //切换Fragment
                    startFragment(MineVideoFragment.class);
                    mineView.setSelected(true);
                    discoverView.setSelected(false);
                    captureView.setSelected(false);
                    settingsView.setSelected(false);
                }
                break;
            case R.id.discover:
                if (!isRecording()) {
                    //切换Fragment
                    startFragment(SearchFragment.class);
                    mineView.setSelected(false);
                    discoverView.setSelected(true);
                    captureView.setSelected(false);
                    settingsView.setSelected(false);
                }
                break;
            // Capture is not guarded by isRecording. While recording, startFragment finds
            // VideoRecordFragment already in the frame and does nothing, so only the label
            // selection is reapplied.
            case R.id.capture:
                //切换Fragment
                startFragment(VideoRecordFragment.class);
                mineView.setSelected(false);
                discoverView.setSelected(false);
                captureView.setSelected(true);
                settingsView.setSelected(false);
                break;
            case R.id.settings:
                if (!isRecording()) {
                    //切换Fragment
                    startFragment(SettingsFragment.class);
                    mineView.setSelected(false);
                    discoverView.setSelected(false);
                    captureView.setSelected(false);
                    settingsView.setSelected(true);
                }
                break;
        }
    }

    @Override
    protected void startFragment(Class<? extends BaseFragment> fragmentClz) {
        // Compares the class name of the fragment in content_frame with the requested class. For
        // example, tapping capture while VideoRecordFragment is shown creates nothing, while an
        // empty frame or a different class falls through to the base startFragment.
        Fragment fragment = getFragmentManager().findFragmentById(R.id.content_frame);
        if(fragment == null || !fragment.getClass().getName().equals(fragmentClz.getName())) {
            super.startFragment(fragmentClz);
        }
    }

    public boolean isRecording() {
        Fragment fragment = getFragmentManager().findFragmentById(R.id.content_frame);
        // Only the record fragment is asked, and its interceptBack answer stands for recording; an
        // absent or different fragment counts as not recording.
        if(fragment != null && fragment.getClass().getName().equals(VideoRecordFragment.class.getName())) {
            return ((VideoRecordFragment) fragment).interceptBack();
        }
        return false;
    }

    /**
     * When the drawer is open, back only closes it. Otherwise the fragment gets the event first. If it is
     * not consumed, the activity finishes and onTerminate ends the whole process.
     */
    @Override
    public void onBackPressed() {
        if(mDrawerLayout.isOpen()) {
            mDrawerLayout.closePane();
        } else {
            // A true result from handleFragmentBack means the fragment consumed the event, so the
            // activity stays open.
            if(!handleFragmentBack()) {
                super.onBackPressed();
                // super.onBackPressed runs first, so the activity finishes before the process is
                // stopped.
                getApplication().onTerminate();
            }
        }
    }

    /**
     * Only the capture label's text changes, to one fixed string while recording and another when
     * not; selection and enabled state are untouched.
     */
    public void updateCaptureLabel(boolean isRecording) {
        if(isRecording) {
            captureView.setText("停  止");
        } else {
            captureView.setText("拍  摄");
        }
    }

    /**
     * Disables all four page labels after onPanelClosed() and re-enables them after onPanelOpened(), so tabs cannot be tapped
     * in that state. Slide progress is ignored.
     */
    static class DrawerSlideListener implements SlidingPaneLayout.PanelSlideListener {

    	/**
    	 * Held so the panel callbacks can reach the activity's four label fields.
    	 */
    	final MainActivity activity;

    	DrawerSlideListener(MainActivity activity) {
    		this.activity = activity;
    	}

        @Override
        public void onPanelSlide(View panel, float slideOffset) {
        }

        @Override
        public void onPanelOpened(View panel) {
            activity.mineView.setEnabled(true);
            activity.discoverView.setEnabled(true);
            activity.captureView.setEnabled(true);
            activity.settingsView.setEnabled(true);
        }

        @Override
        public void onPanelClosed(View panel) {
            activity.mineView.setEnabled(false);
            activity.discoverView.setEnabled(false);
            activity.captureView.setEnabled(false);
            activity.settingsView.setEnabled(false);
        }
    }
}
