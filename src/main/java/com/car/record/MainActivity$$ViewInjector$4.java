package com.car.record;

import android.view.View;

/**
 * Bound to the settings label; forwards to onViewClick, which switches on view id.
 */
final class MainActivity$$ViewInjector$4 implements View.OnClickListener {
    final MainActivity activity;

    MainActivity$$ViewInjector$4(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
                  activity.onViewClick(view);
                 }
}
