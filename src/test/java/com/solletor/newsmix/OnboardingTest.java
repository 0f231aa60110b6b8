/*
 * Builds OnboardingActivity, checks that the indicator holds three dots, then moves the pager to
 * each page in turn. On each page it checks the image is visible and the button is gone.
 */
package com.solletor.newsmix;

import static com.solletor.newsmix.AppTestSupport.freshProcess;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.solletor.newsmix.activities.OnboardingActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * OnboardingActivity: three swipeable pages with a dot per page.
 */
@RunWith(RobolectricTestRunner.class)
public class OnboardingTest {

    @Before
    public void setUp() throws Exception {
        freshProcess();
    }

    @Test
    public void swipingShowsThreePagesWithADotEach() {
        OnboardingActivity screen = Robolectric.buildActivity(OnboardingActivity.class).setup().get();
        ViewPager pager = screen.findViewById(R.id.pager);
        // One indicator child per page.
        assertEquals(3, ((ViewGroup) screen.findViewById(R.id.indicator)).getChildCount());

        for (int page = 0; page < 3; page++) {
            pager.setCurrentItem(page);
            // Runs pending main-looper work, so the pager has settled on the page before it is
            // read.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(page, pager.getCurrentItem());
            View shown = pageView(screen, page);
            assertEquals(View.VISIBLE, shown.findViewById(R.id.img).getVisibility());
            // The button is gone on every page, the last included.
            assertEquals(View.GONE, shown.findViewById(R.id.btn).getVisibility());
        }
    }

    private static View pageView(OnboardingActivity screen, int page) {
        // Finds a page by the tag FragmentPagerAdapter gives its pages. A page added under any
        // other tag would give null here.
        Fragment f = screen.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + page);
        return f.getView();
    }
}
