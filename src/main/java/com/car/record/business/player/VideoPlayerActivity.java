/*
 * Hosts VideoPlayerFragment in the content_frame layout, handing the launching Intent's extras,
 * such as the video path key, straight over as fragment arguments.
 */
package com.car.record.business.player;

import android.os.Bundle;

import com.car.record.R;
import com.car.record.framework.BaseActivity;

public class VideoPlayerActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.initLayout(savedInstanceState, R.layout.content_frame);
        startFragmentWithArgs(VideoPlayerFragment.class, getIntent().getExtras());
    }

    @Override
    public void initViews() {

    }

    @Override
    public void initData() {

    }
}
