/*
 * Connects a VideoItemHView to its layout: inject looks up each of the seven views by id in source
 * through the finder and stores it in the matching target field. The quoted field names only
 * describe the view in the finder's error when a required id is missing.
 */
package com.car.record.business.mine;

import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.car.record.R;

public class VideoItemHView$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final VideoItemHView target, Object source) {
    target.time = (TextView) finder.findRequiredView(source, R.id.time, "field 'time'");
    target.videoLength = (TextView) finder.findRequiredView(source, R.id.videoLength, "field 'videoLength'");
    target.status = (TextView) finder.findRequiredView(source, R.id.status, "field 'status'");
    target.address = (TextView) finder.findRequiredView(source, R.id.address, "field 'address'");
    target.mark = (TextView) finder.findRequiredView(source, R.id.mark, "field 'mark'");
    target.defaultImageView = (ImageView) finder.findRequiredView(source, R.id.defaultImageView, "field 'defaultImageView'");
    target.uploadStatus = (TextView) finder.findRequiredView(source, R.id.uploadStatus, "field 'uploadStatus'");
  }

  /**
   * Sets the same seven fields back to null so the target stops holding the views; a later inject
   * call binds all of them again.
   */
  public static void reset(VideoItemHView target) {
    target.time = null;
    target.videoLength = null;
    target.status = null;
    target.address = null;
    target.mark = null;
    target.defaultImageView = null;
    target.uploadStatus = null;
  }
}
