/*
 * A custom dialog bound to four views of common_dialog_layout. The constructor wires both buttons
 * and then clears all four texts, so every view starts hidden. The shared setText shows a view
 * only when it gets non-empty text. Listeners are read from fields at click time, so they can be
 * set before or after showing. The Builder wraps one instance that it makes when constructed.
 */
package com.car.record.support.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.car.record.R;

/**
 * The app's dialog on common_dialog_layout: a title, a message and up to two buttons (cancel on
 * the left, ok on the right). A view without text is hidden; a button click runs its listener and
 * then closes the dialog.
 */
public class CommonDialog extends Dialog {
    private final TextView titleView;
    private final TextView messageView;
    private final Button cancelButton;
    private final Button okButton;
    private DialogInterface.OnClickListener cancelListener;
    private DialogInterface.OnClickListener okListener;

    public CommonDialog(Context context) {
        super(context);
        // requestWindowFeature must come before setContentView, or the platform throws. Removing
        // the window title leaves titleView as the only title.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.common_dialog_layout);
        titleView = (TextView) findViewById(R.id.common_dialog_title_tv);
        messageView = (TextView) findViewById(R.id.common_dialog_message_tv);
        cancelButton = (Button) findViewById(R.id.common_dialog_btn_cancel);
        okButton = (Button) findViewById(R.id.common_dialog_btn_ok);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null listener is skipped, so the click only closes the dialog.
                if (cancelListener != null) {
                    cancelListener.onClick(CommonDialog.this, DialogInterface.BUTTON_NEGATIVE);
                }
                // The listener runs first, while the dialog is still showing. Either button then
                // closes the dialog, whatever the listener did.
                dismiss();
            }
        });
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (okListener != null) {
                    okListener.onClick(CommonDialog.this, DialogInterface.BUTTON_POSITIVE);
                }
                dismiss();
            }
        });
        // Clearing every text hides the title, the message and both buttons, so any part left
        // unset takes no space.
        setTitle(null);
        setMessage(null);
        setCancelText(null);
        // The ok button has no public text setter, so it is cleared through setText directly.
        setText(okButton, null);
    }

    @Override
    public void setTitle(CharSequence title) {
        setText(titleView, title);
    }

    public void setMessage(CharSequence message) {
        setText(messageView, message);
    }

    public void setCancelText(CharSequence text) {
        setText(cancelButton, text);
    }

    public void setCancelListener(DialogInterface.OnClickListener listener) {
        cancelListener = listener;
    }

    private static void setText(TextView view, CharSequence text) {
        view.setText(text);
        // GONE rather than INVISIBLE, so a hidden view gives up its space in the layout.
        view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    /**
     * Creates its dialog at once, so calls made after create() still change the created dialog.
     */
    public static class Builder {
        /**
         * The dialog is built at once in the constructor, so each Builder works on one instance.
         */
        private final CommonDialog dialog;

        public Builder(Context context) {
            dialog = new CommonDialog(context);
        }

        public Builder setMessage(CharSequence message) {
            dialog.setMessage(message);
            return this;
        }

        public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
            dialog.setCancelText(text);
            dialog.setCancelListener(listener);
            return this;
        }

        public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
            // As a nested class, the Builder writes okButton and okListener directly, because
            // CommonDialog has no setters for them.
            setText(dialog.okButton, text);
            dialog.okListener = listener;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            dialog.setCancelable(cancelable);
            return this;
        }

        /**
         * Returns the same instance on every call, so calling create twice gives one dialog, not
         * two.
         */
        public CommonDialog create() {
            return dialog;
        }
    }
}
