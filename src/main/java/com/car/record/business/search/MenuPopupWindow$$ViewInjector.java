/*
 * Wires the mineVideo, newVideo and hotVideo views in the popup layout to
 * MenuPopupWindow.onMenuItemClick, each with its own click listener that passes the clicked view
 * through. reset does nothing because no fields are bound, only listeners.
 */
package com.car.record.business.search;

import android.view.View;

import butterknife.ButterKnife;

import com.car.record.R;

public class  MenuPopupWindow$$ViewInjector  {
    public static void inject(ButterKnife.Finder finder,final com.car.record.business.search.MenuPopupWindow target,Object source) {
        // One local is reused for each lookup; findRequiredView reports a missing id using the
        // method description given.
        View view;
        view = finder.findRequiredView(source, R.id.mineVideo, "method 'onMenuItemClick'");
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                target.onMenuItemClick(v);
            }
        });
        view = finder.findRequiredView(source, R.id.newVideo, "method 'onMenuItemClick'");
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                target.onMenuItemClick(v);
            }
        });
        view = finder.findRequiredView(source, R.id.hotVideo, "method 'onMenuItemClick'");
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                target.onMenuItemClick(v);
            }
        });
    }

    public static void reset(com.car.record.business.search.MenuPopupWindow target) {}
}
