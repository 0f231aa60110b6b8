/*
 * Opens the article screen with only an article id and checks it against the local news server. It
 * covers the fetched title, category and HTML, favourites added and removed on the server, and the
 * share, category and publisher intents. It also covers what the screen shows for an unknown
 * article, a failed fetch and no network, where an article opened online earlier is shown at once
 * from its stored copy. The last test leaves the screen before the server answers and checks that
 * the late answer changes nothing.
 */
package com.solletor.newsmix;

import static com.solletor.newsmix.AppTestSupport.callsEnd;
import static com.solletor.newsmix.AppTestSupport.freshProcess;
import static com.solletor.newsmix.AppTestSupport.registeredUser;
import static com.solletor.newsmix.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.solletor.newsmix.activities.ArticleDetailActivity;
import com.solletor.newsmix.activities.FilterArticleActivity;
import com.solletor.newsmix.datamodals.ArticleModal;
import com.solletor.newsmix.retrofitrestclient.ApiClient;
import com.solletor.newsmix.retrofitrestclient.ApiInterface;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.List;

/**
 * The article screen as a list row opens it: the server's article, its favourite, share and links,
 * and what it shows when the server or the network can't give the article.
 */
@RunWith(RobolectricTestRunner.class)
public class ArticleDetailTest {

    private String userId;

    @Before
    public void setUp() throws Exception {
        freshProcess();
        // Each test registers a new device, so the favourite counts below see only this test's
        // favourites.
        userId = registeredUser();
    }

    @Test
    public void showsTheServersArticleAndFavouritesItOnTheServer() throws IOException {
        ArticleDetailActivity a = open(102);
        // The title is filled in only when the server's answer arrives, so the test waits for it.
        waitFor(() -> "Pakistan win thrilling final over".equals(text(a, R.id.tv_articledetail_title)));
        assertEquals("Cricket", text(a, R.id.tv_articledetail_category));
        WebView content = a.findViewById(R.id.webview_articledetail_content);
        // The HTML goes in as it is, not as URL-encoded data where % and # would be read as escapes.
        assertTrue(shadowOf(content).getLastLoadDataWithBaseURL().data.contains("Our Cricket desk"));

        View fav = a.findViewById(R.id.img_articledetail_fav);
        fav.performClick();
        // The toast comes after the server answers, so waiting for it also waits for the favourite
        // to be stored.
        waitFor(() -> a.getString(R.string.add_fav).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, favourites().size());
        fav.performClick();
        waitFor(() -> a.getString(R.string.remove_Fav).equals(ShadowToast.getTextOfLatestToast()));
        // Once the last favourite is removed the server gives null, not an empty list.
        assertNull(favourites());
    }

    @Test
    public void sharesTheShareLinkAndOpensTheCategoryAndPublisherFeeds() {
        ArticleDetailActivity a = open(102);
        waitFor(() -> !text(a, R.id.tv_articledetail_title).isEmpty());

        a.findViewById(R.id.img_articledetail_share).performClick();
        Intent chooser = shadowOf(a).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("http://api.host.example/news/view/102", send.getStringExtra(Intent.EXTRA_TEXT));

        a.findViewById(R.id.tv_articledetail_category).performClick();
        Intent category = shadowOf(a).getNextStartedActivity();
        assertEquals(FilterArticleActivity.class.getName(), category.getComponent().getClassName());
        assertEquals("Cricket", category.getStringExtra("title"));
        // The category link passes catId 19 and leaves pubId at 0; the publisher link below does
        // the reverse with pubId 2.
        assertEquals(19, category.getIntExtra("catId", -1));
        assertEquals(0, category.getIntExtra("pubId", -1));

        a.findViewById(R.id.img_articledetail_publisherlogo).performClick();
        Intent publisher = shadowOf(a).getNextStartedActivity();
        assertEquals("Metro Times", publisher.getStringExtra("title"));
        assertEquals(0, publisher.getIntExtra("catId", -1));
        assertEquals(2, publisher.getIntExtra("pubId", -1));
        assertEquals("http://api.host.example/images/publishers/2.png", publisher.getStringExtra("link"));
    }

    @Test
    public void anUnknownArticleShowsNoContentAndOfflineShowsTheStoredCopyOrSaysThereIsNone() {
        ArticleDetailActivity unknown = open(9999);
        // The server does not know 9999, so the no-result image shows and the content container is
        // hidden.
        waitFor(() -> unknown.findViewById(R.id.img_noresultfound).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, unknown.findViewById(R.id.root_container).getVisibility());

        // Opening 104 online is what leaves the stored copy that the offline open shows.
        ArticleDetailActivity online = open(104);
        waitFor(() -> !text(online, R.id.tv_articledetail_title).isEmpty());
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the app treats the device as offline from here on.
        shadowOf(cm).setActiveNetworkInfo(null);

        ArticleDetailActivity offline = open(104);
        // Checked without waiting: offline, the stored copy is already shown when setup returns.
        assertEquals("Karachi gets new rapid bus line", text(offline, R.id.tv_articledetail_title));
        assertEquals("Pakistan", text(offline, R.id.tv_articledetail_category));
        WebView stored = offline.findViewById(R.id.webview_articledetail_content);
        assertTrue(shadowOf(stored).getLastLoadDataWithBaseURL().data.contains("Our Pakistan desk"));
        offline.findViewById(R.id.img_articledetail_share).performClick();
        assertEquals(offline.getString(R.string.time_out), ShadowToast.getTextOfLatestToast());

        // 105 was never opened online, so no copy exists and the screen says so.
        open(105);
        assertEquals(offline.getString(R.string.no_offline_data_found), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void afterAFailedFetchTheLinksWaitAndARefreshOnlineOrOfflineShowsTheArticle() throws Exception {
        // serverGone returns the earlier port; the finally puts it back into https.proxyPort so
        // later requests reach the server even if the wait fails.
        String port = CategorySelectionTest.serverGone();
        ArticleDetailActivity online;
        ArticleDetailActivity offline;
        try {
            online = open(102);
            // Both screens fail to fetch; one is later refreshed online and the other offline.
            offline = open(102);
            waitFor(() -> noContentShown(online) && noContentShown(offline));
        } finally {
            System.setProperty("https.proxyPort", port);
        }
        online.findViewById(R.id.tv_articledetail_category).performClick();
        online.findViewById(R.id.img_articledetail_publisherlogo).performClick();
        // With no article loaded, neither link starts anything.
        assertNull(shadowOf(online).getNextStartedActivity());

        refresh(online);
        waitFor(() -> "Pakistan win thrilling final over".equals(text(online, R.id.tv_articledetail_title)));
        assertFalse(noContentShown(online));

        // The network goes off only after the online refresh has stored the article, so the
        // offline refresh shows it without waiting.
        shadowOf((ConnectivityManager) online.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        refresh(offline);
        assertEquals("Pakistan win thrilling final over", text(offline, R.id.tv_articledetail_title));
        assertFalse(noContentShown(offline));
    }

    @Test
    public void withoutExtrasBackFinishesAndAnAnswerAfterLeavingIsDropped() throws Exception {
        ActivityController<ArticleDetailActivity> screen;
        synchronized (AppTestSupport.server()) { // the server answers only once this block ends
            // Built without extras, so there is no article id.
            screen = Robolectric.buildActivity(ArticleDetailActivity.class).setup();
            screen.get().onBackPressed();
            assertTrue(screen.get().isFinishing());
            screen.pause().stop().destroy();
        }
        // Lets the held answer arrive and runs its callback on the destroyed screen.
        callsEnd();
        // The no-content views are unchanged, so the late answer was dropped.
        assertFalse(noContentShown(screen.get()));
    }

    private static boolean noContentShown(ArticleDetailActivity a) {
        return a.findViewById(R.id.img_noresultfound).getVisibility() == View.VISIBLE
                && a.findViewById(R.id.root_container).getVisibility() == View.GONE;
    }

    private static void refresh(ArticleDetailActivity a) throws Exception {
        // Reads the support library's private listener field and calls onRefresh directly, in
        // place of a pull gesture.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(a.findViewById(R.id.swiperefresh_articledetail))).onRefresh();
    }

    private static ArticleDetailActivity open(int articleId) {
        // Only article_id is passed, so the title, category and links all come from the fetch or
        // the stored copy.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ArticleDetailActivity.class)
                .putExtra("article_id", articleId);
        return Robolectric.buildActivity(ArticleDetailActivity.class, intent).setup().get();
    }

    private static String text(ArticleDetailActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private List<ArticleModal.Article> favourites() throws IOException {
        // Returns null when the user has no favourites.
        return ApiClient.getClient().create(ApiInterface.class).getFavorites(userId).execute().body().getArticles();
    }
}
