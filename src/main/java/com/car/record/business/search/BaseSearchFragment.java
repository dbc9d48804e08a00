/*
 * Paged video grid shared by the search screens: subclasses supply loadNextPage, which fetches the
 * page numbered by page and hands the result to appendVideos. initData triggers the first fetch,
 * and the scroll listener triggers later ones when the last item becomes visible. dataLoaded gates
 * the two: it is false while a request is pending, and appendVideos sets it back to true.
 * noMoreData stops further fetches once a later page comes back empty or a subclass sets it.
 */
package com.car.record.business.search;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;

import butterknife.InjectView;

import com.car.record.R;
import com.car.record.framework.BaseFragment;
import com.car.record.framework.view.HolderViewAdapter;
import com.car.record.support.widget.CommonEmptyView;

import java.util.ArrayList;
import java.util.List;

public abstract  class BaseSearchFragment extends BaseFragment{

    @InjectView(R.id.gridList)
    protected GridView mGridView;
    @InjectView(R.id.empty_view)
    CommonEmptyView mEmptyView;
    @InjectView(R.id.view_loading_more_layout)
    ViewGroup mViewLoadingMore;
    /**
     * False until the first response arrives and again while a scroll-triggered request is
     * pending; scroll state changes are ignored meanwhile.
     */
    protected boolean dataLoaded;
    protected boolean scrolledToEnd;

    private HolderViewAdapter adapter;
    private List<SearchVideoList.Video> videos = new ArrayList<>();
    /**
     * Number of the next page to request; it advances only after a non-empty result.
     */
    protected int page = 1;
    /**
     * Last visible position seen at the previous scroll state change, so reaching the end again
     * without moving does not trigger another load.
     */
    protected int lastVisiblePosition = 0;
    protected boolean noMoreData = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.createView(inflater, container, savedInstanceState, R.layout.fragment_gridlist);
    }

    @Override
    public void initViews() {
        adapter = new HolderViewAdapter(getActivity());
        adapter.setData(videos);
        mGridView.setAdapter(adapter);
        mGridView.setOnScrollListener(scrollListener);
    }

    protected void showLoadingMore(boolean bShow) {
        if (bShow) {
            mViewLoadingMore.setVisibility(View.VISIBLE);
        } else {
            mViewLoadingMore.setVisibility(View.GONE);
        }
    }

    AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (!dataLoaded) return;
            if (scrolledToEnd && !noMoreData) {
                showLoadingMore(true);
            } else {
                showLoadingMore(false);
            }
            int localLastVisiblePosition = view.getLastVisiblePosition();
            // Loads only when the last adapter item is visible and that position differs from the
            // previous one: with 20 items, moving from 15 to 19 loads, but a later state change
            // still at 19 does not.
            if (view.getCount() - 1 == localLastVisiblePosition) {
                if (lastVisiblePosition != localLastVisiblePosition) {
                    if (!noMoreData) {
                        dataLoaded = false;
                        loadNextPage();
                    }

                }
            }
            lastVisiblePosition = localLastVisiblePosition;
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            if (firstVisibleItem + visibleItemCount == totalItemCount) {
                //已经滚动到最底部了
                scrolledToEnd = true;
            } else {
                scrolledToEnd = false;
            }
        }
    };

    @Override
    public void initData() {
        loadNextPage();
    }

    public void resetList() {
        page = 1;
        noMoreData = false;
        videos.clear();
        adapter.setData(videos);
    }

    public abstract void loadNextPage();

    public void appendVideos(List<SearchVideoList.Video> videoDatas) {
        dataLoaded = true;
        showLoadingMore(false);
        // An empty first page means there are no results at all; an empty later page means the
        // list is complete.
        if (videoDatas.size() == 0) {
            if (page == 1) {
                mEmptyView.showEmpty();
                mEmptyView.show();
            } else {
                noMoreData = true;
            }

        } else {
            page++;
            videos.addAll(videoDatas);
            adapter.setData(videos);
            adapter.setViewClass(SearchVideoItemHView.class);
            adapter.notifyDataSetChanged();
        }
    }

}
