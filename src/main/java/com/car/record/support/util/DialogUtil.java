/*
 * Builds the app's dialogs in three forms: the custom CommonDialog through its Builder, a platform
 * AlertDialog.Builder with the same left-cancel and right-ok layout, and an indeterminate
 * ProgressDialog. None of them is shown here, so the caller calls show() on the result.
 */
package com.car.record.support.util;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.car.record.support.widget.CommonDialog;

public class DialogUtil {

    /**
     * The app's own dialog (common_dialog_layout). Left is the cancel button, right the ok
     * button; a button without text is not shown.
     */
    public static CommonDialog createDialog(Context context, String title, String message,
                                            String leftText, DialogInterface.OnClickListener leftListener,
                                            String rightText, DialogInterface.OnClickListener rightListener) {
        CommonDialog.Builder builder = new CommonDialog.Builder(context);
        builder.setMessage(message);
        // Left text and listener go to the negative button and right ones to the positive button.
        // In CommonDialog a null or empty text hides that button.
        builder.setNegativeButton(leftText, leftListener);
        builder.setPositiveButton(rightText, rightListener);
        CommonDialog dialog = builder.create();
        // The title is set on the created dialog because the Builder has no title setter. The
        // overridden setTitle hides the title view when the text is empty.
        dialog.setTitle(title);
        return dialog;
    }

    /**
     * The same dialog in the platform style, ready to show().
     */
    public static AlertDialog.Builder buildDialog(Context context, String title, String message,
                                                  String leftText, DialogInterface.OnClickListener leftListener,
                                                  String rightText, DialogInterface.OnClickListener rightListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setMessage(message);
        // A title made only of spaces is dropped here as well, because StringEx.isEmpty trims the
        // text first.
        if (!StringEx.isEmpty(title)) {
            builder.setTitle(title);
        }
        // Only a null text leaves the button out. A null listener still adds the button, and a
        // click on it just closes the dialog.
        if (leftText != null) {
            builder.setNegativeButton(leftText, leftListener);
        }
        if (rightText != null) {
            builder.setPositiveButton(rightText, rightListener);
        }
        return builder;
    }

    public static ProgressDialog createProgressDialog(Context context, String title, String message,
                                                      DialogInterface.OnCancelListener cancelListener) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setTitle(title);
        dialog.setMessage(message);
        // Indeterminate mode shows a spinner with no progress value to update. cancelListener runs
        // when the dialog is cancelled, not when it is dismissed.
        dialog.setIndeterminate(true);
        dialog.setOnCancelListener(cancelListener);
        return dialog;
    }
}
