/*
 * Shows the about screen: it inflates the about layout through the base fragment, titles it with
 * the app name and hides the host activity's action layout, and it loads no data.
 */
package com.car.record.business.about;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.car.record.R;
import com.car.record.framework.BaseActivity;
import com.car.record.framework.BaseFragment;

public class AboutFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup collection, Bundle bundle) {
        return super.createView(inflater,collection,bundle,R.layout.about);
    }

    @Override
    public void initViews() {
        // The cast below requires the host to be a BaseActivity; any other host throws
        // ClassCastException.
        this.setTitleText("关于"+getResources().getString(R.string.app_name));
        ((BaseActivity)this.getActivity()).hideActionLayout();
    }

    @Override
    public void initData() {

    }
}
