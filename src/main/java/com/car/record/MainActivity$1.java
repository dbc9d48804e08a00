package com.car.record;

import android.support.v4.widget.SlidingPaneLayout;
import android.view.View;

/**
 * Disables all four page labels after onPanelClosed() and re-enables them after onPanelOpened(), so tabs cannot be tapped
 * in that state. Slide progress is ignored.
 */
class MainActivity$1 implements SlidingPaneLayout.PanelSlideListener {
	
	final MainActivity activity;
	
	MainActivity$1(MainActivity activity) {
		this.activity = activity;
	}

    @Override
    public void onPanelSlide(View panel, float slideOffset) {
    }

    @Override
    public void onPanelOpened(View panel) {
        activity.mineView.setEnabled(true);
        activity.discoverView.setEnabled(true);
        activity.captureView.setEnabled(true);
        activity.settingsView.setEnabled(true);
    }

    @Override
    public void onPanelClosed(View panel) {
        activity.mineView.setEnabled(false);
        activity.discoverView.setEnabled(false);
        activity.captureView.setEnabled(false);
        activity.settingsView.setEnabled(false);
    }
}
