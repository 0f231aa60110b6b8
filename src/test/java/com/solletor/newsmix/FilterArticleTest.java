/*
 * Drives FilterArticleActivity against the server the app's ApiClient reaches. Each test builds
 * the screen from an intent with a title, catId, pubId and a logo link, then waits for the
 * RecyclerView adapter to fill. The tests count adapter items rather than articles, because
 * articles are grouped into Card, Grid and Row items. Favourites are checked by asking the same
 * API for the user's favourites list.
 */
package com.solletor.newsmix;

import static com.solletor.newsmix.AppTestSupport.freshProcess;
import static com.solletor.newsmix.AppTestSupport.storeCategoriesAndPublishers;
import static com.solletor.newsmix.AppTestSupport.registeredUser;
import static com.solletor.newsmix.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solletor.newsmix.activities.FilterArticleActivity;
import com.solletor.newsmix.datamodals.ArticleModal;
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
import java.time.Duration;
import java.util.List;

/**
 * The feed of one category or one publisher, opened with the extras the article screen's links put.
 */
@RunWith(RobolectricTestRunner.class)
public class FilterArticleTest {

    /**
     * Registered anew for each test; favouriteIds asks the server for this user's favourites.
     */
    private String userId;

    @Before
    public void setUp() throws Exception {
        freshProcess();
        userId = registeredUser();
    }

    @Test
    public void aCategoryFeedLoadsTheNextPageOnScrollAndAPublisherTapOpensItsFeed() {
        // catId 21 with pubId 0 opens a category feed, whose heading is the title extra.
        FilterArticleActivity f = open("Pakistan", 21, 0);
        RecyclerView list = f.findViewById(R.id.recyclerview_filteractivity);
        // 21 articles in the 9-cycle: Card, Grid, Grid, 4 Rows, twice, then Card, Grid.
        waitFor(() -> rows(list) == 16 && list.getChildCount() > 0);
        assertEquals("Pakistan", ((TextView) f.findViewById(R.id.title)).getText().toString().trim());

        // Scrolling far past the end triggers the next-page load.
        list.scrollBy(0, 100000);
        // Offset 21 brings the last 3 of the category's 24: Card, Grid.
        waitFor(() -> rows(list) == 18);

        list.scrollToPosition(0);
        waitFor(() -> list.findViewHolderForAdapterPosition(0) != null);
        // The source label of the first row opens that publisher's feed; the started intent is
        // replayed into a second activity.
        TextView source = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_home_source);
        assertEquals("Daily Ledger", source.getText().toString());
        source.performClick();
        FilterArticleActivity publisher = Robolectric.buildActivity(FilterArticleActivity.class,
                shadowOf(f).getNextStartedActivity()).setup().get();
        // A publisher feed shows the logo from the link extra in place of the title.
        assertEquals(View.VISIBLE, publisher.findViewById(R.id.img_logo).getVisibility());
        assertEquals(View.GONE, publisher.findViewById(R.id.title).getVisibility());
        // Daily Ledger's 12 articles: Card, Grid, Grid, 4 Rows, Card, Grid.
        RecyclerView publisherList = publisher.findViewById(R.id.recyclerview_filteractivity);
        waitFor(() -> rows(publisherList) == 9);

        // At the top, a tap on the logo loads the first page again, in place of the shown one.
        SwipeRefreshLayout spinner = publisher.findViewById(R.id.swiperefresh_filterarticle);
        publisher.findViewById(R.id.img_logo).performClick();
        assertTrue(spinner.isRefreshing());
        waitFor(() -> !spinner.isRefreshing());
        assertEquals(9, rows(publisherList));
    }

    @Test
    public void aFavouriteReachesTheServerAndOneTheServerRefusesIsReverted() throws IOException {
        storeCategoriesAndPublishers(userId);
        FilterArticleActivity f = open("Pakistan", 21, 0);
        RecyclerView list = f.findViewById(R.id.recyclerview_filteractivity);
        waitFor(() -> heart(list) != null);

        // The heart on the first row favourites article 104 for the registered user; the server's
        // list is polled until it holds exactly that id.
        heart(list).performClick();
        waitFor(() -> favouriteIds().equals(List.of(104)));

        // With an unregistered id the server refuses the next toggle; after the time-out toast and
        // one second of main-looper time, the heart is back on the red selected drawable it had
        // before the tap.
        TelenorPrefrences.create(f).saveAttribute("user_id", "not-registered");
        waitFor(() -> heart(list) != null);
        heart(list).performClick();
        waitFor(() -> f.getString(R.string.time_out).equals(ShadowToast.getTextOfLatestToast()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(R.drawable.ic_favourite_selected_red, shadowOf(heart(list).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void aShortLastPageShowsEveryArticleAndAnEmptyFeedShowsTheNoResultImage() {
        // Category 18 has four articles, a short page, so every one of them shows after a single
        // load.
        FilterArticleActivity technology = open("Technology", 18, 0);
        SwipeRefreshLayout spinner = technology.findViewById(R.id.swiperefresh_filterarticle);
        waitFor(() -> !spinner.isRefreshing());
        // 4 articles: Card, Grid, and a row for the fourth.
        assertEquals(3, rows(technology.findViewById(R.id.recyclerview_filteractivity)));

        // Publisher 99 has no articles, so the empty-feed image and a toast appear in place of
        // rows.
        FilterArticleActivity none = open("Nobody", 0, 99);
        waitFor(() -> none.findViewById(R.id.img_noresultfound_filter).getVisibility() == View.VISIBLE);
        assertEquals("No articles found", ShadowToast.getTextOfLatestToast());
    }

    private static FilterArticleActivity open(String title, int catId, int pubId) {
        // The link extra is the logo URL that a publisher feed shows.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FilterArticleActivity.class)
                .putExtra("title", title).putExtra("catId", catId).putExtra("pubId", pubId)
                .putExtra("link", "http://api.host.example/images/logo.png");
        return Robolectric.buildActivity(FilterArticleActivity.class, intent).setup().get();
    }

    private static int rows(RecyclerView list) {
        // Answers -1 before the adapter is set, so a wait for a count cannot pass early. A Card
        // holds one article, each Grid two and each Row one, so four articles make Card, Grid and
        // one Row: 1 + 2 + 1 over three items.
        return list.getAdapter() == null ? -1 : list.getAdapter().getItemCount();
    }

    private static ImageView heart(RecyclerView list) {
        // Null until the first row is laid out, which is what the waits poll for.
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(0);
        return row == null ? null : row.itemView.findViewById(R.id.img_home_fav);
    }

    private List<Integer> favouriteIds() {
        // The server is asked synchronously; an IOException becomes an AssertionError, so the
        // helper can be called inside waitFor lambdas.
        try {
            List<ArticleModal.Article> favs = ApiClient.getClient().create(ApiInterface.class)
                    .getFavorites(userId).execute().body().getArticles();
            return favs == null ? List.of() : favs.stream().map(ArticleModal.Article::getId).toList();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

}
