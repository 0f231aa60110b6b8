/*
 * Checks Home's article feed under Robolectric, using the test server's data. Each test starts
 * from `freshProcess()` and a `registeredUser()`, with `cat_selected` stored as true. It then
 * builds HomeActivity and blocks until Home has 12 tabs, 14 Home rows and 7 rows for category 21.
 * The helpers find a HomeFragment by its catid, count its adapter's items, and build and bind a
 * row holder straight through the adapter. This lets a test read any row without scrolling to it.
 * Tests click tabs, links, hearts and articles, then check the views, the started intents, the
 * server's favourites and the local ArticleController store.
 */
package com.solletor.newsmix;

import static com.solletor.newsmix.AppTestSupport.freshProcess;
import static com.solletor.newsmix.AppTestSupport.registeredUser;
import static com.solletor.newsmix.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.solletor.newsmix.activities.ArticleDetailActivity;
import com.solletor.newsmix.activities.ArticleDetailRssActivity;
import com.solletor.newsmix.activities.HomeActivity;
import com.solletor.newsmix.customadapters.HomeFragementAdapter;
import com.solletor.newsmix.customadapters.HomeFragementAdapter.RowViewHolder;
import com.solletor.newsmix.datamodals.ArticleModal;
import com.solletor.newsmix.fragments.HomeFragment;
import com.solletor.newsmix.realmcontrollers.ArticleController;
import com.solletor.newsmix.retrofitrestclient.ApiClient;
import com.solletor.newsmix.retrofitrestclient.ApiInterface;
import com.solletor.newsmix.utils.TelenorPrefrences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * The Home feed (a block per selected category) and the category feeds: rows, refresh, paging,
 * the favourite heart and opening an article.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeFeedTest {

    /** The rows of 9 articles: Card, Grid, Grid, Row x4 (UiType ordinals). */
    private static final List<Integer> NINE = Arrays.asList(0, 1, 1, 2, 2, 2, 2);

    /**
     * Id returned by `registeredUser()`, passed to the direct server calls in
     * `reselectingACategoryTabAtTheTopRefreshesIt` and `serverFavourites`.
     */
    private String user;
    /**
     * Kept so a test can drive the activity's lifecycle after setup, as
     * `aHeartRejectedAfterLeavingHomeIsStillUndone` does with pause, stop and destroy.
     */
    private ActivityController<HomeActivity> screen;
    private HomeActivity home;
    private TabLayout tabs;

    @Before
    public void setUp() throws Exception {
        freshProcess();
        user = registeredUser();
        // Saved before `buildActivity`, so the value is already stored when HomeActivity is
        // created.
        TelenorPrefrences.create(RuntimeEnvironment.getApplication()).saveAttribute("cat_selected", true);
        screen = Robolectric.buildActivity(HomeActivity.class).setup();
        home = screen.get();
        tabs = home.findViewById(R.id.home_tablayout);
        // `count` returns -1 while a page, its list or its adapter is missing, so this stays false
        // until both pages have bound their rows. Home's 14 rows are two 9-article blocks of 7
        // rows each, as in NINE.
        waitFor(() -> tabs.getTabCount() == 12 && count(-1) == 14 && count(21) == 7);
    }

    @Test
    public void homeShowsABlockPerSelectedCategoryEndingInALinkToItsTab() {
        // Row 0's first article is the top article of the feed's first block.
        assertEquals("Karachi gets new rapid bus line", topTitle(-1));
        // Rows 0 to 6 are the first block and rows 7 to 13 the second, so row 13 is the last row
        // of the Urdu block.
        RowViewHolder urduEnd = row(-1, 13);
        assertEquals(View.VISIBLE, urduEnd.moreFrom.getVisibility());
        assertEquals("More from Urdu", urduEnd.moreFrom.getText().toString());

        // The link selects tab 2, where Urdu sits after Home at 0 and Pakistan at 1.
        urduEnd.moreFrom.performClick();
        assertEquals(2, tabs.getSelectedTabPosition());
    }

    @Test
    public void reselectingACategoryTabAtTheTopRefreshesIt() throws Exception {
        // Tab 1 is the page with catid 21, which `setUp` already waited to fill with 7 rows.
        tabs.getTabAt(1).select();
        assertEquals("Karachi gets new rapid bus line", topTitle(21));
        // Another device of this user switches Daily Ledger off.
        ApiClient.getClient().create(ApiInterface.class).savePublishers(user, "[\"2\",\"3\",\"4\",\"5\",\"6\",\"7\"]").execute();

        // Selecting the tab that is already selected is what triggers the reload. The reload is
        // asynchronous, so the new top article is polled for rather than asserted at once.
        tabs.getTabAt(1).select();
        waitFor(() -> "Lahore hosts national book fair".equals(topTitle(21)));
    }

    @Test
    public void scrollingToTheEndLoadsPagesFromTheArticlesHeldUntilAnEmptyOne() {
        // Scrolling down by a distance far longer than any list always reaches the last row, which
        // is what asks the adapter for the next page.
        RecyclerView list = page(-1).recyclerView;
        // Row counts grow 14 to 22 (a 7-row block plus a 1-row block) to 26 (a 4-row block). Each
        // lambda captures that round's `expected`.
        for (int expected : new int[]{22, 26}) {
            list.scrollBy(0, 100000);
            waitFor(() -> count(-1) == expected);
        }
        // The third request returns no articles, after which the adapter reports it cannot load
        // more.
        list.scrollBy(0, 100000);
        waitFor(() -> !((HomeFragementAdapter) list.getAdapter()).canLoadMore());

        List<Integer> types = new ArrayList<>();
        List<Integer> links = new ArrayList<>();
        Set<String> titles = new HashSet<>();
        int articles = 0;
        // `row` binds a new holder for each position, so every row is read whatever part of the
        // list is on screen.
        for (int i = 0; i < count(-1); i++) {
            RowViewHolder row = row(-1, i);
            types.add(row.getItemViewType());
            if (row.moreFrom.getVisibility() == View.VISIBLE) {
                links.add(i);
            }
            // `articles` holds one view set per article the row shows, so summing them counts the
            // feed's articles.
            for (HomeFragementAdapter.ArticleViews article : row.articles) {
                titles.add(article.title.getText().toString());
                articles++;
            }
        }
        // Pages: Pakistan 9 + Urdu 9, then 9 + 1, then 6 + none, then none at all.
        List<Integer> expected = new ArrayList<>();
        // Three full 9-article blocks: Pakistan and Urdu on page one, Pakistan on page two. Then
        // Urdu's single article as a Card row, and Pakistan's 6 as Card, Grid, Grid, Row.
        for (int i = 0; i < 3; i++) {
            expected.addAll(NINE);
        }
        expected.addAll(Arrays.asList(0, 0, 1, 1, 2));
        assertEquals(expected, types);
        // The link sits on the last row of each block: rows 6, 13 and 20, the single row 21, and
        // row 25.
        assertEquals(Arrays.asList(6, 13, 20, 21, 25), links);
        // Each page started where the feed's articles of that category ended: all 34, none twice.
        assertEquals(34, titles.size());
        assertEquals(34, articles);
    }

    @Test
    public void theHeartSavesAFavouriteOnTheServerAndInTheStore() {
        // The first Home article is the one with id 104, checked in the store below.
        row(-1, 0).articles.get(0).favourite.performClick();

        // The UI heart and the server's favourites list must both show the article; the server is
        // polled on each check.
        waitFor(() -> hearted(0) && serverFavourites().contains(104));
        assertTrue(ArticleController.with(home).getArticlesByID(104).isFavourite());
    }

    @Test
    public void aRejectedHeartIsUndoneWithAToast() {
        // An unknown user id makes the server reject the favourite.
        TelenorPrefrences.create(home).saveAttribute("user_id", "no-such-user");
        row(-1, 0).articles.get(0).favourite.performClick();

        // The rejection is reported with the `time_out` string.
        waitFor(() -> home.getString(R.string.time_out).equals(ShadowToast.getTextOfLatestToast()));
        // The heart goes back to its unselected drawable.
        waitFor(() -> !hearted(0));
        assertFalse(ArticleController.with(home).getArticlesByID(104).isFavourite());
    }

    @Test
    public void aHeartRejectedAfterLeavingHomeIsStillUndone() {
        TelenorPrefrences.create(home).saveAttribute("user_id", "no-such-user");
        row(-1, 0).articles.get(0).favourite.performClick();
        // The activity is torn down right after the click, so the rejection can arrive after Home
        // is gone. The store's flag must still be cleared.
        screen.pause().stop().destroy();

        waitFor(() -> !ArticleController.with(home).getArticlesByID(104).isFavourite());
    }

    @Test
    public void anArticleOpensItsScreenForAResult() {
        // Clicking an article's root starts the detail screen for a result with request code
        // 12345.
        row(-1, 0).articles.get(0).root.performClick();
        ShadowActivity.IntentForResult detail = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(12345, detail.requestCode);
        assertEquals(ArticleDetailActivity.class.getName(), detail.intent.getComponent().getClassName());
        assertEquals(104, detail.intent.getIntExtra("article_id", 0));

        // Row 2's first article comes from an RSS source, id 137. It opens
        // ArticleDetailRssActivity and carries the article's link.
        row(-1, 2).articles.get(0).root.performClick(); // an RSS article
        Intent rss = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(ArticleDetailRssActivity.class.getName(), rss.getComponent().getClassName());
        assertEquals(137, rss.getIntExtra("article_id", 0));
        assertTrue(rss.getStringExtra("article_link").startsWith("http"));
    }

    @Test
    public void anOfflineRefreshKeepsTheRowsAndSaysSo() {
        // A null active network is what the app sees as offline.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        // The offline refresh shows `no_internet_connection` synchronously and leaves the 14 rows
        // in place.
        tabs.getTabAt(0).select(); // reselecting Home at the top refreshes it

        assertEquals(home.getString(R.string.no_internet_connection), ShadowToast.getTextOfLatestToast());
        assertEquals(14, count(-1));
    }

    /**
     * Returns the first HomeFragment with that catid, or null while none is attached yet.
     */
    private HomeFragment page(int catId) {
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof HomeFragment && ((HomeFragment) f).getCatid() == catId) {
                return (HomeFragment) f;
            }
        }
        return null;
    }

    /**
     * -1 means the page is not ready, which keeps it apart from a page that loaded 0 rows.
     */
    private int count(int catId) {
        HomeFragment page = page(catId);
        return page == null || page.recyclerView == null || page.recyclerView.getAdapter() == null
                ? -1 : page.recyclerView.getAdapter().getItemCount();
    }

    /** A feed's row, bound by its adapter as the list binds it when scrolled there. */
    private RowViewHolder row(int catId, int position) {
        // Each call builds a new holder that is never attached to the list. `createViewHolder` and
        // `bindViewHolder` are the adapter's public entry points, which run its `onCreate` and
        // `onBind` methods.
        RecyclerView list = page(catId).recyclerView;
        HomeFragementAdapter adapter = (HomeFragementAdapter) list.getAdapter();
        RowViewHolder row = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(row, position);
        return row;
    }

    /**
     * Null until the page has rows, so the `waitFor` checks that call `equals` on a literal just
     * stay false meanwhile.
     */
    private String topTitle(int catId) {
        return count(catId) > 0 ? row(catId, 0).articles.get(0).title.getText().toString() : null;
    }

    /**
     * A synchronous Retrofit call on the test thread. A null article list is read as no
     * favourites, and an IOException is rethrown unchecked so lambdas can call this.
     */
    private List<Integer> serverFavourites() {
        try {
            List<ArticleModal.Article> list = ApiClient.getClient().create(ApiInterface.class).getFavorites(user)
                    .execute().body().getArticles();
            return list == null ? Arrays.asList() : list.stream().map(a -> a.getId()).collect(Collectors.toList());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Tells whether the heart is on by the resource its drawable was created from.
     */
    private boolean hearted(int position) {
        ImageView heart = row(-1, position).articles.get(0).favourite;
        return shadowOf(heart.getDrawable()).getCreatedFromResId() == R.drawable.ic_favourite_selected_red;
    }
}
