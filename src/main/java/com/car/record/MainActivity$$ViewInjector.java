/*
 * Binds MainActivity's views from a ButterKnife finder, routes their clicks back to the activity,
 * and can clear those bindings again. inject looks up seven required views by id and stores them
 * in the activity's fields. It gives the four page labels listeners that forward to onViewClick,
 * and the slide button a listener that calls toggleDrawer. reset nulls the same seven fields, so
 * it undoes the field part of inject.
 */
package com.car.record;

import android.view.View;

import butterknife.ButterKnife;

/** Simple automatic injector created by ButterKnife. */
public class MainActivity$$ViewInjector {
  /**
   * Every lookup passes a description naming the field, and any bound method, so a failure message
   * can say which binding lacked its view.
   */
  public static void inject(ButterKnife.Finder finder, final com.car.record.MainActivity target, Object source) {
          // The cast requires the drawer_main view to be a SlidingPaneLayout; any other view type
          // there fails here with a ClassCastException.
          target.mDrawerLayout = (android.support.v4.widget.SlidingPaneLayout) finder.findRequiredView(source, R.id.drawer_main, "field 'mDrawerLayout'");
          // drawer is kept as a plain View, with no cast and no listener.
          target.drawer = finder.findRequiredView(source, R.id.drawer, "field 'drawer'");
          // One local is reused for the five views that need both a field assignment and a click
          // listener.
          android.view.View view;
          view = finder.findRequiredView(source, R.id.mine, "field 'mineView' and method 'onViewClick'");
          target.mineView = (android.widget.TextView) view;
          // Each listener holds target, so a click reaches the same activity instance that was
          // injected.
          view.setOnClickListener(new MineClickListener(target));
          view = finder.findRequiredView(source, R.id.discover, "field 'discoverView' and method 'onViewClick'");
          target.discoverView = (android.widget.TextView) view;
          view.setOnClickListener(new DiscoverClickListener(target));
          view = finder.findRequiredView(source, R.id.capture, "field 'captureView' and method 'onViewClick'");
          target.captureView = (android.widget.TextView) view;
          view.setOnClickListener(new CaptureClickListener(target));
          view = finder.findRequiredView(source, R.id.settings, "field 'settingsView' and method 'onViewClick'");
          target.settingsView = (android.widget.TextView) view;
          view.setOnClickListener(new SettingsClickListener(target));
          // The slide button is the only bound view whose click goes to toggleDrawer instead of
          // onViewClick.
          view = finder.findRequiredView(source, R.id.slideButton, "field 'slideButton' and method 'toggleDrawer'");
          target.slideButton = (android.widget.TextView) view;
          view.setOnClickListener(new SlideButtonClickListener(target));
      }

  /**
   * Clears exactly the seven fields that inject sets; listeners already attached to the views are
   * not removed.
   */
  public static void reset(com.car.record.MainActivity target) {
          target.mDrawerLayout = null;
          target.drawer = null;
          target.mineView = null;
          target.discoverView = null;
          target.captureView = null;
          target.settingsView = null;
          target.slideButton = null;
      }

  /**
   * The four page-label listeners all pass the clicked view unchanged to onViewClick, which tells
   * the labels apart by view id.
   */
  static final class MineClickListener implements View.OnClickListener {
    final MainActivity activity;

    MineClickListener(MainActivity activity) {
      this.activity = activity;
    }

    @Override
    public void onClick(View view) {
      activity.onViewClick(view);
    }
  }

  static final class DiscoverClickListener implements View.OnClickListener {
    final MainActivity activity;

    DiscoverClickListener(MainActivity activity) {
      this.activity = activity;
    }

    @Override
    public void onClick(View view) {
      activity.onViewClick(view);
    }
  }

  static final class CaptureClickListener implements View.OnClickListener {
    final MainActivity activity;

    CaptureClickListener(MainActivity activity) {
      this.activity = activity;
    }

    @Override
    public void onClick(View view) {
      activity.onViewClick(view);
    }
  }

  static final class SettingsClickListener implements View.OnClickListener {
    final MainActivity activity;

    SettingsClickListener(MainActivity activity) {
      this.activity = activity;
    }

    @Override
    public void onClick(View view) {
      activity.onViewClick(view);
    }
  }

  /**
   * Ignores the clicked view and only calls toggleDrawer.
   */
  static final class SlideButtonClickListener implements View.OnClickListener {
    final MainActivity activity;

    SlideButtonClickListener(MainActivity activity) {
      this.activity = activity;
    }

    @Override
    public void onClick(View view) {
      activity.toggleDrawer();
    }
  }
}
