/*
 * Measures how long a fragment is on screen and reports it in seconds to analytics. ViewPager
 * visibility through setMenuVisibility, together with onResume and onPause, starts and stops the
 * timer. Subclasses supply the screen name and the analytics labels.
 */
package com.solletor.newsmix.fragments;

import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.solletor.newsmix.mixpanel.AnalyticsManager;

public abstract class BaseFragment extends Fragment {

    /**
     * Start time in milliseconds; 0 means no timing is running.
     */
    private long time = 0;
    protected boolean mIsVisibleInPager = false;

    @Override
    public void onPause() {
        super.onPause();
        // Reports only when the page is visible in the pager and a timer is running.
        if (mIsVisibleInPager && time != 0) {
            recordTimeSpent();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Does not restart a running timer, so an earlier start from setMenuVisibility keeps its
        // time.
        if (time == 0)
            startTime();
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        // Pager adapters call this with true when the page becomes current and false when it
        // leaves.
        mIsVisibleInPager = menuVisible;
        if (mIsVisibleInPager)
            startTime();
        else
            recordTimeSpent();
    }

    protected void recordTimeSpent() {
        // Nothing is reported or reset without a running timer and a non-empty screen name.
        if (time != 0 && !TextUtils.isEmpty(getScreenName())) {
            long duration = System.currentTimeMillis() - time;
            duration = duration / 1000;

            // The minutes text joins whole minutes and leftover seconds without padding: 125
            // seconds gives "2.5".
            AnalyticsManager.getInstance(getActivity()).trackMixPanel("Time Spent On Screen",
                    "Time_Spent_Seconds", duration,
                    "Time_Spent_Mins", Long.toString(duration / 60) + "." +
                            Long.toString(duration % 60),
                    "Screen", getScreenName());

            String category = getGACategory();
            // The second analytics event is sent only when the subclass gives a category.
            if (category != null)
                AnalyticsManager.getInstance(getActivity())
                        .track(category, getGAAction(), getGALabel(), duration);
            // Reset so a later pause or hide does not report the same span again.
            time = 0;
        }
    }

    public void startTime() {
        time = System.currentTimeMillis();
    }

    protected abstract String getScreenName();

    protected abstract String getGACategory();

    protected abstract String getGAAction();

    protected abstract String getGALabel();
}
