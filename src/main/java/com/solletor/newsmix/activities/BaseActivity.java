/*
 * Gives every screen time-on-screen tracking. onResume records the time, and onPause sends the
 * whole seconds since then as an event, but only when getScreenName is non-empty. The GA event is
 * sent only when getGACategory is non-null. Subclasses that override onResume or onPause must call
 * super to keep this running.
 */
package com.solletor.newsmix.activities;

import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import com.solletor.newsmix.mixpanel.AnalyticsManager;

public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Holds 0 until the first onResume, and goes back to 0 after each reported span.
     */
    private long time = 0;

    @Override
    protected void onResume() {
        super.onResume();
        time = System.currentTimeMillis();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (!TextUtils.isEmpty(getScreenName())) {
            long seconds = (System.currentTimeMillis() - time) / 1000;
            // For example, seconds = 125 gives "2.5", meaning 2 minutes and 5 seconds.
            AnalyticsManager.getInstance(this).trackMixPanel("Time Spent On Screen", "Time_Spent_Seconds", seconds, "Time_Spent_Mins", seconds / 60 + "." + seconds % 60, "Screen", getScreenName());

            String category = getGACategory();
            if (category != null) {
                AnalyticsManager.getInstance(this).track(category, getGAAction(), getGALabel(), Long.valueOf(seconds));
            }

            // The timer is cleared only when a span was reported; the next onResume sets it again.
            time = 0;
        }
    }

    protected abstract String getScreenName();

    protected abstract String getGACategory();

    protected abstract String getGAAction();

    protected abstract String getGALabel();
}
