/*
 * Binds the recording fragment's six view fields by id and hooks the capture button's clicks to
 * the fragment; reset nulls the same six fields.
 */
package com.car.record.business.record;

import android.view.TextureView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.car.record.R;

public class BaseMediaRecordFragment$$ViewInjector
{

    public static void inject(ButterKnife.Finder finder, final BaseMediaRecordFragment target, Object source)
    {
        // mTextView holds a TextureView despite its name, and the cast fails if texture_view is
        // any other type.
        target.mTextView = (TextureView) finder.findRequiredView(source, R.id.texture_view, "field 'mTextView'");
        // The capture button is fetched once into view and used both to fill the field and to
        // attach CaptureClickListener, which forwards each click to onCaptureClick.
        View view = finder.findRequiredView(source, R.id.button_capture, "field 'captureButton' and method 'onCaptureClick'");
        target.captureButton = (Button) view;
        view.setOnClickListener(new CaptureClickListener(target));
        target.compassView = (ImageView) finder.findRequiredView(source, R.id.compassView, "field 'compassView'");
        target.timeView = (TextView) finder.findRequiredView(source, R.id.time, "field 'timeView'");
        target.freeSizeView = (TextView) finder.findRequiredView(source, R.id.freeSize, "field 'freeSizeView'");
        target.autoFocusView = (ImageView) finder.findRequiredView(source, R.id.autoFocusView, "field 'autoFocusView'");
    }

    /**
     * Call this when the views go away so the fragment keeps no references to them; it does not
     * remove the click listener from the button.
     */
    public static void reset(BaseMediaRecordFragment target)
    {
        target.mTextView = null;
        target.captureButton = null;
        target.compassView = null;
        target.timeView = null;
        target.freeSizeView = null;
        target.autoFocusView = null;
    }
}
