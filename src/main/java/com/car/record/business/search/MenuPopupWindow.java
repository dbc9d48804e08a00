/*
 * Drop-down menu of three radio buttons shown in a PopupWindow. The constructor inflates the
 * layout, makes the window focusable and dismissable by outside touches, and injects the click
 * handlers. A click checks the chosen button, closes the window and forwards the view to the
 * listener given at construction.
 */
package com.car.record.business.search;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.car.record.R;

public class MenuPopupWindow {

    private View         contentView;
    private PopupWindow  popupWindow;
    private Context      context;
    private OnClickListener clickListener;

    @OnClick({R.id.mineVideo, R.id.newVideo, R.id.hotVideo})
    void onMenuItemClick(View v) {
        RadioButton b = (RadioButton) v;
        b.setChecked(true);
        dismiss();
        clickListener.onClick(v);
    }

    public MenuPopupWindow(Context context, OnClickListener listener) {
        this.clickListener = listener;
        this.context = context;
        contentView = View.inflate(this.context, R.layout.search_menu_popup_layout, null);
        popupWindow = new PopupWindow(contentView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        Drawable background = this.context.getResources().getDrawable(R.drawable.bg_tanchuceng);
        popupWindow.setBackgroundDrawable(background);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);
        ButterKnife.inject(this, contentView);

    }

    /**
     * Screen position of the popup, computed on the first showAt and reused afterwards, even if a
     * different anchor is passed.
     */
    private int[] location = null;

    public void showAt(View view) {

        if (location == null) {
            location = new int[2];
            view.getLocationOnScreen(location);
            location[1] += view.getMeasuredHeight();
            // Places the popup below the anchor and 300 pixels left of its centre: an anchor at
            // x=100 with width 200 gives x=100+100-300=-100.
            location[0] = location[0] + view.getMeasuredWidth() / 2 - 300;
        }

        popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, location[0], location[1]);
    }

    public void dismiss() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }


}
