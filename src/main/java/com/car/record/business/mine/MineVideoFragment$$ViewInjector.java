/*
 * Butter Knife binding for MineVideoFragment. inject looks up the grid and search views by id in
 * source and assigns them to the fragment's fields, throwing if either is absent. reset clears
 * both fields.
 */
package com.car.record.business.mine;

import android.widget.EditText;
import android.widget.GridView;

import butterknife.ButterKnife;

import com.car.record.R;

public class MineVideoFragment$$ViewInjector {
    public static void inject(ButterKnife.Finder finder, final MineVideoFragment target, Object source) {
        target.mGridView = (GridView) finder.findRequiredView(source, R.id.gridList, "field 'mGridView'");
        target.mSearchView = (EditText) finder.findRequiredView(source, R.id.search, "field 'mSearchView'");
    }

    public static void reset(MineVideoFragment target) {
        target.mGridView = null;
        target.mSearchView = null;
    }
}
