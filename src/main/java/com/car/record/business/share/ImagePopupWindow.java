/*
 * Decodes an image file into a full-screen popup that closes on any tap on its content.
 */
package com.car.record.business.share;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.car.record.R;

/**
 * Shows the event snapshot over the whole screen; a tap closes it.
 */
public class ImagePopupWindow {
    private Context context;
    private PopupWindow popupWindow;

    public ImagePopupWindow(Context context, String path) {
        this.context = context;
        View contentView = View.inflate(context, R.layout.image_popup, null);
        ImageView imageView = (ImageView) contentView.findViewById(R.id.imageView);
        // BitmapFactory gives null for a file it cannot read or decode, which leaves the image
        // view empty.
        imageView.setImageBitmap(BitmapFactory.decodeFile(path));
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        // Alpha 0xcc dims the screen behind the image to about 80 percent black.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0xcc000000));
        // Focusable so the popup takes key input, such as back, while open.
        popupWindow.setFocusable(true);
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
    }

    public void show() {
        // The context passed in must be an Activity; the popup is centred on its window's decor
        // view.
        popupWindow.showAtLocation(((Activity) context).getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }
}
