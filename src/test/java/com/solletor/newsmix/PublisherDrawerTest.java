/*
 * Checks the right-hand publisher drawer against the test server. `setUp` registers a user, builds
 * Home, opens the drawer and waits until row 2 is laid out. One test switches the first publisher
 * off and checks that Home's top article changes, that the server stored the choice, and that
 * rebinding a row sends no call. The other opens a publisher row and follows its intent into
 * FilterArticleActivity, which must load articles.
 */
package com.solletor.newsmix;

import static com.solletor.newsmix.AppTestSupport.freshProcess;
import static com.solletor.newsmix.AppTestSupport.pendingCalls;
import static com.solletor.newsmix.AppTestSupport.registeredUser;
import static com.solletor.newsmix.AppTestSupport.settle;
import static com.solletor.newsmix.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.widget.TextView;

import com.solletor.newsmix.activities.FilterArticleActivity;
import com.solletor.newsmix.activities.HomeActivity;
import com.solletor.newsmix.customadapters.PublishersAdapter;
import com.solletor.newsmix.datamodals.PublisherModal;
import com.solletor.newsmix.fragments.HomeFragment;
import com.solletor.newsmix.retrofitrestclient.ApiClient;
import com.solletor.newsmix.retrofitrestclient.ApiInterface;
import com.solletor.newsmix.utils.TelenorPrefrences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.UncheckedIOException;

/**
 * The publisher drawer: a switch saves the choice and reloads Home, a row opens the publisher's
 * feed.
 */
@RunWith(RobolectricTestRunner.class)
public class PublisherDrawerTest {

    /**
     * Id used for direct reads of the server's publisher list.
     */
    private String user;
    private HomeActivity home;
    /**
     * The drawer's list; its rows exist only after the drawer opens and publishers load.
     */
    private RecyclerView drawerList;

    @Before
    public void setUp() throws Exception {
        freshProcess();
        user = registeredUser();
        TelenorPrefrences.create(RuntimeEnvironment.getApplication()).saveAttribute("cat_selected", true);
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        drawerList = home.findViewById(R.id.publishers_recyclerview);
        DrawerLayout drawer = home.findViewById(R.id.drawer_layout_home);
        home.findViewById(R.id.imgbtn_publisher).performClick();
        settle(drawer, Gravity.RIGHT, true);
        // Row 2 laid out means at least three publisher rows are on screen.
        waitFor(() -> drawerList.findViewHolderForAdapterPosition(2) != null);
    }

    @Test
    public void switchingAPublisherOffSavesItAndReloadsHome() {
        // Waits for Home's first row before switching, so the change below is caused by the
        // switch.
        waitFor(() -> "Karachi gets new rapid bus line".equals(homeTopTitle()));

        // Position 0 holds publisher id 1, checked off on the server below.
        drawerList.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.pub_selected).performClick();

        // Home's newest Pakistan article was Daily Ledger's; the next one now leads.
        waitFor(() -> "Lahore hosts national book fair".equals(homeTopTitle()));
        // Only publisher 1 was switched off; publisher 2 stays on.
        assertEquals(false, serverPublisher(1).isSelected());
        assertEquals(true, serverPublisher(2).isSelected());

        // A row rebound, as scrolling does, from Daily Ledger (off) to Metro Times (on) sends nothing.
        PublishersAdapter adapter = (PublishersAdapter) drawerList.getAdapter();
        // A fresh holder of view type 0, not attached to the list.
        PublishersAdapter.PublisherViewHolder row = adapter.createViewHolder(drawerList, 0);
        adapter.bindViewHolder(row, 0);
        // Lets any calls the first bind caused finish, so the count starts at 0.
        waitFor(() -> pendingCalls() == 0);
        // Rebinding from an off publisher to an on one changes the switch but must not send a
        // save.
        adapter.bindViewHolder(row, 1);
        assertEquals(0, pendingCalls());
    }

    @Test
    public void aRowOpensThePublishersFeed() {
        // Row 2 is publisher id 3; its intent carries the name, id and image link.
        drawerList.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.root).performClick();

        Intent feed = shadowOf(home).getNextStartedActivity();
        assertEquals(FilterArticleActivity.class.getName(), feed.getComponent().getClassName());
        assertEquals("Karachi Courier", feed.getStringExtra("title"));
        assertEquals(3, feed.getIntExtra("pubId", 0));
        assertEquals(serverPublisher(3).getImage(), feed.getStringExtra("link"));
        // The filter screen is built from Home's intent and must show at least one article.
        FilterArticleActivity filter = Robolectric.buildActivity(FilterArticleActivity.class, feed).setup().get();
        RecyclerView list = filter.findViewById(R.id.recyclerview_filteractivity);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
    }

    private String homeTopTitle() {
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof HomeFragment && ((HomeFragment) f).getCatid() == -1) {
                // Reads the holder the list has laid out at position 0, so this returns null until
                // that row is on screen.
                RecyclerView.ViewHolder top = ((HomeFragment) f).recyclerView.findViewHolderForAdapterPosition(0);
                return top == null ? null : ((TextView) top.itemView.findViewById(R.id.tv_home_title)).getText().toString();
            }
        }
        return null;
    }

    /**
     * Fetches the list synchronously and picks the id. `get()` throws if the id is missing, and an
     * IOException is rethrown unchecked.
     */
    private PublisherModal.Publisher serverPublisher(int id) {
        try {
            return ApiClient.getClient().create(ApiInterface.class).getPublishers(user).execute().body().getPublishers()
                    .stream().filter(p -> p.getPubId() == id).findFirst().get();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
