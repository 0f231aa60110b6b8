/*
 * Opens the RSS article screen with fixed extras and checks that it loads the article link, saves
 * the favourite on the server, shares the share link and counts one read when left with back. A
 * second test covers a favourite the server refuses.
 */
package com.solletor.newsmix;

import static com.solletor.newsmix.AppTestSupport.freshProcess;
import static com.solletor.newsmix.AppTestSupport.registeredUser;
import static com.solletor.newsmix.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.ImageView;

import com.solletor.newsmix.activities.ArticleDetailRssActivity;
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
import java.util.List;

/**
 * The RSS article view, opened with the extras a list row puts for an rss "1" article.
 */
@RunWith(RobolectricTestRunner.class)
public class ArticleDetailRssTest {

    private static final String SAVED = "Article is saved for you to read later";

    private String userId;

    @Before
    public void setUp() throws Exception {
        freshProcess();
        // This user id is the one the screen's favourite request uses and the one favourites()
        // asks about.
        userId = registeredUser();
    }

    @Test
    public void loadsTheLinkFavouritesSharesAndCountsTheReadOnBack() throws IOException {
        ArticleDetailRssActivity a = open(101);
        WebView web = a.findViewById(R.id.webview_articledetail_content);
        assertEquals("http://techpulse.example/post/101", shadowOf(web).getLastLoadedUrl());

        a.findViewById(R.id.img_articledetail_fav).performClick();
        // The toast is checked right after the tap, before the server has answered.
        assertEquals(SAVED, ShadowToast.getTextOfLatestToast());
        waitFor(() -> {
            List<ArticleModal.Article> favs = favourites();
            // The server gives a null list when the user has no favourites, so null counts as not
            // yet saved.
            return favs != null && favs.get(0).getId() == 101;
        });

        a.findViewById(R.id.img_articledetail_share).performClick();
        // Sharing starts a chooser, which carries the SEND intent as EXTRA_INTENT.
        Intent send = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("http://api.host.example/news/view/101", send.getStringExtra(Intent.EXTRA_TEXT));

        // A down and then an up event make one back press; the read count then goes from 0 to 1.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(a.isFinishing());
        assertEquals(1, TelenorPrefrences.create(a).getIntAttribute("EXTRA_ARTICLE_READ_COUNT"));
    }

    @Test
    public void aFavouriteTheServerRefusesIsRevertedAndTheNextTapFavouritesAgain() {
        ArticleDetailRssActivity a = open(9999);
        ImageView fav = a.findViewById(R.id.img_articledetail_fav);
        fav.performClick();
        // The icon turns red at once, and the wait below sees it turn back when the request for
        // the unknown article 9999 fails.
        assertEquals(R.drawable.ic_favourite_selected_red, shadowOf(fav.getDrawable()).getCreatedFromResId());
        waitFor(() -> shadowOf(fav.getDrawable()).getCreatedFromResId() == R.drawable.ic_favourite_unselected);

        // A second SAVED toast shows the state was reset along with the icon, so this tap adds
        // again instead of removing.
        fav.performClick();
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals(SAVED, ShadowToast.getTextOfLatestToast());
    }

    private static ArticleDetailRssActivity open(int articleId) {
        // is_fav false makes the first tap an add; article_link is the same for every id, so the
        // loaded URL does not depend on articleId.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ArticleDetailRssActivity.class)
                .putExtra("catId", 18).putExtra("title", "New phone maker opens Lahore plant")
                .putExtra("pubId", 7).putExtra("cat_title", "Technology").putExtra("pub_title", "Tech Pulse")
                .putExtra("article_id", articleId).putExtra("article_link", "http://techpulse.example/post/101")
                .putExtra("share_link", "http://api.host.example/news/view/101").putExtra("is_fav", false);
        return Robolectric.buildActivity(ArticleDetailRssActivity.class, intent).setup().get();
    }

    private List<ArticleModal.Article> favourites() {
        try {
            // An IOException becomes an AssertionError so this can run inside a waitFor condition,
            // which cannot throw checked exceptions.
            return ApiClient.getClient().create(ApiInterface.class).getFavorites(userId).execute().body().getArticles();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }
}
