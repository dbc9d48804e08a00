/*
 * Click listener that the view injector puts on the capture button; each click calls the
 * fragment's onCaptureClick with the clicked view.
 */
package com.car.record.business.record;

import android.view.View;

final class CaptureClickListener implements View.OnClickListener {
  final BaseMediaRecordFragment fragment;

  CaptureClickListener(BaseMediaRecordFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onClick(View view) {
    fragment.onCaptureClick(view);
  }
}
