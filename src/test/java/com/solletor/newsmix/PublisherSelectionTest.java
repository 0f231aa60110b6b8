/*
 * Checks the publisher grid of PublisherActivity under Robolectric. setUp builds the screen for
 * the user from registeredUser and waits until the grid has one child per name in ALL; each test
 * then taps tiles found by title through CategorySelectionTest.tile. Results are read back through
 * the API the app calls (CategorySelectionTest.api) or from PublisherController, so the checks
 * cover what was saved and not only what the screen shows. The tests expect every publisher to
 * start selected.
 */
package com.solletor.newsmix;

import static com.solletor.newsmix.AppTestSupport.freshProcess;
import static com.solletor.newsmix.AppTestSupport.registeredUser;
import static com.solletor.newsmix.AppTestSupport.waitFor;
import static com.solletor.newsmix.CategorySelectionTest.api;
import static com.solletor.newsmix.CategorySelectionTest.tile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.solletor.newsmix.activities.HomeActivity;
import com.solletor.newsmix.activities.PublisherActivity;
import com.solletor.newsmix.customadapters.CategorySelectionAdapterDialog;
import com.solletor.newsmix.datamodals.PublisherModal;
import com.solletor.newsmix.realmcontrollers.PublisherController;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Set;
import java.util.TreeSet;

/**
 * The publisher selection screen: tiles toggle, Done saves the choice and reopens Home.
 */
@RunWith(RobolectricTestRunner.class)
public class PublisherSelectionTest {

    /**
     * Titles in grid order. The saved-selection test expects their ids to run 1 to 7 in this
     * order, so Metro Times is id 2.
     */
    private static final String[] ALL = {"Daily Ledger", "Metro Times", "Karachi Courier", "Indus Wire",
            "Subh Akhbar", "World Desk", "Tech Pulse"};

    private String userId;
    private PublisherActivity screen;
    private RecyclerView grid;

    @Before
    public void setUp() throws Exception {
        freshProcess();
        userId = registeredUser();
        screen = Robolectric.buildActivity(PublisherActivity.class).setup().get();
        grid = screen.findViewById(R.id.recyclerview_publisher);
        // The taps in every test need all seven tiles present as children of the grid.
        waitFor(() -> grid.getChildCount() == ALL.length);
    }

    @Test
    public void doneSavesTheDeselectedPublisherAndReopensHome() throws Exception {
        tile(grid, "Metro Times").performClick();
        tile(grid, "Tech Pulse").performClick();
        // The second tap on Tech Pulse selects it again, so Metro Times is the only publisher left
        // deselected.
        tile(grid, "Tech Pulse").performClick();
        screen.findViewById(R.id.img_pubselection_done).performClick();

        // Done finishes the screen, and the toast and the Home intent are checked only after that.
        waitFor(screen::isFinishing);
        assertEquals("Publishers saved", ShadowToast.getTextOfLatestToast());
        assertEquals(HomeActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        Set<Integer> selected = new TreeSet<>();
        // The selection comes from the server's answer for this user, which shows that Done sent
        // it.
        for (PublisherModal.Publisher p : api().getPublishers(userId).execute().body().getPublishers()) {
            if (p.isSelected()) {
                selected.add(p.getPubId());
            }
        }
        // Set equality ignores the TreeSet and Set.of types: the expected set is all seven ids
        // except Metro Times' id 2.
        assertEquals(Set.of(1, 3, 4, 5, 6, 7), selected);
    }

    /** Each publisher the screen loads is stored on the device. */
    @Test
    public void theLoadedPublishersAreStored() {
        assertEquals(ALL.length, PublisherController.getInstance().getAllPublishers().size());
    }

    @Test
    public void theDialogGridTogglesPublisherTilesToo() throws Exception {
        ArrayList<PublisherModal.Publisher> publishers = new ArrayList<>(api().getPublishers(userId).execute().body().getPublishers());
        // The adapter gets a new list holding the server's publisher objects, so a toggle on a
        // tile shows up in publishers.
        CategorySelectionAdapterDialog adapter = new CategorySelectionAdapterDialog(screen, publishers, true);
        CategorySelectionAdapterDialog.RecyclerViewHolders tile = adapter.createViewHolder(grid, 0);
        // Binding position 0 ties the holder's card to publishers.get(0).
        adapter.bindViewHolder(tile, 0);

        tile.catCardView.performClick();
        // The publisher started selected, so one click must leave it unselected.
        assertFalse(publishers.get(0).isSelected());
    }

    @Test
    public void deselectingTheLastPublisherDisablesDone() {
        View done = screen.findViewById(R.id.img_pubselection_done);
        for (String title : ALL) {
            // This is checked before each click, so Done must stay enabled through the first six
            // deselections.
            assertTrue(done.isEnabled());
            tile(grid, title).performClick();
        }
        assertFalse(done.isEnabled());
        assertEquals("Please select at least one publisher", ShadowToast.getTextOfLatestToast());
        // Only one toast appears across all seven clicks: the warning comes only when the last
        // selected publisher goes.
        assertEquals(1, ShadowToast.shownToastCount());

        tile(grid, "World Desk").performClick();
        // Selecting any one publisher again is enough to enable Done.
        assertTrue(done.isEnabled());
    }
}
