/*
 * Binds the three console buttons in a ConsoleActivity layout to that activity's fields, and
 * routes each button's click to one of its methods. Calling reset later clears those field
 * references again.
 */
package com.car.record;

import android.view.View;
import android.widget.Button;

import butterknife.ButterKnife;

public class ConsoleActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.car.record.ConsoleActivity target, Object source) {
    View view;
    // The description string names the field and the method; the ButterKnife finder uses it in its
    // error message when the view is absent.
    view = finder.findRequiredView(source, R.id.btnChannel, "field 'showChannel' and method 'showChannelDialog'");
    target.showChannel = (Button) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          View v
        ) {
          target.showChannelDialog();
        }
      });
    view = finder.findRequiredView(source, R.id.btnErrorLog, "field 'showLog' and method 'showCrashLogs'");
    target.showLog = (Button) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          View v
        ) {
          target.showCrashLogs();
        }
      });
    view = finder.findRequiredView(source, R.id.gravity, "field 'gravitySensor' and method 'showDevLogs'");
    target.gravitySensor = (Button) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(
          View v
        ) {
          target.showDevLogs();
        }
      });
  }

  /**
   * Only the field references are nulled; the click listeners set in inject stay on the views.
   */
  public static void reset(com.car.record.ConsoleActivity target) {
    target.showChannel = null;
    target.showLog = null;
    target.gravitySensor = null;
  }
}
