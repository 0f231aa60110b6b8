/*
 * Shows one news article chosen by an int extra: header image, title, relative publish time,
 * underlined category, HTML body in a web view, and a publisher footer that appears a second
 * later. At creation the screen either reads the stored copy through ArticleController when there
 * is no connection, or fetches the article with Retrofit. A successful fetch fills the views and
 * writes a copy to local storage, which feeds later offline loads and the article field that the
 * click handlers read. Favourite taps send a set or unset action to the server, and on success the
 * stored copy is rewritten with the new flag. Pull-to-refresh repeats the same online or offline
 * choice, and the pending detail call is cancelled when the screen is destroyed.
 */
package com.solletor.newsmix.activities;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.Toolbar;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.solletor.newsmix.R;
import com.solletor.newsmix.datamodals.ArticleDetailModal;
import com.solletor.newsmix.datamodals.GeneralResponseModal;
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

public class ArticleDetailActivity extends BaseActivity {
    private AppCompatImageView imgArticleDetailBg, imgArticleDetailPublogo, imgArticleDetailPublogoBottom,
            imgArticleDetailBack;
    private AppCompatImageView imgArticleDetailShare, imgArticleDetailFav, imgOfflineMode;
    private AppCompatTextView tvArticleDetailTitle, tvArticleDetailPubtime, tvArticleDetailContent, tvArticleDetailCategory,
            tvArticleDetailPublisher;
    private Toolbar toolbarArticleDetail;
    /**
     * Read once in onCreate and used for the fetch, the offline lookup and both favourite calls.
     * It stays 0 when the intent has no extras, and Bundle.getInt also gives 0 when the key is
     * absent.
     */
    private int articleId;
    /**
     * Assigned only in the fetch success callback. The offline path never sets it, so its value
     * depends on whether a fetch has succeeded on this screen.
     */
    private String shareLink = null;
    private ApiInterface apiInterface;
    private SwipeRefreshLayout swipeRefreshLayout;
    private LinearLayout rootContainer, footer;
    private RelativeLayout noContent;
    private WebView webViewContent;
    private ProgressBar pb;
    /**
     * Holds only the latest detail call. Each getArticleDetail replaces it, so onDestroy can
     * cancel only the most recent fetch.
     */
    private Call<ArticleDetailModal> articleDetailModalCall;
    /**
     * Written by loadOfflineData, updateArticleContentLocally and setFavorite(boolean), and may
     * become null after either lookup. Read by the category, publisher and favourite clicks and by
     * the delayed offline footer runnable.
     */
    private Articles article = null;

    /**
     * Key of the int extra that selects the article to show.
     */
    private static final String EXTRA_ARTICLE_ID = "article_id";

    /**
     * Keys of the extras handed to FilterArticleActivity by onCategoryOrPublisherClick. The
     * category image or publisher logo URL travels under the link key.
     */
    private static final String EXTRA_LINK = "link";
    private static final String EXTRA_TITLE = "title";
    private static final String EXTRA_CAT_ID = "catId";
    private static final String EXTRA_PUB_ID = "pubId";
    /**
     * Used as a preference key for the stored user id that goes with each API call, not as an
     * intent extra.
     */
    private static final String EXTRA_USER_ID = "user_id";
    /**
     * Action values sent to setFavorites. Any value other than set is treated as a removal when
     * the reply comes back.
     */
    private static final String EXTRA_SET = "set";
    private static final String EXTRA_UNSET = "unset";
    /**
     * When the launching intent carries the value home under this key, both back paths return to
     * HomeActivity instead of just finishing.
     */
    private static final String EXTRA_CONTEXT = "context";
    private static final String EXTRA_CONTEXT_HOME = "home";
    private ScrollView scrollView;

    @RequiresApi(api = Build.VERSION_CODES.GINGERBREAD)
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            articleId = extras.getInt(EXTRA_ARTICLE_ID);
        }
        // The layout must be set before initView, because initView looks up every view and also
        // starts loading data into them.
        setContentView(R.layout.activity_articledetail);
        // initView starts the load before initListeners runs. The offline path fills the views
        // right away, while the online fetch answers later through a callback.
        initView();
        initListeners();

    }

    @RequiresApi(api = Build.VERSION_CODES.GINGERBREAD)
    private void initView() {
        // A fresh service proxy is built for each screen from the shared client.
        apiInterface = ApiClient.getClient().create(ApiInterface.class);
        noContent = findViewById(R.id.img_noresultfound);
        rootContainer = findViewById(R.id.root_container);
        footer=findViewById(R.id.footer);
        pb = findViewById(R.id.pb_article_details);
        toolbarArticleDetail = findViewById(R.id.toolbar_articledetail);
        // The share and favourite icons are found inside the toolbar's own layout.
        imgArticleDetailShare = toolbarArticleDetail.findViewById(R.id.img_articledetail_share);
        imgArticleDetailFav = toolbarArticleDetail.findViewById(R.id.img_articledetail_fav);

        swipeRefreshLayout = findViewById(R.id.swiperefresh_articledetail);
        imgOfflineMode = findViewById(R.id.iv_offline_mode);

        imgArticleDetailBg = findViewById(R.id.img_articledetail_bg);
        imgArticleDetailPublogo = findViewById(R.id.img_articledetail_publisherlogo);
        imgArticleDetailPublogoBottom = findViewById(R.id.img_articledetail_publisherlogo_bottom);
        tvArticleDetailTitle = findViewById(R.id.tv_articledetail_title);
        tvArticleDetailPubtime = findViewById(R.id.tv_articledetail_pubtime);
        tvArticleDetailContent = findViewById(R.id.tv_articledetail_content);
        tvArticleDetailCategory = findViewById(R.id.tv_articledetail_category);
        tvArticleDetailPublisher = findViewById(R.id.tv_articledetail_pub_bottom);
        webViewContent = findViewById(R.id.webview_articledetail_content);
        scrollView=findViewById(R.id.scrollView_articledetail);
        // The choice between the stored copy and the network is made once here. Only
        // pull-to-refresh makes the choice again.
        if (!Utils.isConnectingToInternet(ArticleDetailActivity.this)) {
            loadOfflineData();
            pb.setVisibility(View.GONE);

        } else {
            // The progress bar stays visible until a fetch succeeds.
            getArticleDetail(articleId);
        }
    }

    @Override
    public void onBackPressed() {
        // The extra is compared with equals as an Object, so only the exact string home counts.
        // NEW_TASK with CLEAR_TOP brings a running HomeActivity to the front and removes the
        // activities above it, instead of stacking another copy.
        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().get(EXTRA_CONTEXT) != null && getIntent().getExtras().get(EXTRA_CONTEXT).equals(EXTRA_CONTEXT_HOME)) {
            Intent intent = new Intent(this, HomeActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        } else
            finish();

    }

    @RequiresApi(api = Build.VERSION_CODES.GINGERBREAD)
    private void initListeners() {
        tvArticleDetailCategory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no connection the category click shows the time_out string, while the
                // publisher click below shows no_internet_connection.
                if (!(Utils.isConnectingToInternet(ArticleDetailActivity.this))) {
                    DialogUtils.showToast(ArticleDetailActivity.this, getResources().getString(R.string.time_out), Toast.LENGTH_SHORT);
                } else {
                    // Passing publisher id 0 makes this a category filter. The article field is
                    // set only by loadOfflineData or updateArticleContentLocally; until then a tap
                    // does nothing.
                    if (article != null)
                        onCategoryOrPublisherClick(article.getCategoryId(), 0, article.getCategory(),
                            article.getCategoryImage());
                }
            }
        });
        imgArticleDetailPublogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!(Utils.isConnectingToInternet(ArticleDetailActivity.this))) {
                    DialogUtils.showToast(ArticleDetailActivity.this, getResources().getString(R.string.no_internet_connection), Toast.LENGTH_SHORT);
                } else {
                    // Category id 0 with a publisher id makes this a publisher filter, the reverse
                    // of the category click. Until an article is loaded a tap does nothing.
                    if (article != null)
                        onCategoryOrPublisherClick(0, article.getPublisherId(), article.getPublisher(),
                            article.getPublisherLogo());
                }
            }
        });
        toolbarArticleDetail.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Repeats the onBackPressed logic, so the two must be changed together to keep
                // toolbar and hardware back the same.
                if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().get(EXTRA_CONTEXT) != null && getIntent().getExtras().get(EXTRA_CONTEXT).equals(EXTRA_CONTEXT_HOME)) {
                    Intent intent = new Intent(ArticleDetailActivity.this, HomeActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                            Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                } else
                    finish();
            }
        });

        imgArticleDetailFav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!(Utils.isConnectingToInternet(ArticleDetailActivity.this))) {
                    DialogUtils.showToast(ArticleDetailActivity.this, getResources().getString(R.string.time_out), Toast.LENGTH_SHORT);
                } else {
                    // The action comes from the article field. For example, a loaded article with
                    // isFavourite true sends unset. With no article loaded yet, it always sends
                    // set.
                    if (article != null && article.isFavourite()) {
                        // The request uses the articleId field from the intent, not the id held by
                        // the article field.
                        setFavorite(articleId, EXTRA_UNSET);
                    } else {
                        setFavorite(articleId, EXTRA_SET);
                    }
                }
            }
        });
        imgArticleDetailShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!(Utils.isConnectingToInternet(ArticleDetailActivity.this))) {
                    DialogUtils.showToast(ArticleDetailActivity.this, getResources().getString(R.string.time_out), Toast.LENGTH_SHORT);
                } else {

                    // Shares shareLink as plain text through the system chooser.
                    Intent share = new Intent(Intent.ACTION_SEND);
                    share.setType("text/plain");
                    share.putExtra(Intent.EXTRA_TEXT, shareLink);
                    startActivity(Intent.createChooser(share, "Share via"));
                }
            }
        });
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Offline refresh shows the toast and then shows the stored copy, the same steps
                // initView takes at startup.
                if (!Utils.isConnectingToInternet(ArticleDetailActivity.this)) {
                    DialogUtils.showToast(ArticleDetailActivity.this, getResources().getString(R.string.time_out), Toast.LENGTH_SHORT);
                    loadOfflineData();
                    pb.setVisibility(View.GONE);
                } else {
                    getArticleDetail(articleId);
                }
            }
        });


        // Pull-to-refresh is only allowed while the content is scrolled to the top
        scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                // A scroll offset of 0 means the content is at its top. Any other value turns the
                // swipe gesture off, so a downward scroll inside the article does not trigger a
                // refresh.
                if(scrollView.getScrollY() == 0)
                    swipeRefreshLayout.setEnabled(true);
                else
                    swipeRefreshLayout.setEnabled(false);

            }
        });


    }


    @RequiresApi(api = Build.VERSION_CODES.GINGERBREAD)
    private void loadOfflineData() {
        try {
            // Replaces the article field with the stored row for articleId, which is null if
            // nothing was saved for that id.
            article = ArticleController.with(this).getArticlesByID(articleId);
            if (article != null) {
                Glide.with(getApplicationContext()).load(article.getImage())
                        .placeholder(R.drawable.ic_placeholder_default)
                        .error(R.drawable.ic_placeholder_loadingerror)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(imgArticleDetailBg);
                Glide.with(getApplicationContext()).load(article.getPublisherLogo())
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(imgArticleDetailPublogo);
                // Only this offline path adds the underline flag. The fetch path sets the text
                // only, so the underline appears on an online screen only after an offline load
                // has run.
                tvArticleDetailCategory.setPaintFlags(tvArticleDetailCategory.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                tvArticleDetailCategory.setText(article.getCategory());
                tvArticleDetailTitle.setText(article.getTitle());

                // Publish date is turned into milliseconds and shown relative to now with minute
                // resolution. For example, a date 90 minutes ago reads as 1 hour ago.
                tvArticleDetailPubtime.setText(DateUtils.getRelativeTimeSpanString(Utils
                                .getDateTimeInMillis(article.getPublishDate()),
                        System.currentTimeMillis(),
                        DateUtils.MINUTE_IN_MILLIS));


                // Only a non-null empty content shows the offline-mode marker instead of the web
                // view. Null content goes on to loadDataWithBaseURL like any other value.
                if (article.getContent() != null && article.getContent().isEmpty()) {
                    imgOfflineMode.setVisibility(View.VISIBLE);
                } else {
                    // A null base URL means relative links in the stored HTML have no base to
                    // resolve against.
                    webViewContent.loadDataWithBaseURL(null, article.getContent(), "text/html", "UTF-8", null);
                    // The Handler belongs to the main thread, since this runs from onCreate or the
                    // refresh listener. The footer and bottom logo are set one second after the
                    // content. The runnable reads the article field when it runs, not when it was
                    // posted.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            footer.setVisibility(View.VISIBLE);
                            tvArticleDetailPublisher.setText(article.getPublisher());

                            Glide.with(getApplicationContext()).load(article.getPublisherLogo())
                                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                                    .into(imgArticleDetailPublogoBottom);
                        }
                    }, 1000);

                }
                // The refresh spinner is stopped on every path, including the no-data and
                // exception paths below. A stored copy also takes away the no-content view that a
                // failed fetch left.
                swipeRefreshLayout.setRefreshing(false);
                noContent.setVisibility(View.GONE);
                rootContainer.setVisibility(View.VISIBLE);
            } else {
                // With no stored copy the views are left as they were; only the spinner stops and
                // a toast explains why.
                swipeRefreshLayout.setRefreshing(false);
                DialogUtils.showToast(this, getResources().getString(R.string.no_offline_data_found), Toast.LENGTH_SHORT);
            }
        } catch (Exception e) {
            swipeRefreshLayout.setRefreshing(false);
            e.printStackTrace();
        }

    }

    @RequiresApi(api = Build.VERSION_CODES.GINGERBREAD)
    private void getArticleDetail(int id) {
        // The spinner is turned off on every onResponse path, including a null response. onFailure
        // leaves it on only for a cancelled call.
        swipeRefreshLayout.setRefreshing(true);
        // The user id saved in preferences and the article id as a string are the two request
        // parameters.
        articleDetailModalCall = apiInterface.getArticleDetail(TelenorPrefrences.create(this)
                .getStringAttribute(EXTRA_USER_ID), String.valueOf(id));
        // Retrofit's enqueue runs the request in the background and, on Android, delivers both
        // callbacks on the main thread, so views can be touched directly.
        articleDetailModalCall.enqueue(new Callback<ArticleDetailModal>() {
            @Override
            public void onResponse(@Nullable Call<ArticleDetailModal> call, @Nullable final Response<ArticleDetailModal> response) {
                try {
                    if (response != null) {
                        // A body whose status is false switches to the no-content view. A null
                        // response object skips both branches and only stops the spinner.
                        if (response.body() != null && response.body().getStatus()) {
                            // If details are null, this call throws a NullPointerException. The
                            // first catch block handles it and switches to the no-content view.
                            shareLink = response.body().getDetails().getShareLink();
                            Glide.with(getApplicationContext()).load(response.body().getDetails().getImage())
                                    .placeholder(R.drawable.ic_placeholder_default)
                                    .error(R.drawable.ic_placeholder_loadingerror)
                                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                                    .into(imgArticleDetailBg);
                            Glide.with(getApplicationContext()).load(response.body().getDetails().getPublisherLogo())
                                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                                    .into(imgArticleDetailPublogo);

                            tvArticleDetailCategory.setText(response.body().getDetails().getCategory());
                            tvArticleDetailTitle.setText(response.body().getDetails().getTitle());
                            tvArticleDetailPubtime.setText(DateUtils.getRelativeTimeSpanString(Utils
                                            .getDateTimeInMillis(response.body().getDetails().getPublishDate()),
                                    System.currentTimeMillis(),
                                    DateUtils.MINUTE_IN_MILLIS));

                            webViewContent.loadDataWithBaseURL(null, response.body().getDetails().getContent(), "text/html", "UTF-8", null);
                            // The favourite icon mirrors the server's flag each time the article
                            // is fetched.
                            if (response.body().getDetails() != null && response.body().getDetails().is_favourite()) {
                                imgArticleDetailFav.setImageResource(R.drawable.ic_favourite_selected_red);

                            } else {
                                imgArticleDetailFav.setImageResource(R.drawable.ic_favourite_unselected);
                            }

                            // The runnable keeps the response and reads its body again after the
                            // one-second delay.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {

                                    footer.setVisibility(View.VISIBLE);
                                    tvArticleDetailPublisher.setText(response.body().getDetails().getPublisher());

                                    Glide.with(getApplicationContext()).load(response.body().getDetails().getPublisherLogo())
                                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                                            .into(imgArticleDetailPublogoBottom);
                                }
                            }, 1000);

                            // Saves the fetched article for offline use and also replaces the
                            // article field that the click handlers read.
                            updateArticleContentLocally(response.body().getDetails().getId(), response);
                            // The progress bar is hidden only on this success path. On error paths
                            // the no-content view covers it, and a later success takes it away.
                            pb.setVisibility(View.GONE);
                            noContent.setVisibility(View.GONE);
                            rootContainer.setVisibility(View.VISIBLE);
                        } else {
                            rootContainer.setVisibility(View.GONE);
                            noContent.setVisibility(View.VISIBLE);
                        }
                    }
                    swipeRefreshLayout.setRefreshing(false);
                } catch (NullPointerException npe) {
                    rootContainer.setVisibility(View.GONE);
                    noContent.setVisibility(View.VISIBLE);
                    swipeRefreshLayout.setRefreshing(false);
                    npe.printStackTrace();
                } catch (Exception e) {
                    rootContainer.setVisibility(View.GONE);
                    noContent.setVisibility(View.VISIBLE);
                    swipeRefreshLayout.setRefreshing(false);
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(@Nullable Call<ArticleDetailModal> call, @Nullable Throwable t) {
                // A call cancelled in onDestroy ends here too, with the screen already gone.
                if (call != null && call.isCanceled())
                    return;
                // For a call that was not cancelled, a transport failure hides the content and
                // shows the no-content view plus an internet_issue toast.
                try {
                    rootContainer.setVisibility(View.GONE);
                    noContent.setVisibility(View.VISIBLE);
                    swipeRefreshLayout.setRefreshing(false);
                    DialogUtils.showToast(ArticleDetailActivity.this, getResources().getString(R.string.internet_issue), Toast.LENGTH_SHORT);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @RequiresApi(api = Build.VERSION_CODES.GINGERBREAD)
    private void setFavorite(int id, final String action) {
        // The refresh spinner doubles as the busy indicator for the favourite request.
        swipeRefreshLayout.setRefreshing(true);
        Call<GeneralResponseModal> call = apiInterface.setFavorites(TelenorPrefrences.create(this)
                .getStringAttribute(EXTRA_USER_ID), String.valueOf(id), action);
        call.enqueue(new Callback<GeneralResponseModal>() {
            @Override
            public void onResponse(@Nullable Call<GeneralResponseModal> call, @Nullable Response<GeneralResponseModal> response) {
                try {
                    if (response != null && response.body() != null) {
                        // A false status leaves the icon and the stored copy unchanged and shows
                        // no message.
                        if (response.body().getStatus()) {
                            // Only the exact string set counts as adding. The unset action, or any
                            // other value, takes the removal branch.
                            if (action != null && !action.equals(EXTRA_SET)) {
                                Toast.makeText(ArticleDetailActivity.this, R.string.remove_Fav, Toast.LENGTH_SHORT).show();
                                imgArticleDetailFav.setImageResource(R.drawable.ic_favourite_unselected);
                                // Calls the boolean overload, which rewrites the stored copy with
                                // the new flag.
                                setFavorite(false);
                            } else {
                                Toast.makeText(ArticleDetailActivity.this, R.string.add_fav, Toast.LENGTH_SHORT).show();
                                imgArticleDetailFav.setImageResource(R.drawable.ic_favourite_selected_red);
                                setFavorite(true);
                            }
                        }
                    }
                    swipeRefreshLayout.setRefreshing(false);
                } catch (NullPointerException npe) {
                    swipeRefreshLayout.setRefreshing(false);
                    npe.printStackTrace();
                } catch (Exception e) {
                    swipeRefreshLayout.setRefreshing(false);
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(@Nullable Call<GeneralResponseModal> call, @Nullable Throwable t) {
                try {
                    swipeRefreshLayout.setRefreshing(false);
                    DialogUtils.showToast(ArticleDetailActivity.this, getResources().getString(R.string.internet_issue), Toast.LENGTH_SHORT);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }


    /**
     * Copies each field of the fetched details into a new Articles object and saves it with
     * addOrUpdateArticle. The object also becomes the article field, so category, publisher and
     * favourite clicks work after a fetch.
     */
    private void updateArticleContentLocally(int id, Response<ArticleDetailModal> response) {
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
     * Reads the stored row for articleId and saves a field-by-field copy of it with only the
     * favourite flag replaced. The article field is set to the row read before the write, and
     * stays null when no row exists, in which case nothing is saved.
     */
    private void setFavorite(boolean favourite) {
        article = ArticleController.with(ArticleDetailActivity.this).getArticlesByID(articleId);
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
            articleLocal.setFavourite(favourite);
            articleLocal.setContent(article.getContent());
            articleLocal.setBgColor(article.getBgColor());
            articleLocal.setShareLink(article.getShareLink());
            ArticleController.with(ArticleDetailActivity.this).addOrUpdateArticle(articleLocal);
        }
    }

    /**
     * Callers pass 0 for whichever of id and pub_id does not apply. The name becomes the title
     * extra and catImageUrl the link extra of FilterArticleActivity.
     */
    public void onCategoryOrPublisherClick(int id, int pub_id, String name, String catImageUrl) {
        Intent intent = new Intent(this, FilterArticleActivity.class);
        intent.putExtra(EXTRA_TITLE, name);
        intent.putExtra(EXTRA_CAT_ID, id);
        intent.putExtra(EXTRA_PUB_ID, pub_id);
        intent.putExtra(EXTRA_LINK, catImageUrl);
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        // A fetch still under way is dropped, so its answer no longer reaches this screen.
        if (articleDetailModalCall != null)
            articleDetailModalCall.cancel();
        super.onDestroy();
    }

    @Override
    protected String getScreenName() {
        // Fixed screen name returned to BaseActivity.
        return "Article Detail";
    }

    @Override
    protected String getGACategory() {
        // This screen supplies no category, action or label value; each of the three methods
        // returns null.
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
