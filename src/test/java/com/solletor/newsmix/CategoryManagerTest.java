/*
 * Tests CategoryManager directly, without a screen. setUp registers a user and adds one listener
 * that writes each callback into heard as a string and keeps the list from the latest loaded call.
 * The tests call getCategories, updateFirstSelectedCats and updateCat, compare heard with the
 * expected sequence, and read the server back through serverState. Failures come from
 * CategorySelectionTest.serverGone, and the proxy port is restored in finally blocks so later
 * calls reach the server again.
 */
package com.solletor.newsmix;

import static com.solletor.newsmix.AppTestSupport.freshProcess;
import static com.solletor.newsmix.AppTestSupport.registeredUser;
import static com.solletor.newsmix.AppTestSupport.waitFor;
import static com.solletor.newsmix.CategorySelectionTest.api;
import static com.solletor.newsmix.CategorySelectionTest.serverGone;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.solletor.newsmix.datamanagers.CategoryManager;
import com.solletor.newsmix.datamanagers.InstanceFactory;
import com.solletor.newsmix.datamodals.CategoryModal;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * CategoryManager's rules: one load shared by its listeners, a retry after a failed load, and what
 * a toggle or a move sends (the drawer's edits).
 */
@RunWith(RobolectricTestRunner.class)
public class CategoryManagerTest {

    private String userId;
    private CategoryManager manager;
    /**
     * Records callbacks in arrival order; for example, updated with apply false and caller
     * "drawer" is stored as "updated false drawer".
     */
    private final List<String> heard = new ArrayList<>();
    /**
     * Assigned only by loaded, so it shows later reordering only if that reordering changes this
     * same list.
     */
    private List<CategoryModal.Categories> loaded;

    @Before
    public void setUp() throws Exception {
        freshProcess();
        userId = registeredUser();
        manager = InstanceFactory.getInstance(RuntimeEnvironment.getApplication()).getCategoryManager();
        manager.addListener(new CategoryManager.CategoriesListener() {
            @Override
            public void loaded(List<CategoryModal.Categories> categories) {
                heard.add("loaded");
                loaded = categories;
            }

            @Override
            public void updated(List<CategoryModal.Categories> categories, boolean apply, Object caller) {
                heard.add("updated " + apply + " " + caller);
            }

            @Override
            public void error() {
                heard.add("error");
            }
        });
    }

    @Test
    public void failedLoadReportsAnErrorAndARetryLoadsOnceThenFromCache() throws Exception {
        String port = serverGone();
        try {
            manager.getCategories();
            // Reaching the closed port produces an error callback instead of loaded.
            waitFor(() -> heard.contains("error"));
        } finally {
            // Restored even when the wait fails, so later tests are not left pointing at the
            // closed port.
            System.setProperty("https.proxyPort", port);
        }
        // Two calls are made back to back while the load is in flight, and the expected heard list
        // has a single loaded for both.
        manager.getCategories();
        manager.getCategories();
        waitFor(() -> heard.contains("loaded"));
        List<CategoryModal.Categories> first = loaded;
        // Made after the load has finished, this call answers from the cache without waiting:
        // loaded is heard at once and receives the same list instance.
        manager.getCategories();
        assertEquals(List.of("error", "loaded", "loaded"), heard);
        assertSame(first, loaded);
        // The user has eleven categories on the server.
        assertEquals(11, first.size());
    }

    /** The selection screen's save, with the server gone, reports an error (its spinner waits for one). */
    @Test
    public void failedSaveReportsAnError() throws Exception {
        String port = serverGone();
        try {
            // An empty selection is enough here; the save still goes to the closed port and must
            // end in error.
            manager.updateFirstSelectedCats(new ArrayList<>());
            waitFor(() -> heard.contains("error"));
        } finally {
            System.setProperty("https.proxyPort", port);
        }
    }

    @Test
    public void toggleAndMoveRenumberAndSendTheWholeList() throws Exception {
        manager.getCategories();
        waitFor(() -> loaded != null);

        // Judging from the results, the flags after the two positions are selected, bell and the
        // apply value passed to updated, and -1 for both positions means no move. Only 19 becomes
        // selected, and every sort_index is written again from 1 to 11.
        manager.updateCat(19, -1, -1, true, false, false, "drawer");
        // heard.get(1) is read without waiting, so updateCat delivers updated synchronously.
        assertEquals("updated false drawer", heard.get(1));
        waitFor(() -> serverState().equals("18:0:1:0 19:1:2:0 20:0:3:0 21:0:4:0 22:0:5:0 42:0:6:0 "
                + "43:0:7:0 44:0:8:0 45:0:9:0 46:0:10:0 47:0:11:0"));

        // Moves 22 from position 4 to the top, selected with its bell on: 22 gets sort_index 1, 18
        // to 21 each shift down by one, and 42 onward keep theirs.
        manager.updateCat(22, 4, 0, true, true, true, "drawer");
        // updated never reassigns loaded, so this shows the move reorders the very list first
        // handed to loaded.
        assertEquals(22, loaded.get(0).getCatId());
        waitFor(() -> serverState().equals("22:1:1:1 18:0:2:0 19:1:3:0 20:0:4:0 21:0:5:0 42:0:6:0 "
                + "43:0:7:0 44:0:8:0 45:0:9:0 46:0:10:0 47:0:11:0"));
        // No extra loaded or error arrives, and each edit produces exactly one updated.
        assertEquals(List.of("loaded", "updated false drawer", "updated true drawer"), heard);
    }

    /** id:selected:sort_index:notif of each category, in the order the server returns them. */
    private String serverState() {
        // Builds space-separated entries; the separator is skipped while the builder is empty, so
        // there is no leading space.
        StringBuilder s = new StringBuilder();
        try {
            for (CategoryModal.Categories c : api().getCategories(userId).execute().body().getCategories()) {
                s.append(s.length() == 0 ? "" : " ").append(c.getCatId()).append(':').append(c.isSelected() ? 1 : 0)
                        .append(':').append(c.getSortIndex()).append(':').append(c.isNotif() ? 1 : 0);
            }
        } catch (Exception e) {
            // Any failure, including a missing body, becomes an AssertionError so the method can
            // run inside waitFor lambdas.
            throw new AssertionError(e);
        }
        return s.toString();
    }
}
