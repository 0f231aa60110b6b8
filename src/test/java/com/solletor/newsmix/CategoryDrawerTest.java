/*
 * Robolectric tests that open Home's left drawer, edit categories through it, and check two
 * things: what the server returns for the user from the categories call, and the order of Home's
 * tabs. Each test starts from a fresh process with a newly registered user. The cat_selected
 * preference is set, Home is built and waited on until it shows twelve tabs, and the drawer is
 * opened with the burger button. Rows are reached through row, which scrolls and waits for the
 * holder, and touched through tap, which delivers a real down and up to the row. Server state is
 * read back synchronously with serverCategories.
 */
package com.solletor.newsmix;

import static com.solletor.newsmix.AppTestSupport.freshProcess;
import static com.solletor.newsmix.AppTestSupport.pendingCalls;
import static com.solletor.newsmix.AppTestSupport.registeredUser;
import static com.solletor.newsmix.AppTestSupport.settle;
import static com.solletor.newsmix.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;

import com.h6ah4i.android.widget.advrecyclerview.utils.WrapperAdapterUtils;
import com.solletor.newsmix.activities.HomeActivity;
import com.solletor.newsmix.customadapters.CategoriesAdapter;
import com.solletor.newsmix.datamodals.CategoryModal;
import com.solletor.newsmix.retrofitrestclient.ApiClient;
import com.solletor.newsmix.retrofitrestclient.ApiInterface;
import com.solletor.newsmix.utils.TelenorPrefrences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/**
 * The category drawer: selection switch, bell, reorder and a row's jump to its tab, as the server
 * keeps them (GET user/categories) and the tabs show them.
 */
@RunWith(RobolectricTestRunner.class)
public class CategoryDrawerTest {

    private String user;
    private HomeActivity home;
    private TabLayout tabs;
    /**
     * The drawer's list; its adapter is unwrapped with WrapperAdapterUtils wherever the tests need
     * CategoriesAdapter itself.
     */
    private RecyclerView drawerList;

    @Before
    public void setUp() throws Exception {
        freshProcess();
        user = registeredUser();
        // Written before the activity is built, so Home already finds it when it is created.
        TelenorPrefrences.create(RuntimeEnvironment.getApplication()).saveAttribute("cat_selected", true);
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        tabs = home.findViewById(R.id.home_tablayout);
        drawerList = home.findViewById(R.id.categories_recyclerview);
        // Twelve tabs means the categories have arrived and the tabs are built; as the tab orders
        // in the tests show, the first tab is Home, ahead of the categories.
        waitFor(() -> tabs.getTabCount() == 12);
        DrawerLayout drawer = home.findViewById(R.id.drawer_layout_home);
        // The drawer is opened the way a user does it, and rows are looked up only after settle
        // returns for the left drawer.
        home.findViewById(R.id.burger).performClick();
        settle(drawer, Gravity.LEFT, true);
    }

    @Test
    public void switchSavesTheSelectionAndARowJumpsToItsTab() {
        // The drawer is in sort order: Technology, Cricket, Business, Pakistan, ...
        tap(row(1), R.id.cat_selected);
        waitFor(() -> "Cricket".equals(tabs.getTabAt(1).getText().toString()));
        // Ids come back in sort order and match the tabs after Home: 19 Cricket, 21 Pakistan, 44
        // Urdu.
        assertEquals(Arrays.asList(19, 21, 44), serverCategories(c -> c.isSelected()));

        // Business is row 2, and clicking its root selects its tab; unselected categories follow
        // the selected ones in sort order, which puts Business at 5.
        row(2).findViewById(R.id.root).performClick();
        // Home, Cricket, Pakistan, Urdu, Technology, Business, ...
        assertEquals(5, tabs.getSelectedTabPosition());
        assertEquals("Business", tabs.getTabAt(5).getText().toString());
    }

    @Test
    public void bellAndReorderAreSaved() {
        // Row 0 is Technology, id 18, so afterwards its bell is the only one on.
        tap(row(0), R.id.notif);
        waitFor(() -> serverCategories(c -> c.isNotif()).equals(Arrays.asList(18)));

        // What the drag manager calls when Technology is dropped below Business.
        WrapperAdapterUtils.findWrappedAdapter(drawerList.getAdapter(), CategoriesAdapter.class).onMoveItem(0, 2);
        // Moving from 0 to 2 takes Technology out and reinserts it after Business, so 18, 19, 20
        // becomes 19, 20, 18. Pakistan and Urdu stay selected as tabs 1 and 2, and the unselected
        // ones follow in the new order: Cricket at 3, Business at 4, Technology at 5.
        waitFor(() -> serverCategories(c -> true).subList(0, 3).equals(Arrays.asList(19, 20, 18)));
        assertEquals("Cricket", tabs.getTabAt(3).getText().toString());
        assertEquals("Business", tabs.getTabAt(4).getText().toString());
        assertEquals("Technology", tabs.getTabAt(5).getText().toString());
    }

    @Test
    public void theLastSelectedStaysAndAnOfflineSwitchIsNotSent() {
        tap(row(3), R.id.cat_selected); // Pakistan off, Urdu is the last one
        // Waiting until the server holds only 44 makes Urdu the last selected category before its
        // switch is tapped.
        waitFor(() -> serverCategories(c -> c.isSelected()).equals(Arrays.asList(44)));
        View urdu = row(7);
        tap(urdu, R.id.cat_selected);
        // Turning off the last selected category is refused with a toast, and the switch stays
        // checked.
        assertEquals("Please select atleast 1 category", ShadowToast.getTextOfLatestToast());
        assertTrue(((Switch) urdu.findViewById(R.id.cat_selected)).isChecked());
        // The row is still laid out with a title of nonzero width after the refused tap.
        assertTrue(urdu.findViewById(R.id.cat_title).getWidth() > 0);

        // Nothing may be in flight when the offline check starts, so a zero count afterwards means
        // the click sent nothing.
        waitFor(() -> pendingCalls() == 0);
        View technology = row(0).findViewById(R.id.cat_selected);
        // Clearing the active network makes the app see itself as offline.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        technology.performClick();
        assertEquals(home.getString(R.string.no_internet_connection), ShadowToast.getTextOfLatestToast());
        assertEquals(0, pendingCalls()); // nothing is on its way, and nothing arrived:
        // The server still holds only Urdu as selected, so the offline switch changed nothing
        // there.
        assertEquals(Arrays.asList(44), serverCategories(c -> c.isSelected()));
    }

    @Test
    public void aRowReboundToAnotherCategoryLeavesItsBellAlone() {
        // The holder is made and bound directly, off screen, so both binds land on the same
        // holder, as recycling does.
        CategoriesAdapter adapter = WrapperAdapterUtils.findWrappedAdapter(drawerList.getAdapter(), CategoriesAdapter.class);
        CategoriesAdapter.ViewHolder holder = adapter.createViewHolder(drawerList, 0);
        adapter.bindViewHolder(holder, 0); // Technology, off
        adapter.bindViewHolder(holder, 3); // Pakistan, on with its bell off, as scrolling rebinds a row

        // Binding position 3 into a holder that had shown Technology must leave Pakistan's bell
        // off, as read from the holder's category.
        assertFalse(holder.getCategory().isNotif());
    }

    /** A finger down and up at the middle of one of the row's views, handed to the row as a touch is. */
    private void tap(View row, int id) {
        View target = row.findViewById(id);
        // The target's own bounds are converted into the row's coordinates because the row
        // dispatches by position inside itself; a switch at left 200 and 100 wide gets its centre
        // at x 250 instead of 50.
        Rect bounds = new Rect(0, 0, target.getWidth(), target.getHeight());
        ((ViewGroup) row).offsetDescendantRectToMyCoords(target, bounds);
        // Both events share one timestamp, so the down and up form a tap with no delay between
        // them.
        long now = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // Going through the row's dispatchTouchEvent lets the row and its children handle the
            // event as a real touch.
            row.dispatchTouchEvent(MotionEvent.obtain(now, now, action, bounds.exactCenterX(), bounds.exactCenterY(), 0));
        }
        // Idling the main looper runs whatever the touch posted before the test continues.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View row(int position) {
        // scrollToPosition only requests the row, so the holder is waited for before its view is
        // returned.
        drawerList.scrollToPosition(position);
        waitFor(() -> drawerList.findViewHolderForAdapterPosition(position) != null);
        return drawerList.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Ids of the user's categories on the server, in its sort order, that pass the filter. */
    private List<Integer> serverCategories(java.util.function.Predicate<CategoryModal.Categories> which) {
        // Each call builds an ApiInterface and runs the request synchronously on the test thread,
        // so the answer is the server's state at that moment.
        try {
            return ApiClient.getClient().create(ApiInterface.class).getCategories(user).execute().body().getCategories()
                    .stream().filter(which).map(CategoryModal.Categories::getCatId).collect(Collectors.toList());
        } catch (IOException e) {
            // Wrapped unchecked so the method can be called from the lambdas given to waitFor.
            throw new UncheckedIOException(e);
        }
    }
}
