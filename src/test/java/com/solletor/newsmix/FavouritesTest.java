/*
 * Robolectric tests for the favourites screen; favourites are written to the test server through
 * the API before the screen opens. open builds a new FavoritesActivity from an explicit intent
 * each time. heart returns null until a row's holder exists, so it doubles as a readiness check
 * for waitFor, and title reads a row's headline. The tests cover the server's list and
 * unfavouriting, the empty image, an offline open that shows what an earlier online open kept, and
 * a fragment whose view is detached and attached again.
 */
package com.solletor.newsmix;

import static com.solletor.newsmix.AppTestSupport.freshProcess;
import static com.solletor.newsmix.AppTestSupport.storeCategoriesAndPublishers;
import static com.solletor.newsmix.AppTestSupport.registeredUser;
import static com.solletor.newsmix.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solletor.newsmix.activities.FavoritesActivity;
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
 * The favourites screen as Home's bookmark button opens it, for a user who favourited articles
 * elsewhere in the app.
 */
@RunWith(RobolectricTestRunner.class)
public class FavouritesTest {

    private String userId;
    private ApiInterface api;

    @Before
    public void setUp() throws Exception {
        freshProcess();
        userId = registeredUser();
        api = ApiClient.getClient().create(ApiInterface.class);
    }

    @Test
    public void listsTheServersFavouritesAndUnfavouritesRevertingARefusal() throws IOException {
        // Stores categories and publishers for the user before any article is favourited.
        storeCategoriesAndPublishers(userId);
        api.setFavorites(userId, "101", "set").execute();
        api.setFavorites(userId, "102", "set").execute();
        // With two favourites, the list shows 102 first and then 101, as the unfavourite below
        // proves by leaving 101.
        FavoritesActivity a = open();
        RecyclerView list = a.findViewById(R.id.recyclerview_fav);
        // Waiting for row 1 means both rows are laid out.
        waitFor(() -> heart(list, 1) != null);
        assertEquals("Pakistan win thrilling final over", title(list, 0));
        assertEquals("New phone maker opens Lahore plant", title(list, 1));
        // With favourites present, the no-favourites image is hidden.
        assertEquals(View.GONE, a.findViewById(R.id.img_no_fav).getVisibility());

        TelenorPrefrences prefs = TelenorPrefrences.create(a);
        // A user id the server does not know makes the unfavourite request fail.
        prefs.saveAttribute("user_id", "not-registered");
        heart(list, 0).performClick();
        waitFor(() -> a.getString(R.string.time_out).equals(ShadowToast.getTextOfLatestToast()));
        // Advances the main looper by a second so any work posted with a delay after the failure
        // runs before the heart is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The refusal puts the red selected heart back; the shadow reports which resource the
        // drawable came from.
        assertEquals(R.drawable.ic_favourite_selected_red, shadowOf(heart(list, 0).getDrawable()).getCreatedFromResId());

        // Restoring the real id lets the same click succeed.
        prefs.saveAttribute("user_id", userId);
        heart(list, 0).performClick();
        // Polls the server until only 101 is left, which shows row 0 was 102.
        waitFor(() -> {
            List<ArticleModal.Article> favs = favourites();
            return favs.size() == 1 && favs.get(0).getId() == 101;
        });
    }

    @Test
    public void noFavouritesShowsTheImageAndOfflineShowsTheStoredOnes() throws IOException {
        FavoritesActivity none = open();
        // With no favourites on the server, the image is shown.
        waitFor(() -> none.findViewById(R.id.img_no_fav).getVisibility() == View.VISIBLE);

        api.setFavorites(userId, "104", "set").execute();
        // This second, online open loads 104 and keeps it, which the offline open below relies on.
        RecyclerView stored = open().findViewById(R.id.recyclerview_fav);
        waitFor(() -> heart(stored, 0) != null);

        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The next screen is built with no active network.
        shadowOf(cm).setActiveNetworkInfo(null);
        FavoritesActivity offline = open();
        // The toast appears during setup, and the list still fills with the favourite from the
        // online open.
        assertEquals(offline.getString(R.string.no_internet_connection), ShadowToast.getTextOfLatestToast());
        RecyclerView list = offline.findViewById(R.id.recyclerview_fav);
        waitFor(() -> heart(list, 0) != null);
        assertEquals("Karachi gets new rapid bus line", title(list, 0));
    }

    @Test
    public void aRecreatedViewShowsTheFavouritesAgain() throws IOException {
        api.setFavorites(userId, "104", "set").execute();
        FavoritesActivity a = open();
        waitFor(() -> heart(a.findViewById(R.id.recyclerview_fav), 0) != null);

        // As a pager does with a page it keeps: the view goes and comes back, the fragment stays.
        FragmentManager fm = a.getSupportFragmentManager();
        Fragment page = fm.findFragmentById(R.id.container_favorites);
        // commitNow runs each transaction at once, so the view is destroyed on detach and made
        // again on attach before the lookup.
        fm.beginTransaction().detach(page).commitNow();
        fm.beginTransaction().attach(page).commitNow();
        // Looked up again, because the old RecyclerView went away with the destroyed view.
        RecyclerView list = a.findViewById(R.id.recyclerview_fav);
        waitFor(() -> heart(list, 0) != null);
    }

    private static FavoritesActivity open() {
        // setup takes the activity through creation to resumed and visible before it is returned.
        return Robolectric.buildActivity(FavoritesActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), FavoritesActivity.class)).setup().get();
    }

    private static ImageView heart(RecyclerView list, int row) {
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(row);
        // Null until the row's holder exists, which lets waitFor use it as a readiness test.
        return holder == null ? null : holder.itemView.findViewById(R.id.img_fav);
    }

    private static String title(RecyclerView list, int row) {
        // Assumes the row is laid out; callers wait for it first.
        return ((TextView) list.findViewHolderForAdapterPosition(row).itemView
                .findViewById(R.id.tv_search_articletitle)).getText().toString();
    }

    private List<ArticleModal.Article> favourites() {
        try {
            List<ArticleModal.Article> favs = api.getFavorites(userId).execute().body().getArticles();
            // A body without articles counts as an empty list, so size checks still work when
            // nothing is left.
            return favs == null ? List.of() : favs;
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

}
