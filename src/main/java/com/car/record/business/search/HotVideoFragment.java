/*
 * Hot-video tab of the search grid: requests one list from the recentlyhot endpoint with the
 * user's token and feeds it to appendVideos.
 */
package com.car.record.business.search;

import com.car.record.business.owner.user.UserManager;
import com.car.record.framework.data.DataTask;
import com.car.record.support.util.UrlConstants;

public class HotVideoFragment extends BaseSearchFragment{
    @Override
    public void loadNextPage() {
        // 只加载一页
        noMoreData = true;
        // noMoreData is set before the task is built, so the scroll listener never requests a
        // second page; no page parameter is sent.
        DataTask dataTask = withListener(new DataTask.DataTaskListener() {
            @Override
            public void onStart(DataTask dataTask) {
                String token = UserManager.getInstance().getToken();

                dataTask.setUsePost(true);
                dataTask.setUrl(UrlConstants.buildUrl("/index.php/Video/Lists/recentlyhot"));

                // A missing token is sent as an empty value rather than omitted.
                dataTask.addQueryParam("token", token == null ? "" : token);
                if (page == 1) {
                    mEmptyView.showLoading();
                    mEmptyView.show();
                }


            }

            @Override
            public void onResponse(int responseCode, String data, DataTask dataTask) {
                // Anything other than HTTP 200 with state 0 falls through to the empty view.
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
