/*
 * Hosts the Umeng feedback screen in a single content frame. onCreate sets the layout, then either
 * adds a FeedbackFragment for the default conversation or, after a restore, finds the one already
 * there. A new intent asks that fragment to refresh. The home button closes the activity, and the
 * soft keyboard is hidden when the activity stops.
 */
package com.car.record.business.about;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import com.car.record.R;
import com.car.record.framework.BaseActivity;
import com.car.record.support.util.ViewUtil;
import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.fragment.FeedbackFragment;

public class FeedbackActivity extends BaseActivity {
    /**
     * Assigned on both branches of onCreate; onNewIntent depends on it being set by then.
     */
    private FeedbackFragment feedbackFragment;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.initLayout(savedInstanceState,R.layout.content_frame);
        // Only on first creation; when restored from a saved state the fragment manager already
        // holds the fragment, so it is looked up instead of added a second time.
        if (savedInstanceState == null) {
            feedbackFragment = FeedbackFragment.newInstance(
                    new FeedbackAgent(this).getDefaultConversation().getId());
            getSupportFragmentManager().beginTransaction().add(R.id.content_frame,
                            feedbackFragment)
                    .commit();
        } else {
            feedbackFragment = (FeedbackFragment) getSupportFragmentManager().findFragmentById(R.id.content_frame);
        }
    }

    @Override protected void onNewIntent(Intent intent) {
        feedbackFragment.refresh();
    }

    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                // Home or up closes this screen directly instead of navigating to a parent
                // activity.
                this.finish();
                return true;
            default:
                return super.onOptionsItemSelected(menuItem);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Hides the keyboard tied to whichever view holds focus as the screen leaves view.
        ViewUtil.hideSoftInput(getCurrentFocus());
    }

    @Override
    public void initViews() {
        this.setTitle(R.string.umeng_fb_title);
    }

    @Override
    public void initData() {

    }
}
