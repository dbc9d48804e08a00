/*
 * Runs the discover page: its own grid pages through server videos, and a menu swaps in a child
 * page for the hot or own shared videos. gridFrame and childFrame are toggled so just one of them
 * shows at a time, and the title follows the tapped menu item. loadNextPage builds each page
 * request from the last known location, the login token and the base page counter, then appends
 * the answer to the grid or shows the empty view.
 */
package com.car.record.business.search;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.car.record.R;
import com.car.record.business.owner.user.UserManager;
import com.car.record.framework.data.DataTask;
import com.car.record.support.util.UrlConstants;

/**
 * The discover page. Its own grid lists the newest videos near the last location (the newest of
 * all before a fix arrives); the menu switches to the hot or to my shared videos, shown as a
 * child page over the grid.
 */
public class SearchFragment extends BaseSearchFragment implements View.OnClickListener {
    private View gridFrame;
    private View childFrame;
    private TextView titleView;
    private MenuPopupWindow menuPopup;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = createView(inflater, container, savedInstanceState, R.layout.fragment_search_video);
        gridFrame = view.findViewById(R.id.grid_frame);
        childFrame = view.findViewById(R.id.container);
        titleView = (TextView) view.findViewById(R.id.title);
        // The fragment itself is the menu's click listener, so every menu item tap lands in
        // onClick.
        menuPopup = new MenuPopupWindow(getActivity(), this);
        view.findViewById(R.id.moreView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuPopup.showAt(v);
            }
        });
        return view;
    }

    /**
     * Called by the menu with the tapped item.
     */
    @Override
    public void onClick(View v) {
        // Each menu item must be a TextView, since its text becomes the page title.
        titleView.setText(((TextView) v).getText());
        switch (v.getId()) {
            case R.id.hotVideo:
                showChild(new HotVideoFragment());
                break;
            case R.id.mineVideo:
                showChild(new MyShareVideoFragment());
                break;
            case R.id.newVideo:
                // Going back to the newest list drops the child page and only shows the grid
                // again; the grid is not reloaded here.
                Fragment child = getChildFragmentManager().findFragmentById(R.id.container);
                if (child != null) {
                    getChildFragmentManager().beginTransaction().remove(child).commit();
                }
                childFrame.setVisibility(View.GONE);
                gridFrame.setVisibility(View.VISIBLE);
                break;
        }
    }

    private void showChild(Fragment fragment) {
        // replace discards any child page already in the container, so switching between hot and
        // mine never stacks pages.
        getChildFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
        gridFrame.setVisibility(View.GONE);
        childFrame.setVisibility(View.VISIBLE);
    }

    @Override
    public void loadNextPage() {
        // Read on every page request, so the list source is picked anew for each page.
        final BDLocation location = LocationGetOnLaunch.getLastLocation();
        DataTask dataTask = withListener(new DataTask.DataTaskListener() {
            @Override
            public void onStart(DataTask dataTask) {
                String token = UserManager.getInstance().getToken();
                dataTask.setUsePost(true);
                if (location != null) {
                    dataTask.setUrl(UrlConstants.buildUrl(UrlConstants.VIDEO_NEAR_SEARCH_PATH));
                    // 经度在前, 同上传时的 location
                    dataTask.addQueryParam("location", location.getLongitude() + "," + location.getLatitude());
                } else {
                    dataTask.setUrl(UrlConstants.buildUrl(UrlConstants.VIDEO_SEARCH_PATH));
                }
                // A logged-out user sends an empty token rather than none.
                dataTask.addQueryParam("token", token == null ? "" : token);
                dataTask.addQueryParam("page", String.valueOf(page));
                // Only the first page covers the grid with the loading state; later pages load
                // behind the filled grid.
                if (page == 1) {
                    mEmptyView.showLoading();
                    mEmptyView.show();
                }
            }

            @Override
            public void onResponse(int responseCode, String data, DataTask dataTask) {
                if (responseCode == 200) {
                    SearchVideoList searchVideoList = dataTask.parseClass(SearchVideoList.class);
                    // Only state 0 hides the empty view and adds the videos.
                    if (searchVideoList.state == 0) {
                        mEmptyView.hide();
                        appendVideos(searchVideoList.data.video_list);
                        return;
                    }
                }
                // Any failure, a non-200 code or a non-zero state, on any page, shows the empty
                // view.
                mEmptyView.showEmpty();
                mEmptyView.show();
            }
        });
        dataTask.execute();
    }
}
