package com.car.record;

import android.view.View;

/**
 * Bound to slideButton; calls toggleDrawer directly rather than onViewClick.
 */
final class MainActivity$$ViewInjector$5 implements View.OnClickListener {
    final MainActivity activity;

    MainActivity$$ViewInjector$5(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
                  activity.toggleDrawer();
                 }
}
