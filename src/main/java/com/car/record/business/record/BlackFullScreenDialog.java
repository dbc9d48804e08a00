/*
 * Shows a full-screen dialog with a black layout that, once setBlackClickListener has been called,
 * dismisses itself on tap and then runs the given action.
 */
package com.car.record.business.record;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import butterknife.ButterKnife;

import com.car.record.R;

public class BlackFullScreenDialog extends Dialog {

    public BlackFullScreenDialog(Context context) {
        this(context, 0);
    }

    public BlackFullScreenDialog(Context context, int theme) {
        // The theme argument is not passed on, so R.style.dialog_full_screen is always used; the
        // context must be an Activity for the setOwnerActivity cast.
        super(context, R.style.dialog_full_screen);
        this.setOwnerActivity((Activity) context);
        LayoutInflater inflater = this.getLayoutInflater();
        View view = inflater.inflate(R.layout.activity_black_full_screen, null);
        this.setContentView(view);
        ButterKnife.inject(this, view);
    }

    /**
     * Finds blackLayout in the content view set by the constructor, and returns this for chaining.
     */
    public BlackFullScreenDialog setBlackClickListener(final Runnable onClickAction) {
        View view = this.findViewById(R.id.blackLayout);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the action runs.
                dismiss();
                onClickAction.run();
            }
        });
        return this;
    }



}
