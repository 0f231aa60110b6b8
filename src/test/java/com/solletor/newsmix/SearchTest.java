/*
 * Drives SearchResultActivity as a registered user. search puts text into the ClearableEditText
 * and fires the keyboard's search action. The tests then check the RecyclerView's adapter count,
 * the rows' views, and the intents, toasts and no-result image that the screen produces. The test
 * server's data decides the counts, 5 rows for Lahore and 25 for pakistan, and server().failWith
 * switches that server to an error status and back.
 */
package com.solletor.newsmix;

import static com.solletor.newsmix.AppTestSupport.freshProcess;
import static com.solletor.newsmix.AppTestSupport.registeredUser;
import static com.solletor.newsmix.AppTestSupport.server;
import static com.solletor.newsmix.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.solletor.newsmix.activities.ArticleDetailActivity;
import com.solletor.newsmix.activities.ArticleDetailRssActivity;
import com.solletor.newsmix.activities.SearchResultActivity;
import com.solletor.newsmix.customviews.ClearableEditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Search as Home's search button opens it: type, search with the keyboard's search key, results,
 * next page, cross, back key, and opening a result.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    private SearchResultActivity activity;
    private ClearableEditText edit;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        freshProcess();
        registeredUser();
        activity = Robolectric.buildActivity(SearchResultActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SearchResultActivity.class)).setup().get();
        edit = activity.findViewById(R.id.edt_searchfragment);
        list = activity.findViewById(R.id.recyclerview_searchfragment);
    }

    @Test
    public void showsResultsOpensThemAndTheCrossClearsAndBackCloses() {
        search("Lahore");
        // The second holder must also be laid out, since findViewHolderForAdapterPosition returns
        // null for rows that have no view.
        waitFor(() -> rows() == 5 && list.findViewHolderForAdapterPosition(1) != null);

        // Row 0 is an RSS result and row 1 a regular article, and each opens its own detail
        // screen.
        View rss = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("New phone maker opens Lahore plant",
                ((TextView) rss.findViewById(R.id.tv_search_articletitle)).getText().toString());
        rss.performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(ArticleDetailRssActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("New phone maker opens Lahore plant", opened.getStringExtra("title"));
        // The RSS row passes its title and link rather than an id.
        assertEquals("http://techpulse.example/post/101", opened.getStringExtra("article_link"));

        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(ArticleDetailActivity.class.getName(), opened.getComponent().getClassName());
        // The -1 default makes a missing extra fail the check instead of reading as 0.
        assertEquals(111, opened.getIntExtra("article_id", -1));

        // An ACTION_UP one pixel inside the right edge lands on the clear cross, and clearing the
        // text must also empty the list.
        edit.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, edit.getWidth() - 1, 1, 0));
        assertEquals("", edit.getText().toString());
        assertEquals(0, rows());

        edit.requestFocus();
        // dispatchKeyEventPreIme hands the back key to the focused field's pre-IME handling, which
        // must close the screen; only the ACTION_UP event is sent.
        activity.getWindow().getDecorView().dispatchKeyEventPreIme(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void asksForTheNextPageOnlyWhileTheListIsAWholeNumberOfPages() {
        SwipeRefreshLayout spinner = activity.findViewById(R.id.swiperefresh_searchfragment);
        search("pakistan");
        // The first page brings 21 rows, and laid-out children are needed for the scroll to move
        // anything.
        waitFor(() -> rows() == 21 && list.getChildCount() > 0);

        // Scrolling far past the end reaches the bottom, which must start loading the next page,
        // shown by the refresh spinner.
        list.scrollBy(0, 100000);
        assertTrue(spinner.isRefreshing());
        // Offset 21 brings the other 4 of the 25 matches.
        waitFor(() -> rows() == 25 && !spinner.isRefreshing());

        // 25 rows are not a whole number of 21-row pages (25 % 21 = 4), so reaching the end again
        // must not start another load.
        list.scrollBy(0, 100000);
        assertFalse(list.canScrollVertically(1));
        assertFalse(spinner.isRefreshing());
    }

    @Test
    public void refusesEmptyTextAndOfflineAndShowsTheNoResultImageWhenNothingMatches() {
        // Empty text is refused with a toast.
        search("");
        assertEquals("Enter text to search", ShadowToast.getTextOfLatestToast());

        // A query that nothing matches shows the no-result image and the toast and leaves the list
        // empty.
        search("zzqq");
        waitFor(() -> activity.findViewById(R.id.img_noresultfound_search).getVisibility() == View.VISIBLE);
        assertEquals("No results found", ShadowToast.getTextOfLatestToast());
        assertEquals(0, rows());

        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The network is dropped only after the online searches; with no active network the search
        // is refused with the no-connection toast.
        shadowOf(cm).setActiveNetworkInfo(null);
        search("Lahore");
        assertEquals(activity.getString(R.string.no_internet_connection), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aNewSearchTheServerFailsClearsTheOldResults() throws Exception {
        search("Lahore");
        waitFor(() -> rows() == 5);
        // The 500 status applies only to the second search, after Lahore's five rows are shown.
        server().failWith(500);
        try {
            search("pakistan");
            waitFor(() -> activity.findViewById(R.id.img_noresultfound_search).getVisibility() == View.VISIBLE);
        } finally {
            // This is restored in finally so that a failed wait does not leave the shared server
            // answering with errors for later tests.
            server().failWith(0);
        }
        // A failed new search must not leave the previous query's rows in place.
        assertEquals(0, rows());
    }

    private void search(String text) {
        edit.setText(text);
        // The search action, not the text change, is what starts the search.
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    private int rows() {
        // Returning -1 before any adapter is set keeps a wait for 0 rows from passing too early.
        return list.getAdapter() == null ? -1 : list.getAdapter().getItemCount();
    }
}
