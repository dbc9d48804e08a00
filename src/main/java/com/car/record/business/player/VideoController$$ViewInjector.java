/*
 * Binds the views of a VideoController's layout to its fields and later clears them. inject looks
 * up each of twelve ids through the finder, casts the result to the field's type and assigns it,
 * and also attaches the capture button's click handler. reset sets those same twelve fields back
 * to null.
 */
package com.car.record.business.player;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.car.record.R;

public class VideoController$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final VideoController target, Object source) {
    View view;
    // A required lookup fails with the given field description when the id is absent, so every id
    // here must exist in the source layout.
    target.mPauseButton = (ImageView) finder.findRequiredView(source, R.id.play_pause, "field 'mPauseButton'");
    target.mProgress = (ProgressBar) finder.findRequiredView(source, R.id.seekBar, "field 'mProgress'");
    target.mEndTime = (TextView) finder.findRequiredView(source, R.id.totalTime, "field 'mEndTime'");
    target.mCurrentTime = (TextView) finder.findRequiredView(source, R.id.currentTime, "field 'mCurrentTime'");
    target.mFileName = (TextView) finder.findRequiredView(source, R.id.title, "field 'mFileName'");
    target.originalView = (TextView) finder.findRequiredView(source, R.id.originalVideo, "field 'originalView'");
    target.shareVideoView = (TextView) finder.findRequiredView(source, R.id.shareVideo, "field 'shareVideoView'");
    target.deleteVideoView = (TextView) finder.findRequiredView(source, R.id.deleteVideo, "field 'deleteVideoView'");
    target.contentFrameLayout = (ViewGroup) finder.findRequiredView(source, R.id.contentFrameLayout, "field 'contentFrameLayout'");
    target.topLayout = (ViewGroup) finder.findRequiredView(source, R.id.topLayout, "field 'topLayout'");
    target.bottomLayout = (ViewGroup) finder.findRequiredView(source, R.id.bottomLayout, "field 'bottomLayout'");
    // The capture view is held in a local so one lookup both fills the field and receives the
    // click listener.
    view = finder.findRequiredView(source, R.id.captureVideoButton, "field 'captureVideoButton' and method 'onCaptureClick'");
    target.captureVideoButton = (TextView) view;
    view.setOnClickListener(new android.view.View.OnClickListener() {
      @Override
      public void onClick(View view) {
        target.onCaptureClick(view);
      }
    });
  }

  /**
   * Only the field references are dropped; the click listener set on the capture view in inject is
   * not removed.
   */
  public static void reset(VideoController target) {
    target.mPauseButton = null;
    target.mProgress = null;
    target.mEndTime = null;
    target.mCurrentTime = null;
    target.mFileName = null;
    target.originalView = null;
    target.shareVideoView = null;
    target.deleteVideoView = null;
    target.contentFrameLayout = null;
    target.topLayout = null;
    target.bottomLayout = null;
    target.captureVideoButton = null;
  }
}
