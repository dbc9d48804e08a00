/*
 * Wires VideoRecordFragment's views on top of its base fragment's bindings, adding only the clip
 * button's click handler. reset just delegates to the base reset.
 */
package com.car.record.business.record;

import android.view.View;

import butterknife.ButterKnife;

import com.car.record.R;

/**
 * Binds the base fragment's views first, then routes clicks on clipVideoButton to clipVideoButton().
 */
public class VideoRecordFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final VideoRecordFragment target, Object source) {
    // Base bindings run first, so the inherited fields are set before this class adds its own
    // click binding.
    BaseMediaRecordFragment$$ViewInjector.inject(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.clipVideoButton, "method 'clipVideoButton'");
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0) {
          target.clipVideoButton();
        }
      });
  }

  public static void reset(VideoRecordFragment target) {
    BaseMediaRecordFragment$$ViewInjector.reset(target);

  }
}
