/*
 * Shows the user's favourite articles in a swipe-to-refresh list. Each resume or pull-down fetches
 * favourites from the server using the stored user id. A non-empty result is written into Realm,
 * keeping stored content when the server's is blank, and handed to the adapter; an empty result,
 * error or failure clears the list and shows the no-favourites image. Offline, the list is rebuilt
 * from favourites already stored in Realm. The adapter field is created by whichever path first
 * needs it and then reused, and the network callbacks touch the views built in onCreateView, so
 * that method must have run before any fetch.
 */
package com.solletor.newsmix.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.solletor.newsmix.R;
import com.solletor.newsmix.activities.FilterArticleActivity;
import com.solletor.newsmix.customadapters.SearchFagmentAdapter;
import com.solletor.newsmix.datamodals.ArticleModal;
import com.solletor.newsmix.interfaces.IOnCategoryOrPublisherClick;
import com.solletor.newsmix.realmcontrollers.ArticleController;
import com.solletor.newsmix.realmentitymodals.Articles;
import com.solletor.newsmix.retrofitrestclient.ApiClient;
import com.solletor.newsmix.retrofitrestclient.ApiInterface;
import com.solletor.newsmix.utils.DialogUtils;
import com.solletor.newsmix.utils.TelenorPrefrences;
import com.solletor.newsmix.utils.Utils;

import io.realm.RealmResults;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FavouriteFragment extends BaseFragment implements IOnCategoryOrPublisherClick {

    /**
     * Preference key whose value is read on each fetch and sent as the user id in the favourites
     * request.
     */
    private static final String EXTRA_USER_ID = "user_id";


    private ApiInterface apiInterface;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private SearchFagmentAdapter searchFagmentAdapter;
    /**
     * Set only from a successful, non-empty server response; it is the same list object the
     * adapter receives.
     */
    private ArrayList<ArticleModal.Article> articlesList;

    private AppCompatEditText editSearch;
    /**
     * Captured in onCreate; onFailure and onNoArticleFound use it for resources and toasts rather
     * than calling getActivity inside the callback.
     */
    private Context mContext;
    private SwipeRefreshLayout swipeRefreshLayout;
    private AppCompatImageView imgNoFav;

    /**
     * Takes no arguments and sets no bundle, so every instance starts with default state.
     */
    public static FavouriteFragment newInstance() {

        return new FavouriteFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The Retrofit service is built once per fragment instance and reused by every fetch.
        apiInterface = ApiClient.getClient().create(ApiInterface.class);
        mContext = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_favorites, container, false);

        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swiperefresh_fav);
        imgNoFav = (AppCompatImageView) rootView.findViewById(R.id.img_no_fav);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview_fav);
        // Kept as a field because moveToTop reads its child count and starts the smooth scroll
        // through it.
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        // A view made again for a fragment that kept its adapter gets that adapter back.
        recyclerView.setAdapter(searchFagmentAdapter);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The pull indicator is cleared first; getFavoriteArticles turns it on again only
                // when it goes to the network, so an offline refresh leaves it off.
                swipeRefreshLayout.setRefreshing(false);
                getFavoriteArticles();
            }
        });
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        mIsVisibleInPager = true;

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetching here reloads the list every time the fragment returns to the front, not only
        // when it is first shown.
        getFavoriteArticles();
    }

    public void getFavoriteArticles() {

        // The method is public and can be called while the fragment is detached, when getResources
        // and getContext cannot be used, so it returns early instead.
        if (!isAdded()) {
            return;
        }

        // Offline, the list comes from Realm instead, after the no-internet toast.
        if (!Utils.isConnectingToInternet(getActivity())) {
            DialogUtils.showToast(getActivity(), getResources().getString(R.string.no_internet_connection), Toast.LENGTH_SHORT);
            setAdapter();
            return;
        }

        // Every path below turns the spinner off again, either after the response is handled or
        // through onNoArticleFound, including the catch blocks and onFailure.
        swipeRefreshLayout.setRefreshing(true);
        // The id is read fresh on every call, so a changed stored id takes effect on the next
        // refresh.
        String userId = TelenorPrefrences.create(getContext()).getStringAttribute(EXTRA_USER_ID);
        Call<ArticleModal> call = apiInterface.getFavorites(userId);
        call.enqueue(new Callback<ArticleModal>() {
            @Override
            public void onResponse(Call<ArticleModal> call, Response<ArticleModal> response) {

                try {
                    if (response != null) {
                        // A missing body or a false status falls to the empty state with no toast.
                        if (response.body() != null && response.body().getStatus()) {

                            // A successful status with a null or empty list shows the empty state
                            // with the server's message as a toast.
                            if (response.body().getArticles() != null && !response.body().getArticles().isEmpty()) {
                                imgNoFav.setVisibility(View.GONE);
                                // Runs before the list reaches the adapter, so content restored
                                // from Realm is already in the objects when the rows bind.
                                addArticlesToRealm(response.body().getArticles());

                                articlesList = response.body().getArticles();
                                if (searchFagmentAdapter != null) {

                                    searchFagmentAdapter.setData(articlesList);
                                    searchFagmentAdapter.notifyDataSetChanged();

                                } else {
                                    // Reached only when no earlier path created an adapter; later
                                    // responses take the setData branch above.
                                    searchFagmentAdapter = new SearchFagmentAdapter(getContext(), FavouriteFragment.this, articlesList, "", "");
                                    searchFagmentAdapter.setData(articlesList);
                                    // Attaching is needed only at creation, because later results
                                    // reuse the same adapter through setData.
                                    recyclerView.setAdapter(searchFagmentAdapter);
                                }
                            } else {
                                onNoArticleFound(searchFagmentAdapter, response.body().getMessage());
                            }

                        } else {
                            onNoArticleFound(searchFagmentAdapter, "");
                        }

                    } else {
                        onNoArticleFound(searchFagmentAdapter, response.body().getMessage());
                    }

                    // Turns the spinner off on the success path; the empty branches have already
                    // done so through onNoArticleFound.
                    swipeRefreshLayout.setRefreshing(false);

                } catch (NullPointerException ne) {
                    onNoArticleFound(searchFagmentAdapter, "");
                    ne.printStackTrace();
                } catch (Exception e) {
                    onNoArticleFound(searchFagmentAdapter, "");
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ArticleModal> call, Throwable t) {

                // The message is resolved before the try, so all three calls show the same toast
                // text.
                String msg = mContext.getResources().getString(R.string.internet_issue);
                try {
                    onNoArticleFound(searchFagmentAdapter, msg);

                } catch (NullPointerException e) {
                    onNoArticleFound(searchFagmentAdapter, msg);
                    e.printStackTrace();
                } catch (Exception e) {
                    onNoArticleFound(searchFagmentAdapter, msg);
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Offline fallback that copies each stored Realm favourite into the network article type, so
     * the adapter receives the same kind of objects on both paths.
     */
    private void setAdapter() {

        ArrayList<ArticleModal.Article> articlesList = new ArrayList<>();

        RealmResults<Articles> articles = ArticleController.with(getActivity()).getFavoriteArticle();

        // A null or empty Realm result leads to the empty state below.
        if (articles != null && articles.size() > 0) {
            // One field-by-field copy per Realm row, in the order the results give them.
            for (int i = 0; i < articles.size(); i++) {

                ArticleModal.Article article = new ArticleModal.Article();

                article.setId(articles.get(i).getId());
                article.setTitle(articles.get(i).getTitle());
                article.setCategoryId(articles.get(i).getCategoryId());
                article.setCategory(articles.get(i).getCategory());
                article.setImage(articles.get(i).getImage());
                article.setSmallImage(articles.get(i).getSmallImage());
                article.setPublisherId(articles.get(i).getPublisherId());
                article.setPublisher(articles.get(i).getPublisher());
                article.setPublisherLogo(articles.get(i).getPublisherLogo());
                article.setCategoryImage(articles.get(i).getCategoryImage());
                article.setPublishDate(articles.get(i).getPublishDate());
                article.setFavourite(articles.get(i).isFavourite());
                article.setContent(articles.get(i).getContent());
                article.setBgColor(articles.get(i).getBgColor());
                article.setRss(articles.get(i).getRss());
                article.setRssLink(articles.get(i).getRssLink());
                article.setShareLink(articles.get(i).getShareLink());

                articlesList.add(article);
            }
        }

        // The local list here is never null; its size alone chooses between showing rows and the
        // empty state.
        if (articlesList != null && articlesList.size() > 0) {

            // Only this path sets the list visible explicitly; onNoArticleFound shows the image
            // but does not hide the list.
            recyclerView.setVisibility(View.VISIBLE);
            imgNoFav.setVisibility(View.GONE);

            if (searchFagmentAdapter != null) {
                searchFagmentAdapter.setData(articlesList);
                searchFagmentAdapter.notifyDataSetChanged();
            } else {

                searchFagmentAdapter = new SearchFagmentAdapter(getContext(), this, articlesList, "", "");
                searchFagmentAdapter.setData(articlesList);
                recyclerView.setAdapter(searchFagmentAdapter);
                searchFagmentAdapter.notifyDataSetChanged();
            }
        } else {
            // An empty store gives the empty state without a second toast, since the caller
            // already showed the no-internet message.
            onNoArticleFound(searchFagmentAdapter, "");
        }
    }

    /**
     * Empties the list, stops the spinner and shows the no-favourites image, and a non-empty
     * message as a toast.
     */
    private void onNoArticleFound(SearchFagmentAdapter adapter, String message) {

        // The adapter is reset before the image is shown so no old rows stay behind it;
        // resetAdapter also creates the adapter when none exists, so later setData calls find one.
        resetAdapter();
        swipeRefreshLayout.setRefreshing(false);
        imgNoFav.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(message)) {
            DialogUtils.showToast(mContext, message, Toast.LENGTH_SHORT);
        }
    }

    /**
     * Hands the adapter a new empty list instead of clearing the old one, so the articlesList
     * field keeps its contents.
     */
    private void resetAdapter() {

        ArrayList<ArticleModal.Article> articlesList = new ArrayList<>();
        if (searchFagmentAdapter != null) {
            searchFagmentAdapter.setData(articlesList);
            searchFagmentAdapter.notifyDataSetChanged();
        } else {

            searchFagmentAdapter = new SearchFagmentAdapter(getActivity(), this, articlesList, "", "");
            recyclerView.setAdapter(searchFagmentAdapter);
            searchFagmentAdapter.notifyDataSetChanged();
        }
    }

    /**
     * For each server article it looks up any existing Realm row by id, builds a fresh Realm
     * object from the server fields and saves it with addOrUpdateArticle.
     */
    private void addArticlesToRealm(ArrayList<ArticleModal.Article> articles) {

        for (int i = 0; i < articles.size(); i++) {

            // Looked up before the new object is built, so the old content is still available for
            // the restore step below.
            Articles previousArticle = ArticleController.with(getActivity()).getArticlesByID(articles.get(i).getId());

            Articles realmArticle = new Articles();
            realmArticle.setId(articles.get(i).getId());
            realmArticle.setTitle(articles.get(i).getTitle());
            realmArticle.setCategoryId(articles.get(i).getCategoryId());
            realmArticle.setCategory(articles.get(i).getCategory());
            realmArticle.setImage(articles.get(i).getImage());
            realmArticle.setSmallImage(articles.get(i).getSmallImage());
            realmArticle.setPublisherId(articles.get(i).getPublisherId());
            realmArticle.setPublisher(articles.get(i).getPublisher());
            realmArticle.setPublisherLogo(articles.get(i).getPublisherLogo());
            realmArticle.setCategoryImage(articles.get(i).getCategoryImage());
            realmArticle.setPublishDate(articles.get(i).getPublishDate());
            realmArticle.setFavourite(articles.get(i).is_favourite());
            realmArticle.setContent(articles.get(i).getContent());
            realmArticle.setBgColor(articles.get(i).getBgColor());
            realmArticle.setRss(articles.get(i).getRss());
            realmArticle.setRssLink(articles.get(i).getRssLink());
            realmArticle.setShareLink(articles.get(i).getShareLink());
            // Every row saved from this screen is marked as coming from the favourites list.
            realmArticle.setFromFavourite(true);

            // Keep the locally stored content when the server sends none
            if ((articles.get(i).getContent() == null || articles.get(i).getContent().trim().isEmpty()) && previousArticle != null) {
                // The server list is the same list given to the adapter in onResponse, so writing
                // the stored content back here also shows it on screen, not just in Realm.
                articles.get(i).setContent(previousArticle.getContent());
                // The Realm object gets the same restored content, so the stored copy does not
                // lose it on this save.
                realmArticle.setContent(articles.get(i).getContent());
            }

            // One save per article, including rows whose content was left unchanged.
            ArticleController.with(getActivity()).addOrUpdateArticle(realmArticle);

        }
    }

    /**
     * Scrolls the list back to the first row, starting a smooth scroll and then jumping to the
     * top.
     */
    public void moveToTop() {
        LinearSmoothScroller smoothScroller = new LinearSmoothScroller(getActivity()) {
            @Override
            protected int getVerticalSnapPreference() {
                return LinearSmoothScroller.SNAP_TO_START;
            }
        };
        // The target is the child count minus 20, floored at 0: with 8 children it is 0, with 25
        // it is 5.
        int posTemp = layoutManager.getChildCount() - 20 < 0 ? 0 : layoutManager.getChildCount() - 20;
        smoothScroller.setTargetPosition(posTemp);
        layoutManager.startSmoothScroll(smoothScroller);

        (new Handler()).postDelayed(new Runnable() {
            @Override
            public void run() {
                recyclerView.scrollToPosition(0);
            }
        }, 150);
    }

    /**
     * Fixed names returned to BaseFragment's screen and analytics hooks.
     */
    @Override
    protected String getScreenName() {
        return "Favorite";
    }

    @Override
    protected String getGACategory() {
        return "NewsFeedViewed";
    }

    @Override
    protected String getGAAction() {
        return "SavedArticles";
    }

    @Override
    protected String getGALabel() {
        return "SavedArticles";
    }

    /**
     * Opens the filter screen, passing the clicked category id, publisher id, title and link as
     * extras under these string keys.
     */
    @Override
    public void onCategoryOrPublisherClick(int catId, int pubId, String title, String link) {

        Intent intent = new Intent(getActivity(), FilterArticleActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("catId", catId);
        intent.putExtra("pubId", pubId);
        intent.putExtra("link", link);
        getActivity().startActivity(intent);
    }
}
