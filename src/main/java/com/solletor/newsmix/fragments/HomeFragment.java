/*
 * Shows a news feed of article groups in a RecyclerView, either the home feed (catid -1) or one
 * category, with pull-to-refresh, paging on scroll and favourite toggling. getArticles asks the
 * shared FeedManager to refresh or load more. Results come back asynchronously through
 * feedListener, which is added in onAttach and removed in onDetach: its loaded callback creates,
 * replaces or extends the adapter, and its failed callback shows an empty state. The isLoading
 * flag is shared by the scroll listener, getArticles, the listener and onResume, and holds back
 * paging and the resume reload while a request is pending. Favourite changes are applied locally
 * first (stored article, in-memory list, adapter), then sent to the server and undone if the call
 * does not succeed.
 */
package com.solletor.newsmix.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.solletor.newsmix.R;
import com.solletor.newsmix.TelenorApp;
import com.solletor.newsmix.customadapters.HomeFragementAdapter;
import com.solletor.newsmix.datamanagers.FeedManager;
import com.solletor.newsmix.datamanagers.InstanceFactory;
import com.solletor.newsmix.datamodals.ArticleModal;
import com.solletor.newsmix.datamodals.GeneralResponseModal;
import com.solletor.newsmix.datamodals.HomeFragmentArticleModel;
import com.solletor.newsmix.interfaces.Callback;
import com.solletor.newsmix.interfaces.IOnFavoriteClick;
import com.solletor.newsmix.mixpanel.AnalyticsManager;
import com.solletor.newsmix.realmcontrollers.ArticleController;
import com.solletor.newsmix.realmcontrollers.CategoryController;
import com.solletor.newsmix.realmcontrollers.PublisherController;
import com.solletor.newsmix.realmentitymodals.Articles;
import com.solletor.newsmix.retrofitrestclient.ApiClient;
import com.solletor.newsmix.retrofitrestclient.ApiInterface;
import com.solletor.newsmix.utils.DialogUtils;
import com.solletor.newsmix.utils.TelenorConstants;
import com.solletor.newsmix.utils.TelenorPrefrences;
import com.solletor.newsmix.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Response;

public class HomeFragment extends BaseFragment implements IOnFavoriteClick {


    private HomeFragementAdapter homeFragementAdapter;
    private ArrayList<ArticleModal.Article> articlesList;
    private ApiInterface apiInterface;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Holds the list from the latest non-empty loaded event. getArticles uses it to tell whether
     * anything has been shown, and favourite updates index into it by group and article position.
     */
    private List<HomeFragmentArticleModel> homeFragmentArticleModelList;
    public RecyclerView recyclerView;
    public LinearLayoutManager layoutManager;


    /**
     * Divisor for returnPageIndex: with 21 per page, item index 45 falls on page 45 / 21 = 2.
     */
    private int mPageSize = 21;
    private int index = 1;
    /**
     * Set when a feed request starts. Cleared by loaded, whatever its category, and by
     * onNoArticleFound. While it is set, scrolling does not page and onResume does not reload.
     */
    private boolean isLoading = false;
    private AppCompatImageView imgNoResultFound;
    private LinearLayout llNoDataFound;
    private LinearLayout llNoInternet;
    /**
     * Passed to every adapter this fragment creates; it is set only through newInstance.
     */
    private Callback<Boolean, Integer> selectCatCallback;
    /**
     * Started from the activity, so the result for request code BACK_FROM_ARTICLE goes to the
     * activity's onActivityResult, not this fragment's.
     */
    private Callback<Boolean, Intent> articleCallback = new Callback<Boolean, Intent>() {
        @Override
        public void call(Boolean isTab, Intent data) {
            getActivity().startActivityForResult(data, TelenorConstants.BACK_FROM_ARTICLE);
        }
    };
    private FeedManager.FeedListener feedListener = new FeedManager.FeedListener() {
        @Override
        public void updated(int rssid, int articleId) {
            // Any article change redraws every row, whatever rssid and articleId name. Before the
            // first load there is no adapter, so there is nothing to redraw.
            if (homeFragementAdapter != null) {
                homeFragementAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void loaded(boolean refresh, String cat, List<HomeFragmentArticleModel> articleModels, boolean flush) {
            // Events can arrive while the fragment has no host, and then the views and resources
            // used below are not available.
            if (!isAdded()) return;
            // Only events for this feed are applied. An empty category matches the home feed
            // (catid -1), and otherwise the decimal text must match, so catid 7 accepts cat "7"
            // but not "07" or null.
            if ((TextUtils.isEmpty(cat) && catid == -1) || Integer.toString(catid).equals(cat)) {
                swipeRefreshLayout.setRefreshing(false);
                // The flush flag from the manager means the cached rows are stale, so the adapter
                // is flushed before new data is applied.
                if (flush && homeFragementAdapter != null) {
                    homeFragementAdapter.flush();
                }
                llNoDataFound.setVisibility(View.GONE);
                llNoInternet.setVisibility(View.GONE);

                // A non-empty list either replaces the rows (refresh) or is appended to them (load
                // more). An empty or null list is treated as no result.
                if (articleModels != null && articleModels.size() > 0) {
                    homeFragmentArticleModelList = articleModels;
                    if (refresh) {
                        if (homeFragementAdapter != null) {
                            homeFragementAdapter.setData(articleModels);
                            recyclerView.setItemViewCacheSize(articleModels.size());
                            homeFragementAdapter.notifyDataSetChanged();

                        } else {
                            // The first refresh that returns data builds the adapter. The fourth
                            // argument is true only for the home feed, and the category and
                            // category-select callback are handed over before the adapter is
                            // attached.
                            homeFragementAdapter = new HomeFragementAdapter(getActivity(), null, articleModels, catid == -1, true, articleCallback);
                            homeFragementAdapter.setCatId(catid);
                            recyclerView.setItemViewCacheSize(articleModels.size());
                            homeFragementAdapter.setCatCallback(selectCatCallback);
                            recyclerView.setAdapter(homeFragementAdapter);
                        }
                    } else {
                        // A load-more result is appended to the rows already shown instead of
                        // replacing them.
                        homeFragementAdapter.appendData(articleModels);
                        recyclerView.setItemViewCacheSize(articleModels.size());
                        homeFragementAdapter.notifyDataSetChanged();
                    }
                    // Any non-empty result re-enables paging, and an empty one below turns it off,
                    // so scrolling to the end stops requesting more once a page comes back empty.
                    homeFragementAdapter.setCanLoadMore(true);
                } else {
                    // A null message means no toast; the no-data panel appears only if nothing is
                    // on screen yet.
                    onNoArticleFound(null);
                    if (homeFragementAdapter != null) {
                        homeFragementAdapter.setCanLoadMore(false);
                    }
                }

            }
            // Cleared even when the event was for another category, so a pending page request of
            // this fragment stops blocking further scrolling.
            isLoading = false;
        }

        @Override
        public void failed(String cat) {
            if (!isAdded()) return;
            if ((TextUtils.isEmpty(cat) && catid == -1) || Integer.toString(catid).equals(cat)) {
                // The failure message is shown only when the list is empty, because
                // onNoArticleFound keeps any rows already displayed and then shows nothing.
                onNoArticleFound(getResources().getString(R.string.internet_issue));
            }

        }
    };
    /**
     * Time of the last onPause in milliseconds. 0 means not paused since the last resume reload,
     * so the first onResume never reloads.
     */
    private long pauseTime = 0;
    /**
     * -1 selects the home feed: requests send a null category, and loaded events with an empty
     * category match it. Any other value is sent as its decimal text.
     */
    private int catid = -1;
    private int pubid = -1;
    private String catTitle = null;
    private int newsFeedPageIndex = 0;

    /**
     * The category-select callback is stored on the instance directly and reaches adapters when
     * they are created.
     */
    public static HomeFragment newInstance(Callback<Boolean, Integer> selectCatCallback) {

        HomeFragment fragment = new HomeFragment();
        fragment.selectCatCallback = selectCatCallback;
        return fragment;
    }

    public void setArticleCallback(Callback<Boolean, Intent> articleCallback) {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Registration is paired with onDetach, so feed events are received only while the
        // fragment is attached. The EventBus register needs at least one @Subscribe method, which
        // onEventReceived provides.
        EventBus.getDefault().register(this);
        InstanceFactory.getInstance(getActivity()).getFeedManager().addListener(feedListener);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.getDefault().unregister(this);
        InstanceFactory.getInstance(getActivity()).getFeedManager().removeListener(feedListener);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The Retrofit service is created once per fragment instance and is used only for
        // favourite updates; feed data goes through FeedManager.
        apiInterface = ApiClient.getClient().create(ApiInterface.class);
        updateData();
    }

    private void updateData() {
        catid = getCatid();
        catTitle = getCatTitle();
    }

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
        updateData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);

        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swiperefresh_homefragment);
        imgNoResultFound = (AppCompatImageView) view.findViewById(R.id.img_noresultfound);
        llNoDataFound = (LinearLayout) view.findViewById(R.id.ll_no_data_found);
        llNoInternet = (LinearLayout) view.findViewById(R.id.ll_no_internet);

        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview_homefragment);
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.addOnScrollListener(recyclerViewOnScrollListener);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull refreshes without purging the FeedManager cache, unlike the initial and
                // resume loads.
                getArticles(true, false);
            }
        });

        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        init();
    }


    public void init() {
        // Only the home feed starts loading by itself, with a purge. For a category feed nothing
        // is requested here; refresh() and moveToTop() are the shown paths that start one.
        if (catid == -1) {
            getArticles(true, true);
        }
    }

    public void refresh() {
        // Same request as pull-to-refresh: replace the rows and keep the cache.
        getArticles(true, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads when the fragment was away for at least 5 * 60 * 1000 = 300000 ms. Paused at t
        // and resumed at t + 299999 does nothing, while t + 300000 reloads. pauseTime is reset so
        // one pause triggers at most one reload.
        if (!isLoading && pauseTime != 0 && System.currentTimeMillis() - pauseTime >= 5 * 60 * 1000) {
            pauseTime = 0;
            recyclerView.scrollToPosition(0);
            getArticles(true, true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Recorded on every pause, so the five-minute gap is measured from the most recent one.
        pauseTime = System.currentTimeMillis();
    }


    /**
     * Pagination using RecyclerView
     */
    private RecyclerView.OnScrollListener recyclerViewOnScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            int visibleItemCount = layoutManager.getChildCount();
            int totalItemCount = layoutManager.getItemCount();
            int pastVisibleItems = layoutManager.findFirstVisibleItemPosition();


            int lastvisibleItem = layoutManager.findLastVisibleItemPosition();

            // Upward scrolls never page.
            if (dy > 0) //check for scroll down
            {
                if (!isLoading && homeFragementAdapter.canLoadMore()) {
                    // Pages only when the last item is on screen. With 10 items, the first visible
                    // at 6 and 4 attached children: 4 + 6 >= 10 and 9 >= 9, so more is requested.
                    if ((visibleItemCount + pastVisibleItems) >= totalItemCount && lastvisibleItem >= totalItemCount - 1) {
                        isLoading = true;
                        getArticles(false, false);
                    }
                }
            }
        }
    };


    private void getArticles(boolean refresh, boolean purgeCache) {
        if (!isAdded()) return;
        // Offline with rows already loaded: stop the spinner, hide both panels and keep the
        // current list, then return without asking FeedManager.
        if (homeFragmentArticleModelList != null && homeFragmentArticleModelList.size() > 0 && !Utils.isConnectingToInternet(getActivity())) {
            swipeRefreshLayout.setRefreshing(false);
            llNoInternet.setVisibility(View.GONE);
            llNoDataFound.setVisibility(View.GONE);
            DialogUtils.showToast(getActivity(), getResources().getString(R.string.no_internet_connection), Toast.LENGTH_SHORT);
            return;
        } else if (!Utils.isConnectingToInternet(getActivity())) {
            swipeRefreshLayout.setRefreshing(false);

            if (homeFragementAdapter == null) {
                llNoInternet.setVisibility(View.VISIBLE);
                llNoDataFound.setVisibility(View.GONE);
            } else {
                llNoInternet.setVisibility(View.GONE);
                llNoDataFound.setVisibility(View.GONE);
            }
            DialogUtils.showToast(getActivity(), getResources().getString(R.string.no_internet_connection), Toast.LENGTH_SHORT);
            return;
        }

        // The spinner is shown only for refresh; load-more relies on isLoading alone.
        swipeRefreshLayout.setRefreshing(refresh);
        isLoading = true;
        FeedManager feedManager = InstanceFactory.getInstance(getActivity()).getFeedManager();

        if (refresh) {
            // The category key is null for the home feed or the decimal catid, the same form
            // loaded() and failed() match against.
            feedManager.refreshArticles(catid != -1 ? Integer.toString(catid) : null, purgeCache);
            AnalyticsManager.getInstance(getContext()).trackMixPanel("News Feed Refresh", "Screen", getScreenName());
        } else {
            feedManager.loadMore(catid == -1 ? null : Integer.toString(catid));
            AnalyticsManager.getInstance(getContext()).trackMixPanel("News Feed Scrolled Down To View More Content",
                    "Page_No",
                    newsFeedPageIndex,
                    "Screen",
                    getScreenName()
            );
            AnalyticsManager.getInstance(getContext()).track("MoreNewsLoaded", "CategoryFeed", getGALabel(), null);
        }
    }


    public void setFavorite(final int articleId, final String action, final int position, final int articlePosition) {
        // "set" marks the article as a favourite; any other action string unmarks it, and the same
        // string is sent to the server.
        final boolean favorite = "set".equals(action);
        setFavoriteLocal(favorite, articleId, position, articlePosition);
        // position picks the group in homeFragmentArticleModelList and articlePosition the article
        // inside it. They are read after the local update, so the analytics below see the new
        // state.
        final ArticleModal.Article article = homeFragmentArticleModelList.get(position).getArticles().get(articlePosition);
        AnalyticsManager.getInstance(getActivity()).trackMixPanel(
                "Article Favourite Clicked",
                "Article_Id",
                articleId,
                "Title",
                article.getTitle(),
                "Publisher_Id",
                article.getPublisherId(),
                "Category_Id",
                article.getCategoryId(),
                "Publisher",
                PublisherController.with(TelenorApp.getInstance()).getPublisher(article.getPublisherId()).getTitle(),
                "Category",
                CategoryController.with(TelenorApp.getInstance()).getCategory(article.getCategoryId()).getTitle(),
                "Url",
                article.getRssLink(),
                "Is_Marked_Favourite",
                favorite ? "true" : "false"
        );
        // Exceptions from the publisher and category lookups are caught here so that the server
        // request below is still sent. is_favourite() already holds the new value, giving 1 for
        // saved and -1 for unsaved.
        try {
            final String publisher = PublisherController.with(TelenorApp.getInstance()).getPublisher(article.getPublisherId()).getTitle();
            final String category = CategoryController.with(TelenorApp.getInstance()).getCategory(article.getCategoryId()).getTitle();

            if (publisher != null && category != null) {
                AnalyticsManager.getInstance(getContext()).track("SavedUnsavedArticles", publisher, category, article.is_favourite() ? 1 : -1);
            }
        } catch (Exception e) {

        }
        // The request is keyed by the "user_id" preference string and the article id as text.
        apiInterface.setFavorites(TelenorPrefrences.create(getActivity()).getStringAttribute("user_id"), String.valueOf(articleId), action).enqueue(new retrofit2.Callback<GeneralResponseModal>() {
            @Override
            public void onResponse(Call<GeneralResponseModal> call, Response<GeneralResponseModal> response) {
                // A missing body or a false status counts as failure and undoes the local change.
                // The toast needs an attached fragment, but the revert runs either way.
                if (response == null || response.body() == null || !response.body().getStatus()) {
                    revert();
                    // Once the user has left the screen there is no activity to show the toast in.
                    if (isAdded()) {
                        DialogUtils.showToast(getActivity(), getActivity().getResources().getString(R.string.time_out), Toast.LENGTH_SHORT);
                    }
                }
            }

            private void revert() {
                setFavoriteLocal(!favorite, articleId, position, articlePosition);
            }

            @Override
            public void onFailure(Call<GeneralResponseModal> call, Throwable t) {
                // getResources throws when the fragment is no longer attached; the catch keeps
                // that from escaping the Retrofit callback after the revert.
                try {
                    revert();
                    DialogUtils.showToast(getActivity(), getResources().getString(R.string.internet_issue), Toast.LENGTH_SHORT);


                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    private void setFavoriteLocal(boolean favorite, int articleId, int position, int articlePosition) {
        // Three copies change together: the stored article record, the in-memory model used for
        // later lookups, and the adapter display.
        setFavorite(favorite, articleId);
        homeFragmentArticleModelList.get(position).getArticles().get(articlePosition).setFavourite(favorite);
        homeFragementAdapter.notifyDataSetChanged();
    }

    //region No Article Found

    private void onNoArticleFound(String message) {
        // Clears the loading state first, so both the empty and the failed paths leave paging and
        // refresh usable.
        isLoading = false;
        swipeRefreshLayout.setRefreshing(false);
        // Rows already on screen are kept, and the panel and toast appear only when there is
        // nothing to show.
        if (homeFragementAdapter == null || !homeFragementAdapter.hasData()) {
            resetAdapter();
            llNoDataFound.setVisibility(View.VISIBLE);
            llNoInternet.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(message)) {
                DialogUtils.showToast(getContext(), message, Toast.LENGTH_SHORT);
            }
        }
    }

    private void resetAdapter() {
        ArrayList<HomeFragmentArticleModel> list = new ArrayList<>();
        if (homeFragementAdapter != null) {
            homeFragementAdapter.setData(list);
            homeFragementAdapter.notifyDataSetChanged();
        } else {
            // When no adapter exists yet, an empty one is attached so later loads take the setData
            // path and the scroll listener finds an adapter.
            homeFragementAdapter = new HomeFragementAdapter(getContext(), null, list, catid == -1, true, articleCallback);
            homeFragementAdapter.setCatId(catid);
            recyclerView.setAdapter(homeFragementAdapter);
            homeFragementAdapter.setData(list);
            homeFragementAdapter.setCatCallback(selectCatCallback);
            homeFragementAdapter.notifyDataSetChanged();
        }
    }
    //endregion

    private void setFavorite(boolean isFavourite, int articleId) {
        // If no stored record has this id, nothing is persisted; the caller still updates the
        // in-memory list and the adapter.
        Articles oldArticles = ArticleController.with(getActivity()).getArticlesByID(articleId);

        if (oldArticles != null) {
            // A fresh Articles object is filled field by field from the stored one, with only the
            // favourite flag changed, and then written back through addOrUpdateArticle.
            Articles articles = new Articles();
            articles.setId(oldArticles.getId());
            articles.setTitle(oldArticles.getTitle());
            articles.setImage(oldArticles.getImage());
            articles.setSmallImage(oldArticles.getSmallImage());
            articles.setContent(oldArticles.getContent());
            articles.setPublisher(oldArticles.getPublisher());
            articles.setPublisherId(oldArticles.getPublisherId());
            articles.setPublisherLogo(oldArticles.getPublisherLogo());
            articles.setCategoryImage(oldArticles.getCategoryImage());
            articles.setPublishDate(oldArticles.getPublishDate());
            articles.setCategoryId(oldArticles.getCategoryId());
            articles.setCategory(oldArticles.getCategory());
            articles.setFavourite(isFavourite);
            articles.setContent(oldArticles.getContent());
            articles.setBgColor(oldArticles.getBgColor());
            articles.setRss(oldArticles.getRss());
            articles.setRssLink(oldArticles.getRssLink());
            articles.setShareLink(oldArticles.getShareLink());
            ArticleController.with(getActivity()).addOrUpdateArticle(articles);
        }
    }

    /**
     * Runs on the main thread for String events.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventReceived(String name) {
    }

    private int returnPageIndex(int currentIndex) {
        // Integer division, so items 0 to 20 fall on page 0 and item 21 on page 1.
        return ((currentIndex) / mPageSize);

    }

    private ArrayList<HomeFragmentArticleModel> generateArticleList(ArrayList<HomeFragmentArticleModel> articleList, ArrayList<ArticleModal.Article> articlesList) {
        // A null target list is replaced by a new one. Groups are appended after any groups
        // already in it, and a null or empty source returns the target unchanged.
        if (articleList == null) {
            articleList = new ArrayList<>();
        }

        if (articlesList != null && articlesList.size() > 0) {
            int remaining = articlesList.size();
            int origIndex = 0;
            int chunkSize = 3;

            // groups of three articles, the last group takes what is left
            while (origIndex != articlesList.size()) {
                HomeFragmentArticleModel model = new HomeFragmentArticleModel();
                ArrayList<ArticleModal.Article> tempList = new ArrayList<>();
                // With 7 articles the chunk sizes are 3, 3, then 1 once remaining drops below
                // three; the loop ends when origIndex reaches the source size.
                if (remaining < chunkSize) {
                    chunkSize = remaining;
                } else {
                    chunkSize = 3;
                }
                for (int i = 0; i < chunkSize; i++) {
                    tempList.add(articlesList.get(origIndex));
                    remaining--;
                    origIndex++;
                }
                model.setArticles(tempList);
                articleList.add(model);
            }
        }
        return articleList;
    }


    public void moveToTop() {
        // Scrollable upward means the list is not at the top, so it is scrolled up. Already at the
        // top, the tap refreshes the feed instead.
        if (ViewCompat.canScrollVertically(recyclerView, -1)) {

            RecyclerView.SmoothScroller smoothScroller = new LinearSmoothScroller(getActivity()) {
                @Override
                protected int getVerticalSnapPreference() {
                    return LinearSmoothScroller.SNAP_TO_START;
                }
            };
            // Target is the attached child count minus 20, floored at 0. With 8 children on screen
            // that is position 0.
            smoothScroller.setTargetPosition((layoutManager.getChildCount() - 20) >= 0 ? (layoutManager.getChildCount() - 20) : 0);
            layoutManager.startSmoothScroll(smoothScroller);

            // After 150 ms the list jumps straight to position 0, so it ends at the top even if
            // the smooth scroll is still running.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    recyclerView.scrollToPosition(0);
                }
            }, 150L);
        } else {
            getArticles(true, false);
        }

    }

    @Override
    protected String getScreenName() {
        // Sent with analytics events: an empty title gives "Home", and "Sports" gives "NewsFeed:
        // Sports".
        return TextUtils.isEmpty(catTitle) ? "Home" : "NewsFeed: " + catTitle;
    }

    @Override
    protected String getGAAction() {
        return "CategoryFeed";
    }

    @Override
    protected String getGACategory() {
        return "NewsFeedViewed";
    }

    @Override
    protected String getGALabel() {
        // Label for the MoreNewsLoaded event: "Home" for an empty title, otherwise the title
        // itself.
        return TextUtils.isEmpty(catTitle) ? "Home" : catTitle;
    }

    public Callback<Boolean, Intent> getArticleCallback() {
        return articleCallback;
    }

    public void setRefreshing(boolean isRefreshing) {
        // Uses the view created in onCreateView, so it needs the view to exist; scrollToTop below
        // has the same requirement.
        swipeRefreshLayout.setRefreshing(isRefreshing);
    }

    public void scrollToTop() {
        recyclerView.scrollToPosition(0);
    }

    public int getCatid() {
        return catid;
    }

    public void setCatid(int catid) {
        this.catid = catid;
    }

    public String getCatTitle() {
        return catTitle;
    }

    public void setCatTitle(String catTitle) {
        this.catTitle = catTitle;
    }
}
