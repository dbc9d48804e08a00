/*
 * Inflates common_empty_view into itself and switches between a spinner and a notice block. The
 * constructor reads the styled attributes, fills in the image and both texts, and starts in either
 * the loading state or the notice state. After that, callers toggle the two parts separately,
 * while show and hide change the visibility of the whole view. Hiding the spinner does not bring
 * back the notice; showEmpty does both.
 */
package com.car.record.support.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.car.record.R;

/**
 * Stands over an empty list: a loading spinner, or a notice of an image, a message and a sub
 * message (layout common_empty_view). Attributes: topText, bottomText, emptyNoticeBg (the image)
 * and showProgressBar (start in the loading state).
 */
public class CommonEmptyView extends FrameLayout {
    private final ProgressBar loadingView;
    private final View noticeView;
    private final TextView messageView;
    private final TextView subMessageView;

    public CommonEmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Passing true attaches the inflated views as children of this FrameLayout, so the
        // findViewById calls below find them.
        LayoutInflater.from(context).inflate(R.layout.common_empty_view, this, true);
        loadingView = (ProgressBar) findViewById(R.id.common_empty_view_loading_pb);
        noticeView = findViewById(R.id.common_empty_view_noticeview);
        ImageView imageView = (ImageView) findViewById(R.id.common_empty_view_imageview);
        messageView = (TextView) findViewById(R.id.common_empty_view_top_tv);
        subMessageView = (TextView) findViewById(R.id.common_empty_view_bottom_tv);

        // The TypedArray has to be recycled after the last read. loading is therefore copied to a
        // local before recycle, and the branch after it uses only that local.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CommonEmptyView);
        setMessage(a.getString(R.styleable.CommonEmptyView_topText));
        setSubMessage(a.getString(R.styleable.CommonEmptyView_bottomText));
        Drawable image = a.getDrawable(R.styleable.CommonEmptyView_emptyNoticeBg);
        imageView.setImageDrawable(image);
        // Without emptyNoticeBg the image is GONE, and the notice shows only its texts.
        imageView.setVisibility(image == null ? View.GONE : View.VISIBLE);
        boolean loading = a.getBoolean(R.styleable.CommonEmptyView_showProgressBar, false);
        a.recycle();
        // With showProgressBar set, only the spinner shows. The default (false) shows only the
        // notice.
        if (loading) {
            showLoading();
            hideMessage();
        } else {
            hideLoading();
            showMessage();
        }
    }

    public void show() {
        setVisibility(View.VISIBLE);
    }

    public void hide() {
        setVisibility(View.GONE);
    }

    /**
     * This touches only the spinner. If the notice should go away too, the caller must also call
     * hideMessage.
     */
    public void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
    }

    public void hideLoading() {
        loadingView.setVisibility(View.GONE);
    }

    public void showMessage() {
        noticeView.setVisibility(View.VISIBLE);
    }

    public void hideMessage() {
        noticeView.setVisibility(View.GONE);
    }

    /**
     * Nothing to show: the spinner goes and the notice shows.
     */
    public void showEmpty() {
        hideLoading();
        showMessage();
    }

    public void setMessage(String message) {
        setText(messageView, message);
    }

    public void setSubMessage(String message) {
        setText(subMessageView, message);
    }

    /**
     * A null or empty text hides its line, so a notice with no sub message takes up a single line.
     */
    private static void setText(TextView view, String text) {
        view.setText(text);
        view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }
}
