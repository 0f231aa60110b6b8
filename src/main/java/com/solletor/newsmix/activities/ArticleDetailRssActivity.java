/*
 * Shows one RSS article's web page inside a WebView and lets the user pull to reload, share its
 * link and toggle it as a favourite. onCreate reads the article details from the intent extras,
 * then calls initViews, initListeners and setData in that order, because the listeners and setData
 * both use the views initViews looks up. A favourite tap changes the icon and the locally stored
 * article at once, then asks the server and flips them back if it does not confirm. Time spent
 * reading is summed over onResume/onPause pairs and reported in onDestroy, and every finish adds
 * one to a read counter in preferences.
 */
package com.solletor.newsmix.activities;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.solletor.newsmix.R;
import com.solletor.newsmix.customviews.CustomWebView;
import com.solletor.newsmix.datamodals.ArticleDetailModal;
import com.solletor.newsmix.datamodals.GeneralResponseModal;
import com.solletor.newsmix.mixpanel.AnalyticsManager;
import com.solletor.newsmix.realmcontrollers.ArticleController;
import com.solletor.newsmix.realmentitymodals.Articles;
import com.solletor.newsmix.retrofitrestclient.ApiClient;
import com.solletor.newsmix.retrofitrestclient.ApiInterface;
import com.solletor.newsmix.utils.DialogUtils;
import com.solletor.newsmix.utils.TelenorPrefrences;
import com.solletor.newsmix.utils.Utils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ArticleDetailRssActivity extends BaseActivity {

    /**
     * Keys for the launching intent's extras, except EXTRA_SET and EXTRA_UNSET, which are the
     * action strings sent to the favourites endpoint, and EXTRA_USER_ID, which is a preferences
     * key.
     */
    private static final String EXTRA_ARTICLE_ID = "article_id";
    private static final String EXTRA_ARTICLE_LINK = "article_link";
    private static final String EXTRA_ARTICLE_SHARE_LINK = "share_link";
    private static final String EXTRA_CAT_ID = "catId";
    private static final String EXTRA_PUB_ID = "pubId";
    private static final String EXTRA_USER_ID = "user_id";
    private static final String EXTRA_LINK = "link";
    private static final String EXTRA_TITLE = "title";
    private static final String EXTRA_SET = "set";
    private static final String EXTRA_UNSET = "unset";
    private static final String EXTRA_CONTEXT = "context";
    private static final String EXTRA_CONTEXT_HOME = "home";

    private static final String EXTRA_ARTICLE_IS_FAV = "is_fav";

    private CustomWebView webview;
    private ProgressBar pb;
    private SwipeRefreshLayout swipeRefreshLayout;
    private AppCompatImageView imgArticleDetailShare;
    private AppCompatImageView imgArticleDetailFav;
    private AppCompatImageView imgOfflineMode;
    private Toolbar toolbarArticleDetail;

    /**
     * When the intent has no extras these keep their field defaults (ids 0, strings null), not the
     * -1 and "" defaults that onCreate uses for missing keys.
     */
    private int articleId, publisherId, categoryId;
    private String articleLink, shareLink = null, articleTitle, publisherTitle, categoryTitle;
    private boolean isFav, isFromPush;
    private boolean error;
    private Articles article = null;
    private ApiInterface apiInterface;
    private Call<ArticleDetailModal> articleDetailModalCall;

    /**
     * Start of the current visible span; it is set when the activity is built and reset in every
     * onResume, so onPause measures only the time since the last resume.
     */
    private long openTime = System.currentTimeMillis();
    /**
     * Whole seconds summed over all resumed spans; onDestroy reports it.
     */
    private long seconds = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_articledetail_rss);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            articleId = extras.getInt(EXTRA_ARTICLE_ID, -1);
            articleLink = extras.getString(EXTRA_ARTICLE_LINK, "");
            shareLink = extras.getString(EXTRA_ARTICLE_SHARE_LINK, "");
            articleTitle = extras.getString(EXTRA_TITLE, "");
            categoryTitle = extras.getString("cat_title", "");
            publisherTitle = extras.getString("pub_title", "");
            isFav = extras.getBoolean(EXTRA_ARTICLE_IS_FAV, false);
            // Defaults to false, and while it is false the favourites API client is created and
            // the favourite icon stays visible.
            isFromPush = extras.getBoolean("is_from_push");
            categoryId = extras.getInt(EXTRA_CAT_ID, -1);
            publisherId = extras.getInt(EXTRA_PUB_ID, -1);
        }

        // Only favourites use apiInterface, and initViews hides the favourite icon for push
        // launches, so setFavorite cannot be reached while this is null.
        if (!isFromPush)
            apiInterface = ApiClient.getClient().create(ApiInterface.class);

        initViews();
        initListeners();
        // Uses the link from the extras; a missing or empty link ends in the offline image rather
        // than a page load.
        setData(articleLink);

    }

    /**
     * Loads the page only when a connection is reported and the link is non-empty; in every other
     * case it shows the offline image and hides the spinner, since no page events will come to
     * hide it.
     */
    private void setData(String articleLink) {
        if (!Utils.isConnectingToInternet(this)) {
            DialogUtils.showToast(this, getResources().getString(R.string.connect_to_internet), Toast.LENGTH_SHORT);
            imgOfflineMode.setVisibility(View.VISIBLE);
            pb.setVisibility(View.GONE);
        } else {
            if (articleLink != null && !articleLink.isEmpty()) {
                webview.loadUrl(articleLink);
            } else {
                imgOfflineMode.setVisibility(View.VISIBLE);
                pb.setVisibility(View.GONE);
            }
            // The favourite icon is set only in the connected branch, so offline it keeps the
            // layout's default image until a later reload succeeds.
            if (isFav) {
                imgArticleDetailFav.setImageResource(R.drawable.ic_favourite_selected_red);
            } else {
                imgArticleDetailFav.setImageResource(R.drawable.ic_favourite_unselected);
            }

        }
    }

    /**
     * Opened with extra "context" equal to "home", back starts HomeActivity with
     * NEW_TASK|CLEAR_TOP before finishing, so the user lands on the home screen; any other value,
     * or no value, just finishes.
     */
    @Override
    public void onBackPressed() {
        AnalyticsManager.getInstance(ArticleDetailRssActivity.this).trackMixPanel("Back Pressed On Article View");
        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().get(EXTRA_CONTEXT) != null) {
            if (getIntent().getExtras().get(EXTRA_CONTEXT).equals(EXTRA_CONTEXT_HOME)) {
                Intent i = new Intent(ArticleDetailRssActivity.this, HomeActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                finish();
            } else
                finish();
        } else
            finish();
    }

    /**
     * Every finish, whatever the path, adds one to the stored read count before the activity
     * closes.
     */
    @Override
    public void finish() {
        TelenorPrefrences prefrences = TelenorPrefrences.create(this);
        prefrences.saveAttribute("EXTRA_ARTICLE_READ_COUNT", prefrences.getIntAttribute("EXTRA_ARTICLE_READ_COUNT") + 1);
        super.finish();
    }

    private void initViews() {
        webview = (CustomWebView) findViewById(R.id.webview_articledetail_content);
        webview.getSettings().setJavaScriptEnabled(true); // enable javascript
        webview.setHorizontalScrollBarEnabled(false);
        pb = (ProgressBar) findViewById(R.id.pb_article_details);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swiperefresh_articledetail);
        toolbarArticleDetail = (Toolbar) findViewById(R.id.toolbar_articledetail);
        imgOfflineMode = (AppCompatImageView) findViewById(R.id.iv_offline_mode);

        imgArticleDetailShare = (AppCompatImageView) toolbarArticleDetail.findViewById(R.id.img_articledetail_share);
        imgArticleDetailFav = (AppCompatImageView) toolbarArticleDetail.findViewById(R.id.img_articledetail_fav);
        // Push launches have no API client, so the favourite control is removed instead of being
        // left to fail.
        if (isFromPush)
            imgArticleDetailFav.setVisibility(View.GONE);
    }


    @RequiresApi(api = Build.VERSION_CODES.GINGERBREAD)
    private void initListeners() {
        // The toolbar's up arrow does the same tracking and routing as onBackPressed, so both ways
        // out count the read through finish().
        toolbarArticleDetail.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsManager.getInstance(ArticleDetailRssActivity.this).trackMixPanel("Back Pressed On Article View");
                if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().get(EXTRA_CONTEXT) != null) {
                    if (getIntent().getExtras().get(EXTRA_CONTEXT).equals(EXTRA_CONTEXT_HOME)) {
                        Intent i = new Intent(ArticleDetailRssActivity.this, HomeActivity.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(i);
                        finish();
                    } else
                        finish();
                } else
                    finish();
            }
        });

        imgArticleDetailFav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Utils.isConnectingToInternet(ArticleDetailRssActivity.this))
                    DialogUtils.showToast(ArticleDetailRssActivity.this, getResources().getString(R.string.time_out), Toast.LENGTH_SHORT);
                else {
                    // The action sent is the opposite of the current state: a favourite gets
                    // EXTRA_UNSET, anything else EXTRA_SET.
                    if (isFav)
                        setFavorite(articleId, EXTRA_UNSET);
                    else
                        setFavorite(articleId, EXTRA_SET);
                }
            }
        });

        imgArticleDetailShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Utils.isConnectingToInternet(ArticleDetailRssActivity.this))
                    DialogUtils.showToast(ArticleDetailRssActivity.this, getResources().getString(R.string.time_out), Toast.LENGTH_SHORT);
                else {
                    Intent shareIntent = new Intent();
                    shareIntent.setAction(Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    // shareLink is "" when its extra is missing and null when the intent has no
                    // extras, and in either case that value is what the chooser receives.
                    shareIntent.putExtra(Intent.EXTRA_TEXT, shareLink);
                    startActivity(Intent.createChooser(shareIntent, "Share via"));

                    AnalyticsManager.getInstance(ArticleDetailRssActivity.this).trackMixPanel("Article Shared", "Article_Id", articleId, "Category_Id", categoryId, "Publisher_Id", publisherId, "Url", articleLink, "Title", articleTitle, "Category", categoryTitle, "Publisher", publisherTitle);
                    String action = "ArticlesShared";
                    // Empty titles fall back: the label becomes the action name and the category
                    // becomes the article URL, so for example no publisher title gives label
                    // "ArticlesShared".
                    String label = !TextUtils.isEmpty(publisherTitle) ? publisherTitle : action;
                    String category = !TextUtils.isEmpty(categoryTitle) ? categoryTitle : articleLink;

                    AnalyticsManager.getInstance(ArticleDetailRssActivity.this).track(action, label, category, null);
                }
            }
        });

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Offline, the page is cleared with about:blank and the offline image shown;
                // refreshing is stopped in both branches so the spinner never stays on.
                if (!Utils.isConnectingToInternet(ArticleDetailRssActivity.this)) {
                    DialogUtils.showToast(ArticleDetailRssActivity.this, getResources().getString(R.string.connect_to_internet), Toast.LENGTH_SHORT);
                    swipeRefreshLayout.setRefreshing(false);
                    imgOfflineMode.setVisibility(View.VISIBLE);
                    webview.loadUrl("about:blank");
                    pb.setVisibility(View.GONE);
                } else {
                    swipeRefreshLayout.setRefreshing(false);
                    imgOfflineMode.setVisibility(View.GONE);
                    // Reloads the link from the extras, which also resets the favourite icon from
                    // isFav.
                    setData(articleLink);
                }
            }
        });

        webview.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Each load starts with the error flag cleared and the spinner showing;
                // onPageFinished and onReceivedError both hide it.
                error = false;
                pb.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (error) {
                    error = false;
                }
                pb.setVisibility(View.GONE);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                error = true;

                pb.setVisibility(View.GONE);
                System.out.println("description error" + description);

            }

            @Override
            @TargetApi(23)
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // The request-based callback forwards to the older four-argument one, so errors
                // are handled the same way at any API level.
                onReceivedError(view, error.getErrorCode(), error.getDescription().toString(), request.getUrl().toString());
            }
        });


        webview.setOnScrollChangedCallback(new CustomWebView.OnScrollChangedCallback() {
            @Override
            public void onScroll(int l, int t) {
                Log.i("scroll", "L: " + l + " t:" + t);
                // Pull-to-refresh is enabled only while the page is within 5 pixels of the top, so
                // a downward drag lower in the page scrolls the WebView instead of starting a
                // refresh.
                if (t < 5) {
                    swipeRefreshLayout.setEnabled(true);
                } else {

                    swipeRefreshLayout.setEnabled(false);
                }
            }
        });
    }

    /**
     * Optimistic update: the icon, the isFav field and the stored article change first, then the
     * server call runs, and the callbacks undo the change when it is not confirmed.
     */
    @RequiresApi(api = Build.VERSION_CODES.GINGERBREAD)
    private void setFavorite(final int articleId, String action) {
        // Any action other than EXTRA_SET counts as unsetting.
        isFav = EXTRA_SET.equals(action);
        if (isFav) {
            Toast.makeText(this, "Article is saved for you to read later", Toast.LENGTH_SHORT).show();
        }
        setFavorite(isFav);

        AnalyticsManager.getInstance(ArticleDetailRssActivity.this).trackMixPanel("Article Favourite Clicked", "Article_Id", articleId, "Title", articleTitle, "Publisher_Id", publisherId, "Publisher", publisherTitle, "Category_Id", categoryId, "Category", categoryTitle, "Url", articleLink, "Is_Marked_Favourite", isFav ? "true" : "false");

        // The count sent is +1 for a save and -1 for an unsave.
        AnalyticsManager.getInstance(ArticleDetailRssActivity.this).track("SavedUnsavedArticles", publisherTitle, categoryTitle, isFav ? 1 : -1);


        // The user id is read from preferences at each call, and the article id goes as a string.
        apiInterface.setFavorites(TelenorPrefrences.create(this).getStringAttribute(EXTRA_USER_ID), String.valueOf(articleId), action).enqueue(new Callback<GeneralResponseModal>() {
            @Override
            public void onResponse(Call<GeneralResponseModal> call, Response<GeneralResponseModal> response) {
                try {
                    // revert the local state unless the server confirmed the change
                    if (response != null && response.body() != null && response.body().getStatus()) {
                    } else {
                        setFavorite(!isFav);
                    }
                } catch (NullPointerException e) {
                    // A null pointer or any other exception while the response is read also undoes
                    // the change, the same as a failed status.
                    setFavorite(!isFav);
                    e.printStackTrace();
                } catch (Exception e) {
                    setFavorite(!isFav);
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<GeneralResponseModal> call, Throwable t) {
                try {
                    // On a network failure the change is undone and the user told of the
                    // connection issue; the catch stops a failure here from spreading out of the
                    // callback.
                    setFavorite(!isFav);
                    DialogUtils.showToast(ArticleDetailRssActivity.this, getResources().getString(R.string.internet_issue), Toast.LENGTH_SHORT);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Builds a new Articles from the response details and stores it through addOrUpdateArticle,
     * also keeping it in the article field; the response body and its details must be non-null.
     * Unlike the copy in setFavorite(boolean), it sets no rss or rss link fields.
     */
    private void updateArticleContentLocally(final int articleId, Response<ArticleDetailModal> response) {
        article = new Articles();
        article.setId(response.body().getDetails().getId());
        article.setTitle(response.body().getDetails().getTitle());
        article.setImage(response.body().getDetails().getImage());
        article.setSmallImage(response.body().getDetails().getSmallImage());
        article.setContent(response.body().getDetails().getContent());
        article.setPublisher(response.body().getDetails().getPublisher());
        article.setPublisherId(response.body().getDetails().getPublisherId());
        article.setPublisherLogo(response.body().getDetails().getPublisherLogo());
        article.setCategoryImage(response.body().getDetails().getCategoryImage());
        article.setPublishDate(response.body().getDetails().getPublishDate());
        article.setCategoryId(response.body().getDetails().getCategoryId());
        article.setCategory(response.body().getDetails().getCategory());
        article.setFavourite(response.body().getDetails().is_favourite());
        article.setContent(response.body().getDetails().getContent());
        article.setBgColor(response.body().getDetails().getBgColor());
        article.setShareLink(response.body().getDetails().getShareLink());
        ArticleController.with(this).addOrUpdateArticle(article);
    }

    /**
     * This updates the icon and rewrites the stored article with the new favourite flag. The flag
     * is copied into a new Articles object along with its other fields. If the article is not in
     * the local store, only the icon changes. The field isFav takes the new state too, so a
     * reverted tap leaves the next tap sending the action the icon offers.
     */
    private void setFavorite(boolean isFav) {
        this.isFav = isFav;
        imgArticleDetailFav.setImageResource((isFav) ? R.drawable.ic_favourite_selected_red : R.drawable.ic_favourite_unselected);

        // Looks up by the articleId field each time, not by any parameter, so the copy always
        // reflects what is stored now.
        article = ArticleController.with(this).getArticlesByID(articleId);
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
            articleLocal.setFavourite(isFav);
            articleLocal.setContent(article.getContent());
            articleLocal.setBgColor(article.getBgColor());
            articleLocal.setShareLink(article.getShareLink());
            // The RSS fields are copied too, so the stored record keeps them when it is rewritten.
            articleLocal.setRss(article.getRss());
            articleLocal.setRssLink(article.getRssLink());

            ArticleController.with(this).addOrUpdateArticle(articleLocal);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restarts the span after BaseActivity's own onResume has reset its timer.
        openTime = System.currentTimeMillis();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The BaseActivity onPause runs first and reports "Time Spent On Screen" for this span.
        // Integer division drops the fraction of each span, so two spans of 1.9 s add 2 seconds,
        // not 3.
        seconds += (System.currentTimeMillis() - openTime) / 1000;
    }

    @Override
    protected void onDestroy() {
        // The activity has always been paused before it is destroyed, so seconds covers every
        // resumed span. For example, spans of 40 s and 30 s give 70 seconds and a minutes string
        // of "1.10".
        AnalyticsManager.getInstance(ArticleDetailRssActivity.this).trackMixPanel("Article Viewed", "Url", articleLink, "Title", articleTitle, "Publisher", publisherTitle, "Article_Id", articleId, "Category_Id", categoryId, "Publisher_Id", publisherId, "Category", categoryTitle, "Time_Spent_Seconds", seconds, "Time_Spent_Mins", seconds / 60 + "." + seconds % 60);

        String action = "ArticlesRead";
        String label = !TextUtils.isEmpty(publisherTitle) ? publisherTitle : action;
        String category = !TextUtils.isEmpty(categoryTitle) ? categoryTitle : articleLink;

        // Unlike the share event, this one carries the reading time as its value.
        AnalyticsManager.getInstance(ArticleDetailRssActivity.this).track(action, label, category, Long.valueOf(seconds));

        super.onDestroy();
    }

    @Override
    protected String getScreenName() {
        return "Article Detail RSS";
    }

    @Override
    protected String getGACategory() {
        // A null category makes BaseActivity skip its own GA event, so this screen's GA time is
        // sent only from onDestroy.
        return null;
    }

    @Override
    protected String getGAAction() {
        return null;
    }

    @Override
    protected String getGALabel() {
        return null;
    }
}
