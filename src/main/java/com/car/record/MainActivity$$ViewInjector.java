package com.car.record;

import butterknife.ButterKnife;

/** Simple automatic injector created by ButterKnife. */
public class MainActivity$$ViewInjector {
  /**
   * Binds each annotated field and its click listener. findRequiredView throws when an id is
   * missing from the layout, and the description string goes into that error. The four page labels
   * share onViewClick through separate listener classes.
   */
  public static void inject(ButterKnife.Finder finder, final com.car.record.MainActivity target, Object source) {
          target.mDrawerLayout = (android.support.v4.widget.SlidingPaneLayout) finder.findRequiredView(source, R.id.drawer_main, "field 'mDrawerLayout'");
          target.drawer = (android.view.View) finder.findRequiredView(source, R.id.drawer, "field 'drawer'");
          android.view.View view;
          view = finder.findRequiredView(source, R.id.mine, "field 'mineView' and method 'onViewClick'");
          target.mineView = (android.widget.TextView) view;
          view.setOnClickListener(new MainActivity$$ViewInjector$1(target));
          view = finder.findRequiredView(source, R.id.discover, "field 'discoverView' and method 'onViewClick'");
          target.discoverView = (android.widget.TextView) view;
          view.setOnClickListener(new MainActivity$$ViewInjector$2(target));
          view = finder.findRequiredView(source, R.id.capture, "field 'captureView' and method 'onViewClick'");
          target.captureView = (android.widget.TextView) view;
          view.setOnClickListener(new MainActivity$$ViewInjector$3(target));
          view = finder.findRequiredView(source, R.id.settings, "field 'settingsView' and method 'onViewClick'");
          target.settingsView = (android.widget.TextView) view;
          view.setOnClickListener(new MainActivity$$ViewInjector$4(target));
          view = finder.findRequiredView(source, R.id.slideButton, "field 'slideButton' and method 'onSlideButtonClick'");
          target.slideButton = (android.widget.TextView) view;
          view.setOnClickListener(new MainActivity$$ViewInjector$5(target));
      }

  /**
   * Clears only the field references. The listeners set in inject stay attached to the views.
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
}
