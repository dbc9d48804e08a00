/*
 * Shows short messages in a custom layout, posting each toast to the main thread so callers on any
 * thread can use it. Resource-id overloads resolve the text on the caller's thread and pass it to
 * the string versions, which build the toast inside the posted Runnable.
 */
package com.car.record.support.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.car.record.R;

public class ToastUtil {
    /**
     * Bound to the main looper because toasts and view inflation must happen on the UI thread.
     */
    private static Handler handler = new Handler(Looper.getMainLooper());

    public static void showToast(Context context, int resourceId) {
        // getText runs before posting, so an invalid resourceId throws on the caller's thread.
        showToast(context, context.getText(resourceId).toString());
    }
    
    public static void showToastWithDuration(Context context, int resourceId, int duration) {
        showToastWithDuration(context, context.getText(resourceId).toString(), duration);
    }
    
    public static void showToastWithGravity(Context context, int resourceId, int gravity, int xOffset, int yOffset) {
        showToastWithGravity(context, context.getText(resourceId).toString(), gravity, xOffset, yOffset);
    }
    
    public static void showToastWithDuration(Context context, String text, int duration) {
        handler.post(new Runnable() {
            public void run() {
                // makeText supplies the duration; the text shown comes from the inflated toast
                // layout, which replaces the default view.
                Toast toast = Toast.makeText(context, text, duration);
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View toastLayout = inflater.inflate(R.layout.toast, null);
                ((TextView) toastLayout.findViewById(R.id.text)).setText(text);
                toast.setView(toastLayout);
                toast.show();
            }
        });
    }
    
    public static void showToast(Context context, String text) {
        showToastWithDuration(context, text, Toast.LENGTH_SHORT);
    }
    
    public static void showToastWithGravity(Context context, String text, int gravity, int xOffset, int yOffset) {
        handler.post(new Runnable() {
            public void run() {
                // Always LENGTH_SHORT; gravity and offsets place it on screen.
                Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View toastLayout = inflater.inflate(R.layout.toast, null);
                ((TextView) toastLayout.findViewById(R.id.text)).setText(text);
                toast.setView(toastLayout);
                toast.setGravity(gravity, xOffset, yOffset);
                toast.show();
            }
        });
    }
}
