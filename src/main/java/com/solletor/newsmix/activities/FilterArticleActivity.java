/*
 * Shows a paged feed of articles for one publisher or one category, chosen from the intent extras,
 * with pull-to-refresh. onCreate reads the ids and initView requests the first page. Scrolling to
 * the end requests the next page, using the number of articles already held as the offset. Each
 * page's articles are grouped into Card, Grid and Row display rows and appended to articlesList,
 * while articlesListOriginal keeps the flat articles for the offset. Favourite changes show at
 * once, then go to the server and are undone if the call fails or the response reports failure.
 */
package com.solletor.newsmix.activities;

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
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.solletor.newsmix.R;
import com.solletor.newsmix.TelenorApp;
import com.solletor.newsmix.customadapters.HomeFragementAdapter;
import com.solletor.newsmix.customadapters.SearchFagmentAdapter;
import com.solletor.newsmix.datamodals.ArticleModal;
import com.solletor.newsmix.datamodals.GeneralResponseModal;
import com.solletor.newsmix.datamodals.HomeFragmentArticleModel;
import com.solletor.newsmix.interfaces.IOnCategoryOrPublisherClick;
import com.solletor.newsmix.interfaces.IOnFavoriteClick;
import com.solletor.newsmix.mixpanel.AnalyticsManager;
import com.solletor.newsmix.realmcontrollers.ArticleController;
import com.solletor.newsmix.realmcontrollers.CategoryController;
import com.solletor.newsmix.realmcontrollers.PublisherController;
import com.solletor.newsmix.realmentitymodals.Articles;
import com.solletor.newsmix.retrofitrestclient.ApiClient;
import com.solletor.newsmix.retrofitrestclient.ApiInterface;
import com.solletor.newsmix.utils.DialogUtils;
import com.solletor.newsmix.utils.TelenorPrefrences;
import com.solletor.newsmix.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FilterArticleActivity extends BaseActivity implements IOnCategoryOrPublisherClick {
    /**
     * Display rows built from the flat articles; this stays null until a first page succeeds,
     * which is how onNoResultFound tells an empty feed from an empty later page.
     */
    private ArrayList<HomeFragmentArticleModel> articlesList;
    /**
     * Every article received so far, in order; its size is the offset sent for the next page.
     */
    private ArrayList<ArticleModal.Article> articlesListOriginal;
    private static final String EXTRA_TITLE = "title";
    private static final String EXTRA_CAT_ID = "catId";
    private static final String EXTRA_PUB_ID = "pubId";
    private static final String EXTRA_IMAGE_LINK = "link";
    private RecyclerView recyclerView;
    private String title;
    /**
     * Category id from the extras, 0 when absent; 0 also makes the screen report itself as a
     * publisher feed in analytics.
     */
    private int catid;
    /**
     * Publisher id from the extras, 0 when absent; a nonzero value shows the publisher logo
     * instead of the title text.
     */
    private int pubid;
    /**
     * Set when a next-page request starts and cleared in onResponse, onNoResultFound or when
     * offline stops the request, so scrolling cannot start overlapping page loads.
     */
    private boolean isLoading = false;
    private LinearLayoutManager layoutManager;
    private TextView titleTV;
    private HomeFragementAdapter articlesAdapter;
    private ApiInterface apiInterface;
    private AppCompatImageView img_noresultfound;
    private Toolbar toolbar;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Articles per page, read only by returnPageIndex.
     */
    private int mPageSize = 21;
    /**
     * Logo image URL from the extras, loaded into the toolbar for publisher feeds.
     */
    private String link = "";
    private AppCompatImageView logo;
    /**
     * Page counter reported to analytics: reset to 1 by a first-page load and raised by one for
     * each next-page request.
     */
    private int newsFeedPageIndex = 0;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getExtras();
        if (null != bundle) {
            title = bundle.getString(EXTRA_TITLE);
            catid = bundle.getInt(EXTRA_CAT_ID,0);
            pubid = bundle.getInt(EXTRA_PUB_ID,0);
            link = bundle.getString(EXTRA_IMAGE_LINK);
        }

        // The layout must be set before initView looks up views. initView must run before
        // initToolbar, which uses the logo and title views it finds, and initListeners needs the
        // toolbar that initToolbar finds.
        setContentView(R.layout.activity_filterarticle);
        initView();
        initToolbar(title,link);
        initListeners();
    }

    private void initView() {
        apiInterface = ApiClient.getClient().create(ApiInterface.class);
        img_noresultfound = (AppCompatImageView) findViewById(R.id.img_noresultfound_filter);
        logo = (AppCompatImageView) findViewById(R.id.img_logo);
        titleTV = (TextView) findViewById(R.id.title);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swiperefresh_filterarticle);
        // Configure the refreshing colors
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

        layoutManager = new LinearLayoutManager(this);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview_filteractivity);
        recyclerView.setHasFixedSize(true);
        recyclerView.addOnScrollListener(recyclerViewOnScrollListener);
        recyclerView.setLayoutManager(layoutManager);
        // When offline the method stops here, so neither the logo tap handler nor the first-page
        // request is set up, and the list stays empty until a pull-to-refresh succeeds.
        if (!Utils.isConnectingToInternet(this)) {
            DialogUtils.showToast(this, getResources().getString(R.string.no_internet_connection), Toast.LENGTH_SHORT);
            return;
        }

        logo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moveToTop();
            }
        });
        // An empty index asks for the first page.
        filterArciles(String.valueOf(pubid), String.valueOf(catid), "");
    }

    public void moveToTop(){
        // If the list can still scroll up, it animates upward and then jumps to the top; if it is
        // already at the top, a tap reloads the first page instead.
        if (ViewCompat.canScrollVertically(recyclerView, -1)){
            RecyclerView.SmoothScroller smoothScroller = new LinearSmoothScroller(this) {
                @Override protected int getVerticalSnapPreference() {
                    return LinearSmoothScroller.SNAP_TO_START;
                }
            };
            // The smooth scroll aims 20 positions before the number of attached children, clamped
            // at 0, so 8 children on screen give -12 and then 0; 150 ms later an instant jump to
            // the first item ends the scroll.
            int itemPos = layoutManager.getChildCount() - 20;
            if (itemPos < 0){
                itemPos = 0;
            }
            smoothScroller.setTargetPosition(itemPos);
            layoutManager.startSmoothScroll(smoothScroller);

            new Handler().postDelayed(new Runnable() {
                @Override public void run() {
                    recyclerView.scrollToPosition(0);
                }
            }, 150);
        }else {
            filterArciles(String.valueOf(pubid), String.valueOf(catid), "");
        }

    }

    private void initToolbar(String title, String image) {
        toolbar = (Toolbar) findViewById(R.id.toolbar_filteractivity);
        toolbar.setTitle("");
        if (pubid != 0){
            logo.setVisibility(View.VISIBLE);
            // Publisher feeds show the logo from the link extra, cached on disk by Glide.
            Glide.with(this).load(image).
                    diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(logo);
            titleTV.setVisibility(View.GONE);
        }else {
            titleTV.setVisibility(View.VISIBLE);
            titleTV.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);

            // Each space-separated word gets an upper-case first letter and a lower-case rest,
            // with a space after every word, so "world NEWS" becomes "World News " with a trailing
            // space.
            String[] words = title.split(" ");
            StringBuilder sb = new StringBuilder();
            for (String word : words) {
                String capitalizedWord = word.substring(0, 1).toUpperCase() + word.substring(1).toLowerCase();
                sb.append(capitalizedWord + " ");
            }
            titleTV.setText(sb.toString());
            logo.setVisibility(View.GONE);
        }
    }

    private void initListeners() {
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Pull-to-refresh checks connectivity itself so it can stop the spinner and show the
        // time-out message, and otherwise reloads the first page.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (!Utils.isConnectingToInternet(FilterArticleActivity.this)) {
                    DialogUtils.showToast(FilterArticleActivity.this, getResources().getString(R.string.time_out), Toast.LENGTH_SHORT);
                    swipeRefreshLayout.setRefreshing(false);
                    return;
                }
                filterArciles(String.valueOf(pubid), String.valueOf(catid), "");
            }
        });
    }

    /**
     * Requests one page of the filtered feed for the current user; index is empty for the first
     * page and otherwise the count of articles already loaded. The String parameters pubid and
     * catid hide the int fields of the same names inside this method.
     */
    private void filterArciles(final String pubid, final String catid, final String index) {
        if (!Utils.isConnectingToInternet(this)) {
            isLoading = false;
            swipeRefreshLayout.setRefreshing(false);
            DialogUtils.showToast(this, getResources().getString(R.string.no_internet_connection), Toast.LENGTH_SHORT);
            return;
        }
        // A first-page load shows the spinner and resets the page counter to 1; a later page only
        // raises the counter, for example from 1 to 2 on the first scroll load.
        if (TextUtils.isEmpty(index)) {
            swipeRefreshLayout.setRefreshing(true);
            newsFeedPageIndex = 1;
        }else {
            newsFeedPageIndex++;
        }
        TelenorPrefrences pref = TelenorPrefrences.create(FilterArticleActivity.this);
        String userId = pref.getStringAttribute("user_id");
        Call<ArticleModal> call = apiInterface.filterArticles(userId, pubid, catid, index);
        call.enqueue(new Callback<ArticleModal>() {
            @Override
            public void onResponse(Call<ArticleModal> call, Response<ArticleModal> response) {
                // Cleared before parsing, so a parse failure below cannot block later page loads.
                isLoading = false;
                try {
                    if (response != null) {
                        // A null body throws NullPointerException here, and the catch below then
                        // only stops the spinner; a false status leaves the list unchanged.
                        if (response.body().getStatus()) {

                            if (response.body().getArticles() != null) {
                                img_noresultfound.setVisibility(View.GONE);
                                // The first page replaces both lists and builds a new adapter, so
                                // a refresh drops every row loaded earlier.
                                if (index.equals("")) {
                                    articlesListOriginal = new ArrayList<>(response.body().getArticles());
                                    articlesList = generateArticleList(null, response.body().getArticles());
                                    // The adapter gets a favourite callback that does nothing, and
                                    // its fifth argument is true only for category feeds;
                                    // FilterArticleActivity.this.pubid is needed because the
                                    // String parameter hides the field.
                                    articlesAdapter = new HomeFragementAdapter(FilterArticleActivity.this, new IOnFavoriteClick() {
                                        @Override
                                        public void onFavClick(boolean fav, int articleId) {
                                        }
                                    }, articlesList, false, FilterArticleActivity.this.pubid == 0, null);
                                    recyclerView.setAdapter(articlesAdapter);
                                    articlesAdapter.notifyDataSetChanged();
                                } else {
                                    // Later pages append to both lists, but the new articles are
                                    // grouped on their own, so the Card, Grid and Row pattern
                                    // starts over with each page.
                                    articlesListOriginal.addAll(response.body().getArticles());
                                    articlesList = generateArticleList(articlesList, response.body().getArticles());
                                    articlesAdapter.notifyDataSetChanged();
                                }
                            } else {
                                // A true status with a null article list counts as no result.
                                onNoResultFound(response.body().getMessage(), pubid, catid);
                            }
                        }
                    }
                    // Reached after any response that parses, including one with a false status.
                    swipeRefreshLayout.setRefreshing(false);
                } catch (NullPointerException ex) {
                    swipeRefreshLayout.setRefreshing(false);
                    ex.printStackTrace();
                } catch (Exception ex) {
                    swipeRefreshLayout.setRefreshing(false);
                    ex.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ArticleModal> call, Throwable t) {
                try {
                    // A throwable without a message passes null, and the loading flag is still cleared.
                    onNoResultFound(t.getMessage(), pubid, catid);
                    swipeRefreshLayout.setRefreshing(false);
                    DialogUtils.showToast(FilterArticleActivity.this, getResources().getString(R.string.internet_issue), Toast.LENGTH_SHORT);
                } catch (NullPointerException ex) {
                    swipeRefreshLayout.setRefreshing(false);
                    ex.printStackTrace();
                } catch (Exception ex) {
                    swipeRefreshLayout.setRefreshing(false);
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * Rewrites the stored copy of an article with a new favourite flag: it reads the article,
     * copies every field into a new Articles object and saves that through addOrUpdateArticle. An
     * id that is not stored changes nothing.
     */
    private void setFavorite(boolean fav, int id) {
        Articles article = ArticleController.with(this).getArticlesByID(id);
        if (article != null) {
            Articles articleLocal = new Articles();
            articleLocal.setId(article.getId());
            articleLocal.setTitle(article.getTitle());
            articleLocal.setImage(article.getImage());
            articleLocal.setSmallImage(article.getSmallImage());
            articleLocal.setContent(article.getContent());
            articleLocal.setPublisher(article.getPublisher());
            articleLocal.setPublisherId(article.getPublisherId());
            articleLocal.setPublisherLogo(article.getPublisherLogo());
            articleLocal.setCategoryImage(article.getCategoryImage());
            articleLocal.setPublishDate(article.getPublishDate());
            articleLocal.setCategoryId(article.getCategoryId());
            articleLocal.setCategory(article.getCategory());
            articleLocal.setFavourite(fav);
            articleLocal.setContent(article.getContent());
            articleLocal.setBgColor(article.getBgColor());
            articleLocal.setRss(article.getRss());
            articleLocal.setRssLink(article.getRssLink());
            articleLocal.setShareLink(article.getShareLink());
            ArticleController.with(this).addOrUpdateArticle(articleLocal);
        }
    }

    /**
     * Applies a favourite state to the stored article and to the in-memory one at row groupId,
     * position groupInnerId, then redraws the list; both indices must fit the current articlesList
     * or get throws IndexOutOfBoundsException.
     */
    private void setFavoriteLocal(boolean isFavorite, int articleId, int groupId, int groupInnerId) {
        final ArticleModal.Article article = articlesList.get(groupId).getArticles().get(groupInnerId);

        setFavorite(isFavorite, articleId);
        article.setFavourite(isFavorite);
        articlesAdapter.notifyDataSetChanged();
    }

    /**
     * Flips an article's favourite flag at once, records the click in analytics, then sends the
     * new state to the server. A null response, null body, false status or failed call flips the
     * flag back through revert and shows a message.
     */
    public void toggleFavorite(final ArticleModal.Article article) {
        article.setFavourite(!article.is_favourite());
        articlesAdapter.notifyDataSetChanged();

        // The server takes "set" or "unset", read from the flag after it has been flipped.
        String favUnfav = article.is_favourite() ? "set" : "unset";
        // The publisher and category titles for analytics are looked up in the local stores by the
        // article's ids.
        String publisherTitle = PublisherController.with(TelenorApp.getInstance()).getPublisher(article.getPublisherId()).getTitle();
        String categoryTitle = CategoryController.with(TelenorApp.getInstance()).getCategory(article.getCategoryId()).getTitle();
        AnalyticsManager.getInstance(this).trackMixPanel("Article Favourite Clicked",
                "Article_Id", article.getId(),
                "Title", article.getTitle(),
                "Publisher_Id", article.getPublisherId(),
                "Category_Id", article.getCategoryId(),
                "Publisher", publisherTitle,
                "Category", categoryTitle,
                "Url", article.getRssLink(),
                "Is_Marked_Favourite", article.is_favourite() ? "true" : "false");
        // The value is 1 when the article is now a favourite and -1 when it was unset.
        AnalyticsManager.getInstance(this).track("SavedUnsavedArticles", publisherTitle, categoryTitle, !article.is_favourite() ? -1 : 1);

        apiInterface.setFavorites(TelenorPrefrences.create(this).getStringAttribute("user_id"), String.valueOf(article.getId()), favUnfav).enqueue(new Callback<GeneralResponseModal>() {
            @Override
            public void onResponse(Call<GeneralResponseModal> call, Response<GeneralResponseModal> response) {
                if (response == null || response.body() == null || !response.body().getStatus()) {
                    revert();
                    DialogUtils.showToast(FilterArticleActivity.this, getResources().getString(R.string.time_out), Toast.LENGTH_SHORT);
                }
            }

            private void revert() {
                article.setFavourite(!article.is_favourite());
                articlesAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(Call<GeneralResponseModal> call, Throwable t) {
                try {
                    revert();
                    DialogUtils.showToast(FilterArticleActivity.this, getResources().getString(R.string.internet_issue), Toast.LENGTH_SHORT);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }
        });
    }


    /**
     * Sets the favourite state of the article at row groupId, position groupInnerId, from the flag
     * isFav. The change is applied and stored locally before the request is sent; if the server
     * rejects it or the call fails, revert applies the opposite state at the same position.
     */
    public void setFavorite(final int id, final String isFav, final int groupId, final int groupInnerId) {

        // Only "set" means favourite; any other value, null included, means not, and calling
        // equals on the literal keeps a null isFav from throwing.
        final boolean isFavorite = "set".equals(isFav);
        final ArticleModal.Article article = articlesList.get(groupId).getArticles().get(groupInnerId);

        setFavoriteLocal(isFavorite, id, groupId, groupInnerId);

        AnalyticsManager.getInstance(this).trackMixPanel("Article Favourite Clicked",
                "Article_Id", id,
                "Title", article.getTitle(),
                "Publisher_Id", article.getPublisherId(),
                "Category_Id", article.getCategoryId(),
                "Publisher", PublisherController.with(TelenorApp.getInstance()).getPublisher(article.getPublisherId()).getTitle(),
                "Category", CategoryController.with(TelenorApp.getInstance()).getCategory(article.getCategoryId()).getTitle(),
                "Url", article.getRssLink(),
                "Is_Marked_Favourite", isFavorite ? "true" : "false"
        );


        // isFav is sent as given, so the server receives whatever string the caller passed.
        apiInterface.setFavorites(TelenorPrefrences.create(this).getStringAttribute("user_id"), String.valueOf(id), isFav).enqueue(new Callback<GeneralResponseModal>() {
            @Override
            public void onResponse(Call<GeneralResponseModal> call, Response<GeneralResponseModal> response) {
                if (response == null || response.body() == null || !response.body().getStatus()) {
                    revert();
                    DialogUtils.showToast(FilterArticleActivity.this, getResources().getString(R.string.time_out), Toast.LENGTH_SHORT);
                }
            }

            private void revert() {
                setFavoriteLocal(!isFavorite, id, groupId, groupInnerId);
            }

            @Override
            public void onFailure(Call<GeneralResponseModal> call, Throwable t) {
                try {
                    revert();
                    DialogUtils.showToast(FilterArticleActivity.this, getResources().getString(R.string.internet_issue), Toast.LENGTH_SHORT);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }
        });
    }

    /**
     * Starts the next-page load when the user scrolls down, the last item is on screen and no load
     * is running.
     */
    private RecyclerView.OnScrollListener recyclerViewOnScrollListener =
            new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, final int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                }

                @Override
                public void onScrolled(final RecyclerView recyclerView, final int dx, final int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    int visibleItemCount = layoutManager.getChildCount();
                    int totalItemCount = layoutManager.getItemCount();
                    int firstVisibleItem = layoutManager
                            .findFirstVisibleItemPosition();
                    // Example: with 5 children attached, the first visible at position 16 and 21
                    // items in all, 5 + 16 >= 21, so a load starts.
                    if ((dy > 0) &&
                            (!isLoading) &&
                            ((visibleItemCount + firstVisibleItem) >= totalItemCount)) {
                        // Requiring the first visible position to be at least 1 keeps a load from
                        // starting while the first item is still showing.
                        if (firstVisibleItem >= 1) {
                            isLoading = true;
                            // The offset counts articles, not rows: a first page of 21 articles
                            // gives an offset of 21, however many rows they filled.
                            int size = articlesListOriginal.size();

                            filterArciles(String.valueOf(pubid), String.valueOf(catid), String.valueOf(size));
                            // The page number is read after filterArciles has raised it, so the
                            // first scroll load reports 2; when offline the counter stays
                            // unchanged.
                            AnalyticsManager.getInstance(FilterArticleActivity.this).trackMixPanel("News Feed Scrolled Down To View More Content",
                                    "Page_No", newsFeedPageIndex,
                                    "Screen", getScreenName());

                            AnalyticsManager.getInstance(FilterArticleActivity.this).track("MoreNewsLoaded", "PublishersFeed", getGALabel(), null);
                        }
                    }
                }

            };

    /**
     * Groups consecutive articles into display rows by article position modulo 9: position 0 is a
     * Card, positions 1 to 4 are Grids of two articles, and positions 5 to 8 are single Rows. With
     * 9 articles, 0 is a Card, 1 and 2 form a Grid, 3 and 4 form another, and 5 to 8 are Rows,
     * giving 7 rows; position 9 starts a new Card. A null or empty list yields no rows.
     */
    private List<HomeFragmentArticleModel> generateUiArticle(List<ArticleModal.Article> articles) {
        int i = 0;
        HomeFragmentArticleModel.UiType type;
        List<HomeFragmentArticleModel> rows = new ArrayList<>();

        if (articles != null && articles.size() > 0) {
            // With 4 articles the loop gives a Card, a Grid of 1 and 2, and then a Row for article
            // 3, since article 3 has no partner.
            do {
                type = HomeFragmentArticleModel.UiType.Card;
                switch (i % 9) {
                    case 0:
                        type = HomeFragmentArticleModel.UiType.Card;
                        break;
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                        type = HomeFragmentArticleModel.UiType.Grid;
                        break;
                    case 5:
                    case 6:
                    case 7:
                    case 8:
                        type = HomeFragmentArticleModel.UiType.Row;
                        break;
                }

                // A Grid needs two articles, so a lone last article takes a Row.
                if (type == HomeFragmentArticleModel.UiType.Grid && i + 1 == articles.size()) {
                    type = HomeFragmentArticleModel.UiType.Row;
                }
                List<ArticleModal.Article> rowArticles = new ArrayList<>();
                rowArticles.add(articles.get(i));
                if (type == HomeFragmentArticleModel.UiType.Grid) {
                    // The pre-increment takes the second article and moves i onto it, so the i++
                    // below lands on the article after the pair.
                    rowArticles.add(articles.get(++i));
                }
                rows.add(new HomeFragmentArticleModel(type, rowArticles, false));
                i++;
            } while (i < articles.size());
        }
        return rows;

    }


    /**
     * Appends the rows for one page to list, creating the list when it is null. It returns that
     * same list object, so articlesList keeps its identity across pages.
     */
    private ArrayList<HomeFragmentArticleModel> generateArticleList(ArrayList<HomeFragmentArticleModel> list, ArrayList<ArticleModal.Article> articles) {
        if (list == null)
            list = new ArrayList<>();
        List<HomeFragmentArticleModel> articleList = generateUiArticle(articles);

        list.addAll(articleList);

        return list;
    }

    /**
     * Always clears the loading flag and the spinner. It shows the empty image, an empty
     * SearchFagmentAdapter and the message only when no page has loaded yet, so a later page with
     * no results leaves the current rows in place.
     */
    private void onNoResultFound(String message, String pubid, String catid) {
        isLoading = false;
        swipeRefreshLayout.setRefreshing(false);
        if (articlesList == null) {

            img_noresultfound.setVisibility(View.VISIBLE);
            ArrayList<ArticleModal.Article> list = new ArrayList<>();
            recyclerView.setAdapter(new SearchFagmentAdapter(FilterArticleActivity.this, FilterArticleActivity.this, list, pubid, catid));
            recyclerView.getAdapter().notifyDataSetChanged();
            DialogUtils.showToast(FilterArticleActivity.this, message, Toast.LENGTH_SHORT);
        }
    }

    /**
     * Opens a new instance of this screen for the chosen category or publisher on top of the
     * current one, passing the ids, title and logo link under the same keys onCreate reads.
     */
    @Override
    public void onCategoryOrPublisherClick(int catId, int pubId, String title, String imageLink) {
        Intent intent = new Intent(this, FilterArticleActivity.class);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_CAT_ID, catId);
        intent.putExtra(EXTRA_PUB_ID, pubId);
        intent.putExtra(EXTRA_IMAGE_LINK, imageLink);
        startActivity(intent);
    }

    private int returnPageIndex(int size) {
        // Integer division by the page size of 21, so 42 articles give page 2 and 50 articles also
        // give 2.
        return size / mPageSize;
    }

    @Override
    protected String getScreenName() {
        // A catid of 0 counts as a publisher feed, whatever pubid holds.
        return catid == 0 ? "Articles By Publisher" : "Articles By Category";
    }

    @Override
    protected String getGACategory() {
        return "NewsFeedViewed";
    }

    @Override
    protected String getGALabel() {
        // The label is the raw title extra, not the capitalised text shown in the toolbar.
        return title;
    }

    @Override
    protected String getGAAction() {
        // Same rule as getScreenName: a catid of 0 means a publisher feed.
        return catid == 0 ? "PublishersFeed" : "CategoryFeed";
    }
}
