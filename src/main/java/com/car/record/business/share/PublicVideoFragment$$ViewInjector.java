/*
 * Binds the video-sharing fragment's views to its fields and wires their click handlers, then
 * clears the fields again. inject looks up each id through the Finder and casts the view to the
 * field's type. For the three group headers and the plate image, it also sets a listener that
 * forwards the click to the fragment. reset nulls each field that inject set. Call inject once the
 * layout exists and reset when it goes away, so the fragment keeps no stale views.
 */
package com.car.record.business.share;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.car.record.R;

public class PublicVideoFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.car.record.business.share.PublicVideoFragment target, Object source) {
    View view;
    // Every lookup is required: ButterKnife fails with this description, which names the field and
    // method, when the id is missing from the layout.
    view = finder.findRequiredView(source, R.id.tuchao, "field 'tuchaoView' and method 'onTagClick'");
    target.tuchaoView = (ViewGroup) view;
    // All three group headers share one handler, and onTagClick tells them apart by view id.
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(View p0) {
          target.onTagClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.jubao, "field 'jubaoView' and method 'onTagClick'");
    target.jubaoView = (ViewGroup) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(View p0) {
          target.onTagClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.xiangchang, "field 'xiangchangView' and method 'onTagClick'");
    target.xiangchangView = (ViewGroup) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(View p0) {
          target.onTagClick(p0);
        }
      });
    // These views are bound to fields only and get no listener.
    view = finder.findRequiredView(source, R.id.tagLayout, "field 'tagLayout'");
    target.tagLayout = (TableLayout) view;
    view = finder.findRequiredView(source, R.id.carNumber, "field 'carNumber'");
    target.carNumber = (EditText) view;
    view = finder.findRequiredView(source, R.id.carType, "field 'carType'");
    target.carType = (EditText) view;
    view = finder.findRequiredView(source, R.id.title, "field 'title'");
    target.title = (EditText) view;
    view = finder.findRequiredView(source, R.id.slideView, "field 'slideView'");
    target.slideView = (ImageView) view;
    view = finder.findRequiredView(source, R.id.mSelectedTagView, "field 'mSelectedTagView'");
    target.mSelectedTagView = (TextView) view;
    // The plate snapshot is bound and clickable, and its click opens the image popup with the path
    // stored in the view's tag.
    view = finder.findRequiredView(source, R.id.carNumberImage, "field 'carNumberImage' and method 'showImagePopup'");
    target.carNumberImage = (ImageView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(View p0) {
          target.showImagePopup(p0);
        }
      });
  }

  /**
   * Only the field references are cleared; the listeners set in inject stay on the views.
   */
  public static void reset(com.car.record.business.share.PublicVideoFragment target) {
    target.tuchaoView = null;
    target.jubaoView = null;
    target.xiangchangView = null;
    target.tagLayout = null;
    target.carNumber = null;
    target.carType = null;
    target.title = null;
    target.slideView = null;
    target.mSelectedTagView = null;
    target.carNumberImage = null;
  }
}
