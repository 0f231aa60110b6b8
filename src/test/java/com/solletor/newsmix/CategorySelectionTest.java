/*
 * Robolectric tests for the category selection screen, run against the test server with a freshly
 * registered user; they tap tiles, press Done and read the user's categories back from the server.
 * The static helpers are shared with CategoryManagerTest. serverGone sends traffic to a port where
 * nothing listens and returns the old setting for the caller to restore, and api builds the
 * Retrofit interface. selectedOnServer checks every category's bell against its selection before
 * collecting the selected ids.
 */
package com.solletor.newsmix;

import static com.solletor.newsmix.AppTestSupport.freshProcess;
import static com.solletor.newsmix.AppTestSupport.registeredUser;
import static com.solletor.newsmix.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.solletor.newsmix.activities.CategorySelectionActivity;
import com.solletor.newsmix.activities.HomeActivity;
import com.solletor.newsmix.datamodals.CategoryModal;
import com.solletor.newsmix.retrofitrestclient.ApiClient;
import com.solletor.newsmix.retrofitrestclient.ApiInterface;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;

import okhttp3.OkHttpClient;
import java.util.Set;
import java.util.TreeSet;

/**
 * The category selection screen (started after data collection): the user's categories, tile
 * toggles, Done saving to the server and opening Home.
 */
@RunWith(RobolectricTestRunner.class)
public class CategorySelectionTest {

    private String userId;

    @Before
    public void setUp() throws Exception {
        freshProcess();
        userId = registeredUser();
    }

    @Test
    public void doneSavesTheToggledCategoriesAndOpensHome() throws Exception {
        CategorySelectionActivity screen = Robolectric.buildActivity(CategorySelectionActivity.class).setup().get();
        RecyclerView grid = screen.findViewById(R.id.recyclerview_category);
        // The grid fills after the categories load, and tiles can be found only among laid-out
        // children.
        waitFor(() -> grid.getChildCount() > 0);

        tile(grid, "Cricket").performClick();
        tile(grid, "Business").performClick();
        // Cricket is tapped twice and ends up off, so only Business, id 20, is selected when Done
        // is pressed.
        tile(grid, "Cricket").performClick();
        screen.findViewById(R.id.img_catselection_done).performClick();

        waitFor(screen::isFinishing);
        assertEquals(HomeActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // The set is compared whole, so any extra selected category fails the test.
        assertEquals(Set.of(20), selectedOnServer(userId));
    }

    @Test
    public void allSelectedStartsClearedAndDoneSavesNone() throws Exception {
        // The server first stores all eleven ids as selected, so the screen opens with everything
        // chosen.
        api().saveCategories(userId, "[\"18\",\"19\",\"20\",\"21\",\"22\",\"42\",\"43\",\"44\",\"45\",\"46\",\"47\"]").execute();
        CategorySelectionActivity screen = Robolectric.buildActivity(CategorySelectionActivity.class).setup().get();
        RecyclerView grid = screen.findViewById(R.id.recyclerview_category);
        waitFor(() -> grid.getChildCount() > 0);

        // With all eleven selected, the tiles start cleared, so Technology's add button is not in
        // the selected state.
        assertFalse(tile(grid, "Technology").findViewById(R.id.imgbtn_category_add).isSelected());
        screen.findViewById(R.id.img_catselection_done).performClick();

        waitFor(screen::isFinishing);
        // Done with nothing toggled saves no selected category.
        assertEquals(Set.of(), selectedOnServer(userId));
    }

    @Test
    public void failedLoadAndOfflineDoneOnlyToast() throws Exception {
        String port = serverGone();
        CategorySelectionActivity screen;
        try {
            screen = Robolectric.buildActivity(CategorySelectionActivity.class).setup().get();
            // The failed load ends in this toast; the port is restored in finally even when the
            // wait fails.
            waitFor(() -> ShadowToast.showedToast("Please check your internet connection"));
        } finally {
            System.setProperty("https.proxyPort", port);
        }
        // The pull-to-refresh spinner is stopped after the failed load.
        assertFalse(((SwipeRefreshLayout) screen.findViewById(R.id.swiperefresh_category)).isRefreshing());

        // Offline when Done is pressed, the screen only shows a toast and does not finish.
        shadowOf((ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        screen.findViewById(R.id.img_catselection_done).performClick();
        assertEquals("Connection timed out. Please try again.", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
    }

    /** Points the app at a port where nothing listens; returns the port to restore. */
    static String serverGone() throws Exception {
        // Saved so the caller can put it back.
        String port = System.getProperty("https.proxyPort");
        // Port 0 lets the system pick a free port, and try-with-resources closes the socket
        // straight away, leaving a port number where nothing listens.
        try (ServerSocket closed = new ServerSocket(0)) {
            // Set as the HTTPS proxy port; the pool eviction that follows drops open connections,
            // which would otherwise still reach the live server.
            System.setProperty("https.proxyPort", String.valueOf(closed.getLocalPort()));
        }
        ((OkHttpClient) ApiClient.getClient().callFactory()).connectionPool().evictAll();
        return port;
    }

    static ApiInterface api() {
        // A new ApiInterface from the app's client, for calls made straight from a test.
        return ApiClient.getClient().create(ApiInterface.class);
    }

    /** The ids the server holds as selected; each must have notif equal to selected. */
    static Set<Integer> selectedOnServer(String userId) throws Exception {
        Set<Integer> selected = new TreeSet<>();
        // Each call reads the server's current list synchronously.
        for (CategoryModal.Categories c : api().getCategories(userId).execute().body().getCategories()) {
            // Fails as soon as one category has a bell that differs from its selection.
            assertEquals(c.isSelected(), c.isNotif());
            if (c.isSelected()) {
                selected.add(c.getCatId());
            }
        }
        return selected;
    }

    /** The tile of the grid whose caption is title. */
    static View tile(RecyclerView grid, String title) {
        // Only attached children are searched, so an off-screen tile ends in the AssertionError
        // below.
        for (int i = 0; i < grid.getChildCount(); i++) {
            View child = grid.getChildAt(i);
            if (title.equals(((TextView) child.findViewById(R.id.tv_category_name)).getText().toString())) {
                return child;
            }
        }
        throw new AssertionError("no tile " + title);
    }
}
