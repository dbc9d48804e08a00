/*
 * Opens one page by class name inside a single-frame activity; start packs the page class name
 * into the intent beside the caller's arguments, and onCreate starts that page with all extras as
 * its arguments.
 */
package com.car.record.business.share;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.car.record.R;
import com.car.record.framework.BaseActivity;
import com.car.record.framework.BaseFragment;

/**
 * Shows one page in content_frame, with the extras as its arguments: the publish page
 * (PublicVideoFragment) and About.
 */
public class HostActivity extends BaseActivity {
    private static final String FRAGMENT_KEY = "host_fragment";

    public static void start(Context context, Class<? extends BaseFragment> clazz, Bundle args) {
        Intent intent = new Intent(context, HostActivity.class);
        intent.putExtras(args);
        // Added after the arguments, so an argument under the same key cannot replace the page
        // name.
        intent.putExtra(FRAGMENT_KEY, clazz.getName());
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        initLayout(savedInstanceState, R.layout.content_frame);
        // On recreation the page is not started again here.
        if (savedInstanceState == null) {
            startFragmentByName(getIntent().getStringExtra(FRAGMENT_KEY), getIntent().getExtras());
        }
    }

    @Override
    public void initViews() {
    }

    @Override
    public void initData() {
    }
}
