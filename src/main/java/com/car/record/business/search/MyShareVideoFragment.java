/*
 * My-shared-videos tab of the search grid. When the user is logged in, each page is fetched from
 * get_my_video_list with the token and page number and appended through appendVideos. Otherwise a
 * dialog offers to open the settings page instead.
 */
package com.car.record.business.search;

import android.content.DialogInterface;
import android.content.Intent;

import com.car.record.MainActivity;
import com.car.record.business.owner.user.UserManager;
import com.car.record.framework.data.DataTask;
import com.car.record.support.util.DialogUtil;
import com.car.record.support.util.UrlConstants;

public class MyShareVideoFragment extends BaseSearchFragment {


    @Override
    public void loadNextPage() {

        if (UserManager.getInstance().isLoggedIn()) {
            loadMyVideos(page);
        } else if (!UserManager.getInstance().isLoggedIn()) {
            // Cancel just closes the dialog; confirm starts MainActivity with an extra naming the
            // settings page.
            DialogUtil.createDialog(getActivity(), null, "还未登录,是否进设置登录?", "取消", new DialogInterface.OnClickListener() {
                // 取消
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }

            }, "确定",  new DialogInterface.OnClickListener() {

                // 确定
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(getActivity(), MainActivity.class);
                    intent.putExtra("specified_page_key", "specified_page_setting");
                    getActivity().startActivity(intent);
                }
            }).show();
        }
    }

    /**
     * page is passed in, so the request carries the value current when loading started, while
     * onStart reads the fragment field to decide whether to show the full-screen loading state.
     */
    private void loadMyVideos(final int page) {
        DataTask dataTask = withListener(new DataTask.DataTaskListener() {
            @Override
            public void onStart(DataTask dataTask) {

                String token = UserManager.getInstance().getToken();

                dataTask.setUsePost(true);
                dataTask.setUrl(UrlConstants.buildUrl("/index.php/Video/Lists/get_my_video_list"));

                dataTask.addQueryParam("token", token);
                dataTask.addQueryParam("page", String.valueOf(page));
                // Only the first page shows the loading state in the empty view; later pages rely
                // on the loading-more footer.
                if (MyShareVideoFragment.this.page == 1) {
                    mEmptyView.showLoading();
                    mEmptyView.show();
                }
            }

            @Override
            public void onResponse(int responseCode, String data, DataTask dataTask) {
                // Anything other than HTTP 200 with state 0 shows the empty view, including
                // failures on later pages.
                if (responseCode == 200) {
                    SearchVideoList searchVideoList = dataTask.parseClass(SearchVideoList.class);
                    if (searchVideoList.state == 0) {
                        // hidden first: appendVideos shows the empty view for an empty first page
                        mEmptyView.hide();
                        appendVideos(searchVideoList.data.video_list);
                        return;
                    }
                }
                mEmptyView.showEmpty();
                mEmptyView.show();
            }

        });
        dataTask.execute();
    }
}
