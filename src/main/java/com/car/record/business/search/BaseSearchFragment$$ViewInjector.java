/*
 * Binds the grid, empty view and loading-more footer that BaseSearchFragment declares with
 * @InjectView, looking each up by id in the given source; findRequiredView gets a field
 * description to report a missing view. reset sets the same three fields back to null.
 */
package com.car.record.business.search;

import android.view.ViewGroup;
import android.widget.GridView;

import butterknife.ButterKnife;

import com.car.record.R;
import com.car.record.support.widget.CommonEmptyView;

public class  BaseSearchFragment$$ViewInjector  {
    public static void inject(ButterKnife.Finder finder,final com.car.record.business.search.BaseSearchFragment target,Object source) {
        target.mGridView = (GridView) finder.findRequiredView(source, R.id.gridList, "field 'mGridView'");
        target.mEmptyView = (CommonEmptyView) finder.findRequiredView(source, R.id.empty_view, "field 'mEmptyView'");
        target.mViewLoadingMore = (ViewGroup) finder.findRequiredView(source, R.id.view_loading_more_layout, "field 'mViewLoadingMore'");
    }

    public static void reset(com.car.record.business.search.BaseSearchFragment target) {
        target.mGridView = null;
        target.mEmptyView = null;
        target.mViewLoadingMore = null;
    }
}
