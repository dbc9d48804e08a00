package com.car.record;

import android.view.View;

/**
 * Bound to the mine label; forwards to onViewClick, which switches on view id.
 */
final class MainActivity$$ViewInjector$1 implements View.OnClickListener {
    final MainActivity activity;

    MainActivity$$ViewInjector$1(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
                  activity.onViewClick(view);
                 }
}
