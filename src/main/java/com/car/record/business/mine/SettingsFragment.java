/*
 * Builds the settings screen and keeps it in step with the account and save-location state.
 * onCreateView inflates the layout, routes six views' clicks to onClick, registers userListener
 * with UserManager and draws the current state; onDestroyView unregisters the listener. A login
 * sends the QQ reply's token and openid to UserManager, whose callbacks come back through
 * userListener to redraw the account area. Picking a storage row writes the choice through
 * SDCardPathUtil and redraws the storage rows at once.
 */
package com.car.record.business.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.car.record.R;
import com.car.record.business.about.AboutFragment;
import com.car.record.business.about.FeedbackActivity;
import com.car.record.business.owner.user.QQInfo;
import com.car.record.business.owner.user.UserListener;
import com.car.record.business.owner.user.UserManager;
import com.car.record.business.share.HostActivity;
import com.car.record.framework.BaseFragment;
import com.car.record.framework.data.BasePo;
import com.car.record.support.util.SDCardPathUtil;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

import org.json.JSONObject;

/**
 * Settings: QQ login and logout, where videos are saved (internal storage or SD card, with their
 * free space), About and Feedback.
 */
public class SettingsFragment extends BaseFragment implements View.OnClickListener {
    private static final String QQ_APP_ID = "222222";

    /**
     * Inflated layout kept so the refresh methods can find their views; it is valid only between
     * onCreateView and onDestroyView.
     */
    private View root;
    /**
     * Created in initViews, so loginWithQQ works only after onCreateView has run.
     */
    private Tencent tencent;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.fragment_settings, container, false);
        int[] clickable = {R.id.button_login, R.id.button_logout, R.id.internalStoreLayout, R.id.sdLayout,
                R.id.feedbackLayout, R.id.detail};
        for (int id : clickable) {
            root.findViewById(id).setOnClickListener(this);
        }
        // initViews must come first: it registers userListener and creates tencent, and initData
        // then draws the current account and storage.
        initViews();
        initData();
        return root;
    }

    @Override
    public void initViews() {
        UserManager.getInstance().addListener(userListener);
        tencent = Tencent.createInstance(QQ_APP_ID, getActivity().getApplicationContext());
    }

    @Override
    public void initData() {
        refreshAccount();
        refreshStorage();
    }

    @Override
    public void onDestroyView() {
        // Pairs with addListener in initViews, so the listener, which touches root, is not called
        // after the view is gone.
        UserManager.getInstance().removeListener(userListener);
        super.onDestroyView();
    }

    /**
     * Exactly one of the logged-in and logged-out areas is visible. The nickname is set only for a
     * QQInfo user; any other user type keeps the text the layout already had.
     */
    private void refreshAccount() {
        UserManager userManager = UserManager.getInstance();
        root.findViewById(R.id.loginedLayout).setVisibility(userManager.isLoggedIn() ? View.VISIBLE : View.GONE);
        root.findViewById(R.id.my_status_logout).setVisibility(userManager.isLoggedIn() ? View.GONE : View.VISIBLE);
        if (userManager.getCurrentUser() instanceof QQInfo) {
            QQInfo.UserInfo info = ((QQInfo) userManager.getCurrentUser()).data.userinfo;
            ((TextView) root.findViewById(R.id.my_status_logined_txt_name)).setText(info.nickname);
        }
    }

    /**
     * A storage that is not there is hidden; the chosen one is shown selected.
     */
    private void refreshStorage() {
        String internalPath = SDCardPathUtil.getInternalStoragePath();
        String sdPath = SDCardPathUtil.getExternalStoragePath();
        boolean onInternal = SDCardPathUtil.isSavePathOnInternal();
        ((TextView) root.findViewById(R.id.fileStorePath)).setText(SDCardPathUtil.getSavePath());

        View internalLayout = root.findViewById(R.id.internalStoreLayout);
        // An empty path means that storage is absent, so its row is hidden; with no SD card, for
        // example, sdPath is empty and only the internal row shows.
        internalLayout.setVisibility(internalPath.isEmpty() ? View.GONE : View.VISIBLE);
        // The activated state is exclusive: onInternal true activates the internal row, and the SD
        // row below gets the opposite value.
        internalLayout.setActivated(onInternal);
        ((TextView) root.findViewById(R.id.internalStoreSize)).setText(
                String.format("剩余 %.1fGB", SDCardPathUtil.getAvailableSpaceGb(internalPath)));

        View sdLayout = root.findViewById(R.id.sdLayout);
        sdLayout.setVisibility(sdPath.isEmpty() ? View.GONE : View.VISIBLE);
        sdLayout.setActivated(!onInternal);
        ((TextView) root.findViewById(R.id.sdSize)).setText(
                String.format("剩余 %.1fGB", SDCardPathUtil.getAvailableSpaceGb(sdPath)));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_login:
                loginWithQQ();
                break;
            case R.id.button_logout:
                // No refresh here; the account area changes when UserManager calls back
                // userListener.
                UserManager.getInstance().clearAccount();
                break;
            case R.id.internalStoreLayout:
                // true selects internal storage and false the SD card; refreshStorage then redraws
                // the path text and the selection.
                SDCardPathUtil.setSavePath(true);
                refreshStorage();
                break;
            case R.id.sdLayout:
                SDCardPathUtil.setSavePath(false);
                refreshStorage();
                break;
            case R.id.feedbackLayout:
                startActivity(new Intent(getActivity(), FeedbackActivity.class));
                break;
            case R.id.detail:
                HostActivity.start(getActivity(), AboutFragment.class, new Bundle());
                break;
        }
    }

    /**
     * QQ answers with access_token and openid, which the server turns into our session.
     */
    private void loginWithQQ() {
        tencent.login(getActivity(), "all", new IUiListener() {
            @Override
            public void onComplete(Object response) {
                // optString gives an empty string for a missing key, so a reply lacking a field
                // still reaches UserManager, with that field empty.
                JSONObject json = (JSONObject) response;
                UserManager.getInstance().loginWithQQ(json.optString("access_token"), json.optString("openid"));
            }
        });
    }

    /**
     * Field initializers run when the fragment is constructed, before onCreateView, so this is
     * non-null when initViews registers it.
     */
    private UserListener userListener = new UserListener() {
        @Override
        public void onStart() {
        }

        @Override
        public void onError(int resultType, String errorinfo) {
            // Shows a fixed failure prefix followed by the error text UserManager passes in.
            showToast("登录失败 " + errorinfo);
        }

        @Override
        public void onSuccess(BasePo info) {
            showToast("登录成功");
            // Redraws the visible area and the nickname for the user who has just logged in.
            refreshAccount();
        }

        // also after logout
        @Override
        public void onCancel() {
            refreshAccount();
        }
    };
}
