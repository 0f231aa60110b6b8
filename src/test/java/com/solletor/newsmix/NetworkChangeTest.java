/*
 * Checks how Home reacts to connectivity broadcasts. `network` sets the shadow
 * ConnectivityManager's active, mobile and Wi-Fi state, then sends `CONNECTIVITY_ACTION`. Tests
 * then wait for tabs to load or toasts to show, or idle the main looper before asserting. The last
 * test reads the shared CategoryManager's private listener set by reflection to count Home's
 * registrations across repeated broadcasts and destruction.
 */
package com.solletor.newsmix;

import static com.solletor.newsmix.AppTestSupport.freshProcess;
import static com.solletor.newsmix.AppTestSupport.registeredUser;
import static com.solletor.newsmix.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.view.View;

import com.solletor.newsmix.activities.HomeActivity;
import com.solletor.newsmix.datamanagers.CategoryManager;
import com.solletor.newsmix.utils.TelenorPrefrences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Set;

/**
 * Home hears connectivity broadcasts (NetworkChangeReceiver) and loads again on each.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkChangeTest {

    /**
     * The application context shared by the broadcasts, the connectivity service and the string
     * lookups.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        freshProcess();
        registeredUser();
        TelenorPrefrences.create(app).saveAttribute("cat_selected", true);
    }

    @Test
    public void comingOnlineLoadsTheTabsAnOfflineStartLacked() {
        // Set before the activity is built, so Home starts offline.
        network(false);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        TabLayout tabs = home.findViewById(R.id.home_tablayout);
        // An offline start shows the no-internet view and loads no tabs.
        assertEquals(View.VISIBLE, home.findViewById(R.id.ll_no_internet).getVisibility());
        assertEquals(0, tabs.getTabCount());

        // The broadcast alone makes Home load; nothing else is called.
        network(true);
        waitFor(() -> tabs.getTabCount() == 12);
    }

    @Test
    public void goingOfflineSaysSoAndKeepsTheTabs() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        TabLayout tabs = home.findViewById(R.id.home_tablayout);
        waitFor(() -> tabs.getTabCount() == 12);

        network(false);
        // The drop shows a `time_out` toast last. `showedToast` checks whether the
        // `no_internet_connection` toast was shown at any point, not only last.
        waitFor(() -> app.getString(R.string.time_out).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(ShadowToast.showedToast(app.getString(R.string.no_internet_connection)));
        assertEquals(12, tabs.getTabCount());
    }

    /** A Wi-Fi-only tablet has no mobile network; turning its Wi-Fi off keeps Home as it was. */
    @Test
    public void wifiOnlyDeviceGoingOfflineKeepsTheTabs() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        TabLayout tabs = home.findViewById(R.id.home_tablayout);
        waitFor(() -> tabs.getTabCount() == 12);

        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        // Unlike `network(false)`, there is no mobile network info at all, and Wi-Fi is reported
        // unavailable as well as disconnected.
        shadowOf(cm).setActiveNetworkInfo(null);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, false, false));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Runs the main looper so the broadcast is handled before the tab count is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(12, tabs.getTabCount());
    }

    /**
     * However often the network comes back, Home keeps one listener on the shared categories, and
     * none once it is gone.
     */
    @Test
    public void homeListensToTheCategoriesOnceAndNotOnceItIsGone() {
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        TabLayout tabs = home.get().findViewById(R.id.home_tablayout);
        waitFor(() -> tabs.getTabCount() == 12);
        // A baseline, since the set may also hold listeners other than Home.
        int listening = categoryListeners().size();

        // Two online broadcasts in a row must not add a second listener.
        network(true);
        network(true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(listening, categoryListeners().size());

        // Destroying Home removes exactly its one listener.
        home.pause().stop().destroy();
        assertEquals(listening - 1, categoryListeners().size());
    }

    /** Whom the shared CategoryManager tells of loads, edits and errors. */
    static Set<?> categoryListeners() {
        // Reads the private `listeners` field of the singleton CategoryManager; any reflection
        // failure fails the test.
        try {
            Field listeners = CategoryManager.class.getDeclaredField("listeners");
            listeners.setAccessible(true);
            return (Set<?>) listeners.get(CategoryManager.getInstance(RuntimeEnvironment.getApplication()));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * The phone's mobile network connects or drops, and Android says so. Wi-Fi has no network;
     * Android reports it as available, but disconnected.
     */
    private void network(boolean connected) {
        // The arguments are state, type, subtype 0, available true, and connected as given.
        NetworkInfo mobile = ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, connected);
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        // A null active network is what the app sees as offline.
        shadowOf(cm).setActiveNetworkInfo(connected ? mobile : null);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, false));
        // Sent without idling the looper; callers either wait or idle themselves.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }
}
