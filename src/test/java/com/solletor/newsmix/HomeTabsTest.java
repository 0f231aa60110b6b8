/*
 * Checks Home's surroundings rather than its feed. Each test starts from a fresh process and a
 * registered user with `cat_selected` set, then builds its own HomeActivity. The tests cover tab
 * order and both drawers, opened with `settle`. One test starts Home while the server is
 * unreachable, using `serverGone` and restoring the proxy port after the failure. Another checks
 * that each toolbar and contact button starts the expected activity or intent.
 */
package com.solletor.newsmix;

import static com.solletor.newsmix.AppTestSupport.callsEnd;
import static com.solletor.newsmix.AppTestSupport.freshProcess;
import static com.solletor.newsmix.AppTestSupport.registeredUser;
import static com.solletor.newsmix.AppTestSupport.settle;
import static com.solletor.newsmix.AppTestSupport.waitFor;
import static com.solletor.newsmix.CategorySelectionTest.api;
import static com.solletor.newsmix.CategorySelectionTest.serverGone;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;

import com.solletor.newsmix.activities.FavoritesActivity;
import com.solletor.newsmix.activities.HomeActivity;
import com.solletor.newsmix.activities.SearchResultActivity;
import com.solletor.newsmix.fragments.FavouriteFragment;
import com.solletor.newsmix.utils.TelenorPrefrences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Home's shell: the tabs, both drawers, the toolbar buttons and the contact links.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTabsTest {

    @Before
    public void setUp() throws Exception {
        freshProcess();
        registeredUser();
        TelenorPrefrences.create(RuntimeEnvironment.getApplication()).saveAttribute("cat_selected", true);
    }

    @Test
    public void tabsFollowTheSelectionAndBothDrawersOpen() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        TabLayout tabs = home.findViewById(R.id.home_tablayout);
        // Tabs arrive asynchronously after the categories load.
        waitFor(() -> tabs.getTabCount() == 12);
        // A new user has nothing selected, so Home selects Pakistan and Urdu; selected ones lead.
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            titles.add(tabs.getTabAt(i).getText().toString());
        }
        // Home comes first, then the selected categories, then the rest.
        assertEquals(Arrays.asList("Home", "Pakistan", "Urdu", "Technology", "Cricket", "Business", "World",
                "Trending", "Fashion", "Entertainment", "Health", "Food"), titles);

        DrawerLayout drawer = home.findViewById(R.id.drawer_layout_home);
        // The burger button opens the left drawer. `settle` is given the drawer, the side and the
        // state to reach.
        home.findViewById(R.id.burger).performClick();
        settle(drawer, Gravity.LEFT, true);
        // 11 categories, the 12 tabs without Home.
        assertEquals(11, ((RecyclerView) home.findViewById(R.id.categories_recyclerview)).getAdapter().getItemCount());

        // Back closes the left drawer before the right one is opened.
        home.onBackPressed();
        settle(drawer, Gravity.LEFT, false);
        home.findViewById(R.id.imgbtn_publisher).performClick();
        settle(drawer, Gravity.RIGHT, true);
        RecyclerView publishers = home.findViewById(R.id.publishers_recyclerview);
        // The publisher adapter is set only once publishers have loaded.
        waitFor(() -> publishers.getAdapter() != null);
        assertEquals(7, publishers.getAdapter().getItemCount());
    }

    /**
     * The server was out of reach as Home started: no tabs, yet the publisher drawer loads on
     * opening and its switch saves.
     */
    @Test
    public void publisherSwitchWorksWhenTheTabsCouldNotLoad() throws Exception {
        // `serverGone` returns the previous `https.proxyPort` value. The `finally` restores it, so
        // the later drawer load and save reach the server even if the wait fails.
        String port = serverGone();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        try {
            // The no-data view shown and the publisher indicator gone together mark the failed
            // start as finished.
            waitFor(() -> home.findViewById(R.id.ll_no_data_found).getVisibility() == View.VISIBLE
                    && home.findViewById(R.id.pub_loading_indicator).getVisibility() == View.GONE);
        } finally {
            System.setProperty("https.proxyPort", port);
        }
        home.findViewById(R.id.imgbtn_publisher).performClick();
        settle(home.findViewById(R.id.drawer_layout_home), Gravity.RIGHT, true);
        RecyclerView publishers = home.findViewById(R.id.publishers_recyclerview);
        waitFor(() -> publishers.findViewHolderForAdapterPosition(0) != null);

        // Row 0's switch is the first publisher's, the one read back from the server below.
        publishers.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.pub_selected).performClick();
        // Waits for the save call to finish before the server is queried.
        callsEnd();
        String user = TelenorPrefrences.create(home).getStringAttribute("user_id");
        assertFalse(api().getPublishers(user).execute().body().getPublishers().get(0).isSelected());
        // Saving the switch does not load the tabs; they stay at 0.
        assertEquals(0, ((TabLayout) home.findViewById(R.id.home_tablayout)).getTabCount());
    }

    @Test
    public void toolbarAndContactLinksStartTheirScreens() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();

        home.findViewById(R.id.imgbtn_search).performClick();
        // The search button starts SearchResultActivity.
        assertEquals(SearchResultActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        home.findViewById(R.id.imgbtn_bookmark).performClick();
        Intent bookmark = shadowOf(home).getNextStartedActivity();
        // The favourites screen is built from the exact intent Home sent, to check that it hosts
        // FavouriteFragment.
        FavoritesActivity favorites = Robolectric.buildActivity(FavoritesActivity.class, bookmark).setup().get();
        assertTrue(favorites.getSupportFragmentManager().findFragmentById(R.id.container_favorites) instanceof FavouriteFragment);

        home.findViewById(R.id.fb).performClick();
        assertEquals("https://www.messenger.com/t/portal.example", shadowOf(home).getNextStartedActivity().getDataString());
        home.findViewById(R.id.whatsapp).performClick();
        assertEquals("https://api.whatsapp.com/send?phone=15550100000", shadowOf(home).getNextStartedActivity().getDataString());
        home.findViewById(R.id.email).performClick();
        // The email button starts an intent that wraps the real one in `EXTRA_INTENT`; that inner
        // intent is an ACTION_SEND with address and subject.
        Intent mail = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("feedback@portal.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Feedback", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }
}
