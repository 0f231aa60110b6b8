/*
 * Shows article search results as cards with an image, title, age, category, publisher logo and
 * favourite button, and routes the taps on them. Taps on the category text and the publisher logo
 * go to the IOnCategoryOrPublisherClick handler, and a tap on the card opens the detail screen
 * built by articleIntent. The favourite button flips the state at once through setFavoriteLocal,
 * which updates both the list item and the locally stored article, and only then asks the server.
 * If the server call fails or does not confirm, setFavoriteLocal runs again with the old value.
 * setData swaps the list without redrawing.
 */
package com.solletor.newsmix.customadapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.solletor.newsmix.R;
import com.solletor.newsmix.TelenorApp;
import com.solletor.newsmix.activities.ArticleDetailActivity;
import com.solletor.newsmix.activities.ArticleDetailRssActivity;
import com.solletor.newsmix.activities.FilterArticleActivity;
import com.solletor.newsmix.datamodals.ArticleModal;
import com.solletor.newsmix.datamodals.GeneralResponseModal;
import com.solletor.newsmix.interfaces.IOnCategoryOrPublisherClick;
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

import java.text.ParseException;
import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SearchFagmentAdapter extends RecyclerView.Adapter<SearchFagmentAdapter.SearchRecyclerViewHolder> {

    /**
     * Indexed by adapter position in every handler; setData replaces it outright.
     */
    public ArrayList<ArticleModal.Article> articleArrayList;
    /**
     * Points only at the holder created most recently.
     */
    public SearchRecyclerViewHolder searchRecyclerViewHolder;
    /**
     * Inside FilterArticleActivity, catid decides whether rows show the category label or the
     * publisher label.
     */
    public String pubid, catid;
    public Context context;
    /**
     * Extra keys put on the intents that articleIntent builds.
     */
    private static final String EXTRA_CAT_ID = "catId";
    private static final String EXTRA_ARTICLE_ID = "article_id";
    private static final String EXTRA_PUB_ID = "pubId";
    private static final String EXTRA_ARTICLE_LINK = "article_link";
    private static final String EXTRA_ARTICLE_SHARE_LINK = "share_link";
    private static final String EXTRA_ARTICLE_IS_FAV = "is_fav";
    /**
     * Receives category and publisher taps, each with ids, a name and an image.
     */
    public IOnCategoryOrPublisherClick handler;

    public SearchFagmentAdapter(Context context, IOnCategoryOrPublisherClick handler, ArrayList<ArticleModal.Article> articleArrayList, String pubid, String catid) {
        this.context = context;
        this.articleArrayList = articleArrayList;
        this.catid = catid;
        this.pubid = pubid;
        this.handler = handler;
    }

    @Override
    public SearchRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with a null parent, so layout_ attributes on the item's root element are not
        // applied.
        View view = LayoutInflater.from(context).inflate(R.layout.adapteritem_searchfragment, null);

        searchRecyclerViewHolder = new SearchRecyclerViewHolder(view);
        return searchRecyclerViewHolder;
    }

    @Override
    public void onBindViewHolder(final SearchRecyclerViewHolder holder, final int position) {

        // The small image is not cached on disk, unlike the publisher logo below.
        Glide.with(context)
                .load(articleArrayList.get(position).getSmallImage())
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .crossFade()
                .into(holder.img_articleimg);

        holder.tv_articletitle.setText(articleArrayList.get(position).getTitle());

        try {
            // Parses the publish date string into epoch milliseconds; a ParseException goes to the
            // catch below.
            long publishedMillis=Utils.getDateTimeInMillis(articleArrayList.get(position).getPublishDate());

            // With a one-minute minimum resolution, the text never counts seconds. An unparsable
            // date clears the text, so a reused row does not keep the previous article's age.
            holder.tv_time_ago.setText(DateUtils.getRelativeTimeSpanString(publishedMillis,
                    System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS));
        } catch (ParseException e) {
            holder.tv_time_ago.setText("");
            e.printStackTrace();
        }
        holder.tv_category.setText(articleArrayList.get(position).getCategory());
        holder.tv_publisher.setText(articleArrayList.get(position).getPublisher());

        // The selected state mirrors the favourite flag, and the favourite click handler reads it
        // to pick the new value.
        holder.favouriteBtn.setSelected(articleArrayList.get(position).is_favourite());

        // The icon is set for both states, so a recycled row never keeps the other image.
        if (articleArrayList.get(position).is_favourite())
            holder.favouriteBtn.setImageResource(R.drawable.ic_favourite_selected_red);
        else
            holder.favouriteBtn.setImageResource(R.drawable.ic_favourite_unselected);

        Glide.with(context)
                .load(articleArrayList.get(position).getPublisherLogo())
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {

                        int height = resource.getIntrinsicHeight();
                        int width = resource.getIntrinsicWidth();
                        // The width follows the layout height at the logo's aspect ratio. A 40
                        // high slot and an 80 high by 120 wide logo give a scale of 0.5 and a
                        // width of 60.
                        float scale = holder.img_articledetail_publisherlogo.getLayoutParams().height / (float) height;
                        int newWidth = (int) (scale * width);
                        holder.img_articledetail_publisherlogo.getLayoutParams().width = newWidth;

                        return false;
                    }
                }).into(holder.img_articledetail_publisherlogo);

        // This applies only in FilterArticleActivity. A catid of "0" shows the category label and
        // hides the publisher label, and any other catid does the reverse. Elsewhere both labels
        // keep their inflated visibility.
        if (context instanceof FilterArticleActivity) {
            if (catid != null && catid.equals("0")) {
                holder.layout_category.setVisibility(View.VISIBLE);
                // Both sizes wrap content and replace the params set at inflation.
                LinearLayout.LayoutParams paramsCategory = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                holder.layout_category.setLayoutParams(paramsCategory);

                holder.layout_publisher.setVisibility(View.GONE);
            } else {
                holder.layout_category.setVisibility(View.GONE);
                holder.layout_publisher.setVisibility(View.VISIBLE);
                LinearLayout.LayoutParams paramsPublisher = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                holder.layout_publisher.setLayoutParams(paramsPublisher);
            }
        }

        // Handlers use the position captured when this row was bound and read it from the current
        // list at tap time.
        holder.tv_category.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Utils.isConnectingToInternet(context)) {
                    DialogUtils.showToast(context, context.getResources().getString(R.string.no_internet_connection), Toast.LENGTH_SHORT);
                    return;
                }
                // A category tap passes 0 as the publisher id; the logo tap below passes 0 as the
                // category id.
                handler.onCategoryOrPublisherClick(articleArrayList.get(position).getCategoryId(), 0, articleArrayList.get(position).getCategory(), articleArrayList.get(position).getCategoryImage());
            }
        });
        holder.img_articledetail_publisherlogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Offline, only a toast is shown and the handler is not called.
                if (!Utils.isConnectingToInternet(context)) {
                    DialogUtils.showToast(context, context.getResources().getString(R.string.no_internet_connection), Toast.LENGTH_SHORT);
                    return;
                }
                handler.onCategoryOrPublisherClick(0, articleArrayList.get(position).getPublisherId(), articleArrayList.get(position).getPublisher(), articleArrayList.get(position).getPublisherLogo());

            }
        });

        holder.favouriteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new value is the opposite of the selected state set during binding, so
                // tapping a favourite article unfavourites it.
                final boolean favorite = !v.isSelected();

                final ArticleModal.Article article = articleArrayList.get(position);
                // The id as text, used for analytics and for the request.
                final String articleId = String.valueOf(articleArrayList.get(position).getId());

                // The local change comes first, so the heart updates before the server answers;
                // revert below undoes it.
                setFavoriteLocal(favorite, articleArrayList.get(position).getId(), position);
                // The titles for analytics are looked up by id in the local publisher and category
                // stores.
                String publisherTitle = PublisherController.with(TelenorApp.getInstance()).getPublisher(article.getPublisherId()).getTitle();
                String categoryTitle = CategoryController.with(TelenorApp.getInstance()).getCategory(article.getCategoryId()).getTitle();
                AnalyticsManager.getInstance(context)
                        .trackMixPanel("Article Favourite Clicked", "Article_Id", articleId,
                                "Title", articleArrayList.get(position).getTitle(),
                                "Publisher_Id", articleArrayList.get(position).getPublisherId(),
                                "Category_Id", article.getCategoryId(), "Publisher", publisherTitle,
                                "Category", categoryTitle, "Url", article.getRssLink(),
                                "Is_Marked_Favourite", (favorite ? "true" : "false"));
                // The last value is 1 when an article is saved and -1 when it is unsaved.
                AnalyticsManager.getInstance(context).track("SavedUnsavedArticles",publisherTitle,categoryTitle,favorite ? 1 : -1);

                // The server gets set or unset, with the article id and the stored user_id.
                ApiClient.getClient().create(ApiInterface.class)
                        .setFavorites(TelenorPrefrences.create(context).getStringAttribute("user_id"),
                                articleId, (favorite ? "set" : "unset")).enqueue(new Callback<GeneralResponseModal>() {
                    @Override
                    public void onResponse(Call<GeneralResponseModal> call, Response<GeneralResponseModal> response) {
                        try {
                            // Reverts on a null response, a null body, a false status or any
                            // exception. Only the null-body or false-status case shows the timeout
                            // toast.
                            if (response != null) {
                                if (response.body() == null || !response.body().getStatus()) {
                                    revert();
                                    DialogUtils.showToast(context, context.getResources().getString(R.string.time_out), Toast.LENGTH_SHORT);
                                }
                            } else {
                                revert();
                            }
                        } catch (Exception e) {
                            revert();
                            e.printStackTrace();
                        }
                    }

                    // Flips the state back with the captured article id and position, through the
                    // same path as the optimistic change.
                    private void revert() {
                        setFavoriteLocal(!favorite, article.getId(), position);
                    }

                    @Override
                    public void onFailure(Call<GeneralResponseModal> call, Throwable t) {

                        // A failed call reverts and then shows the connection toast; an error from
                        // either step is only logged.
                        try {
                            revert();
                            DialogUtils.showToast(context, context.getResources().getString(R.string.internet_issue), Toast.LENGTH_SHORT);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });

        holder.cardViewsearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the screen that articleIntent picks for this row's article.
                context.startActivity(articleIntent(context, articleArrayList.get(position)));
            }
        });
    }

    /**
     * The Intent that opens an article, also used by the feed's HomeFragementAdapter.
     */
    public static Intent articleIntent(Context context, ArticleModal.Article article) {
        // An rss value of "1" opens ArticleDetailRssActivity with the article's ids, titles and
        // links. Any other value opens ArticleDetailActivity with only the article id.
        if (article.getRss().equals("1")) {
            Intent i = new Intent(context, ArticleDetailRssActivity.class);
            i.putExtra(EXTRA_CAT_ID, article.getCategoryId());
            i.putExtra("title", article.getTitle());
            i.putExtra(EXTRA_PUB_ID, article.getPublisherId());

            // An empty category or publisher name is sent as a single space instead.
            if (article.getCategory().isEmpty()) {
                i.putExtra("cat_title", " ");
            } else
                i.putExtra("cat_title", article.getCategory());

            if (article.getPublisher().isEmpty()) {
                i.putExtra("pub_title", " ");
            } else
                i.putExtra("pub_title", article.getPublisher());

            i.putExtra(EXTRA_ARTICLE_ID, article.getId());
            i.putExtra(EXTRA_ARTICLE_LINK, article.getRssLink());
            i.putExtra(EXTRA_ARTICLE_SHARE_LINK, article.getShareLink());
            i.putExtra(EXTRA_ARTICLE_IS_FAV, article.is_favourite());

            return i;
        } else {

            Intent detailActivityIntent = new Intent(context, ArticleDetailActivity.class);
            detailActivityIntent.putExtra(EXTRA_ARTICLE_ID, article.getId());

            return detailActivityIntent;
        }
    }

    /**
     * Sets the flag on the list item and redraws every row, then writes the stored article back
     * with the new flag. If no stored article has this id, only the list changes.
     */
    private void setFavoriteLocal(boolean favorite, int id, int pos) {

        articleArrayList.get(pos).setFavourite(favorite);

        notifyDataSetChanged();

        Articles article = ArticleController.with(TelenorApp.getInstance()).getArticlesByID(id);
        if (article == null) {
            return;
        }

        // A new Articles object copies the stored fields listed below, with favourite set to the
        // new value, and addOrUpdateArticle writes it under the same id.
        Articles articleSaved = new Articles();
        articleSaved.setId(article.getId());
        articleSaved.setTitle(article.getTitle());
        articleSaved.setImage(article.getImage());
        articleSaved.setSmallImage(article.getSmallImage());
        articleSaved.setContent(article.getContent());
        articleSaved.setPublisher(article.getPublisher());
        articleSaved.setPublisherId(article.getPublisherId());
        articleSaved.setPublisherLogo(article.getPublisherLogo());
        articleSaved.setCategoryImage(article.getCategoryImage());
        articleSaved.setPublishDate(article.getPublishDate());
        articleSaved.setCategoryId(article.getCategoryId());
        articleSaved.setCategory(article.getCategory());
        articleSaved.setFavourite(favorite);
        articleSaved.setContent(article.getContent());
        articleSaved.setBgColor(article.getBgColor());
        articleSaved.setRss(article.getRss());
        articleSaved.setRssLink(article.getRssLink());
        articleSaved.setShareLink(article.getShareLink());

        ArticleController.with(TelenorApp.getInstance()).addOrUpdateArticle(articleSaved);
    }

    @Override
    public int getItemCount() {
        return articleArrayList.size();
    }

    /**
     * Finds each card view by id once, at creation, so that binding can reuse the references.
     */
    public class SearchRecyclerViewHolder extends RecyclerView.ViewHolder {

        public CardView cardViewsearch;
        public AppCompatImageView img_articleimg, img_articledetail_publisherlogo, favouriteBtn;
        public AppCompatTextView tv_articletitle, tv_time_ago, tv_category, tv_publisher;
        public LinearLayout layout_category, layout_publisher;

        public SearchRecyclerViewHolder(View itemView) {
            super(itemView);
            cardViewsearch = (CardView) itemView.findViewById(R.id.cardview_searchresult);
            img_articleimg = (AppCompatImageView) itemView.findViewById(R.id.img_search_articleimg);
            img_articledetail_publisherlogo = (AppCompatImageView) itemView.findViewById(R.id.img_articledetail_publisherlogo);
            favouriteBtn = (AppCompatImageView) itemView.findViewById(R.id.img_fav);
            tv_articletitle = (AppCompatTextView) itemView.findViewById(R.id.tv_search_articletitle);
            tv_category = (AppCompatTextView) itemView.findViewById(R.id.tv_search_category);
            tv_publisher = (AppCompatTextView) itemView.findViewById(R.id.tv_search_publisher);
            tv_time_ago = (AppCompatTextView) itemView.findViewById(R.id.tv_time);
            layout_category = (LinearLayout) itemView.findViewById(R.id.layout_category);
            layout_publisher = (LinearLayout) itemView.findViewById(R.id.layout_publisher);
        }
    }

    /**
     * Replaces the list without calling notifyDataSetChanged, so the caller has to refresh the
     * adapter.
     */
    public void setData(ArrayList<ArticleModal.Article> articleArrayList) {
        this.articleArrayList = articleArrayList;

    }
}
