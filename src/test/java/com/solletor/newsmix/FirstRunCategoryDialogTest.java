/*
 * Covers the category dialog HomeActivity shows on first run. setUp builds Home for a newly
 * registered user, waits for the fragment's dialog and for its category grid, and the tests then
 * tap tiles and the Done and Skip icons. Server state is read with helpers from
 * CategorySelectionTest, and the shared category listeners with one from NetworkChangeTest.
 * serverGone makes requests fail by changing the https.proxyPort system property, which each test
 * restores in a finally so later requests reach the server again.
 */
package com.solletor.newsmix;

import static com.solletor.newsmix.AppTestSupport.callsEnd;
import static com.solletor.newsmix.AppTestSupport.freshProcess;
import static com.solletor.newsmix.AppTestSupport.registeredUser;
import static com.solletor.newsmix.AppTestSupport.waitFor;
import static com.solletor.newsmix.CategorySelectionTest.selectedOnServer;
import static com.solletor.newsmix.CategorySelectionTest.serverGone;
import static com.solletor.newsmix.CategorySelectionTest.tile;
import static com.solletor.newsmix.NetworkChangeTest.categoryListeners;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;

import com.solletor.newsmix.activities.CategorySelectionFragment;
import com.solletor.newsmix.activities.HomeActivity;
import com.solletor.newsmix.utils.TelenorPrefrences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Set;

/**
 * The category dialog Home opens on a first run (cat_selected not yet set).
 */
@RunWith(RobolectricTestRunner.class)
public class FirstRunCategoryDialogTest {

    private String userId;
    /**
     * Kept so a test can pause, stop and destroy Home while a save is pending.
     */
    private ActivityController<HomeActivity> homeController;
    private HomeActivity home;
    private Dialog dialog;
    private RecyclerView grid;

    @Before
    public void setUp() throws Exception {
        freshProcess();
        userId = registeredUser();
        homeController = Robolectric.buildActivity(HomeActivity.class).setup();
        home = homeController.get();
        // The fragment's dialog appears asynchronously, so setUp waits until shownDialog finds it
        // showing.
        waitFor(() -> shownDialog() != null);
        dialog = shownDialog();
        grid = dialog.findViewById(R.id.recyclerview_category);
        // Tiles are filled from the server, so taps wait until at least one is laid out.
        waitFor(() -> grid.getChildCount() > 0);
    }

    @Test
    public void doneSavesTheToggledChoiceAndCloses() throws Exception {
        // Taken before Done so the drop by one can be checked after the dialog closes.
        int listening = categoryListeners().size();
        // Tiles toggle from a start where Pakistan and Urdu are on, as the next test shows.
        // Tapping Technology adds it and tapping Pakistan removes it, so the saved ids are 18 and
        // 44.
        tile(grid, "Technology").performClick();
        tile(grid, "Pakistan").performClick();
        dialog.findViewById(R.id.img_catselection_done).performClick();

        waitFor(() -> !dialog.isShowing());
        assertTrue(ShadowToast.showedToast("Categories saved"));
        waitFor(() -> selectedOnServerNow().equals(Set.of(18, 44)));
        assertTrue(TelenorPrefrences.create(home).getBooleanAttribute("cat_selected"));
        // The closed dialog no longer listens to the shared categories.
        waitFor(() -> categoryListeners().size() == listening - 1);
    }

    @Test
    public void doneRefusesNoneAndSkipSavesAllOnceTheServerAnswers() throws Exception {
        tile(grid, "Pakistan").performClick();
        tile(grid, "Urdu").performClick();
        // Deselecting the last selected tile already shows the warning; the reset lets the check
        // after Done prove that Done shows it again.
        assertEquals("Please select at least one category", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        dialog.findViewById(R.id.img_catselection_done).performClick();
        assertEquals("Please select at least one category", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        // With the server out of reach, Skip toasts a time-out and keeps the dialog open.
        String port = serverGone();
        try {
            dialog.findViewById(R.id.img_catselection_skip).performClick();
            waitFor(() -> ShadowToast.showedToast("Connection timed out. Please try again."));
            assertTrue(dialog.isShowing());
        } finally {
            System.setProperty("https.proxyPort", port);
        }
        // With the port restored, Skip saves every category: 11 on the server.
        dialog.findViewById(R.id.img_catselection_skip).performClick();
        waitFor(() -> !dialog.isShowing());
        waitFor(() -> selectedOnServerNow().size() == 11);
    }

    /** Skip fails after Home has gone (the user left it): the failure is dropped without a word. */
    @Test
    public void aSaveFailingAfterHomeHasGoneIsDropped() throws Exception {
        String port = serverGone();
        try {
            dialog.findViewById(R.id.img_catselection_skip).performClick();
            // Home is torn down while the Skip request is pending; callsEnd waits for it, and its
            // failure must show no toast.
            homeController.pause().stop().destroy();
            callsEnd();
        } finally {
            System.setProperty("https.proxyPort", port);
        }
        assertFalse(ShadowToast.showedToast("Connection timed out. Please try again."));
    }

    private Dialog shownDialog() {
        // The fragment is looked up under an empty tag; the helper gives null until it is added or
        // while its dialog is hidden.
        CategorySelectionFragment f = (CategorySelectionFragment) home.getFragmentManager().findFragmentByTag("");
        return f == null || !f.isDialgeShowing() ? null : f.getDialog();
    }

    private Set<Integer> selectedOnServerNow() {
        // Checked exceptions become an AssertionError, so the helper works inside waitFor lambdas.
        try {
            return selectedOnServer(userId);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
