package com.solletor.newsmix.customadapters;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.solletor.newsmix.R;
import com.solletor.newsmix.activities.FilterArticleActivity;
import com.solletor.newsmix.datamodals.ArticleModal;
import com.solletor.newsmix.datamodals.HomeFragmentArticleModel;
import com.solletor.newsmix.fragments.HomeFragment;
import com.solletor.newsmix.interfaces.Callback;
import com.solletor.newsmix.interfaces.IOnCategoryOrPublisherClick;
import com.solletor.newsmix.interfaces.IOnFavoriteClick;
import com.solletor.newsmix.utils.Utils;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

/**
 * Feed rows of HomeFragment and FilterArticleActivity: a Card, a Grid of two articles or a Row, as
 * each row's UiType says. It keeps the list it is given, so rows the caller adds to that list show
 * after notifyDataSetChanged.
 */
public class HomeFragementAdapter extends RecyclerView.Adapter<HomeFragementAdapter.RowViewHolder> {

    /**
     * By UiType ordinal. No row is ever an Ad, so there is no layout for it.
     */
    private static final int[] LAYOUTS = {R.layout.adapter_home_card, R.layout.adapter_home_grid, R.layout.adapter_home_row};

    private Context context;
    private IOnFavoriteClick favoriteClick;
    private List<HomeFragmentArticleModel> data;
    private boolean showPublisher;
    private Callback<Boolean, Intent> articleCallback;
    private Callback<Boolean, Integer> catCallback;
    private int catId;
    private boolean canLoadMore = true;

    /**
     * context must implement IOnCategoryOrPublisherClick. isHome is not read, since setCatId(-1)
     * says the same. showPublisher labels articles with their publisher instead of their category,
     * except on Home, which mixes categories. A null articleCallback makes a tap start the article
     * itself.
     */
    public HomeFragementAdapter(Context context, IOnFavoriteClick favoriteClick, List<HomeFragmentArticleModel> data, boolean isHome, boolean showPublisher, Callback<Boolean, Intent> articleCallback) {
        this.context = context;
        this.favoriteClick = favoriteClick;
        this.data = data;
        this.showPublisher = showPublisher;
        this.articleCallback = articleCallback;
    }

    @Override
    public int getItemViewType(int position) {
        return data.get(position).getUiType().ordinal();
    }

    @Override
    public RowViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RowViewHolder(LayoutInflater.from(context).inflate(LAYOUTS[viewType], parent, false));
    }

    @Override
    public void onBindViewHolder(RowViewHolder holder, final int position) {
        final HomeFragmentArticleModel row = data.get(position);
        for (int i = 0; i < holder.articles.size(); i++) {
            bindArticle(holder.articles.get(i), row.getArticles().get(i), row.getUiType() == HomeFragmentArticleModel.UiType.Card, position, i);
        }
        final ArticleModal.Article first = row.getArticles().get(0);
        holder.moreFrom.setVisibility(row.isShowMoreFromCat() ? View.VISIBLE : View.GONE);
        holder.moreFrom.setText("More from " + first.getCategory());
        holder.moreFrom.setOnClickListener(v -> catCallback.call(true, first.getCategoryId()));
    }

    /**
     * position is the row, index the article within it (0, or 1 in a Grid); a Card shows the large
     * image.
     */
    private void bindArticle(ArticleViews views, final ArticleModal.Article article, boolean large, final int position, final int index) {
        Glide.with(context)
                .load(large ? article.getImage() : article.getSmallImage())
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.drawable.ic_placeholder_default)
                .error(R.drawable.ic_placeholder_loadingerror)
                .into(views.image);
        views.title.setText(article.getTitle());
        try {
            views.time.setText(DateUtils.getRelativeTimeSpanString(Utils.getDateTimeInMillis(article.getPublishDate()),
                    System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS));
        } catch (ParseException e) {
            views.time.setText("");
            e.printStackTrace();
        }
        final boolean byCategory = catId == -1 || !showPublisher;
        views.source.setText(byCategory ? article.getCategory() : article.getPublisher());
        views.source.setOnClickListener(v -> {
            if (!byCategory) {
                ((IOnCategoryOrPublisherClick) context).onCategoryOrPublisherClick(0, article.getPublisherId(), article.getPublisher(), article.getPublisherLogo());
            } else if (catCallback != null) {
                catCallback.call(true, article.getCategoryId());
            } else {
                ((IOnCategoryOrPublisherClick) context).onCategoryOrPublisherClick(article.getCategoryId(), 0, article.getCategory(), article.getCategoryImage());
            }
        });

        views.favourite.setImageResource(article.is_favourite() ? R.drawable.ic_favourite_selected_red : R.drawable.ic_favourite_unselected);
        views.favourite.setOnClickListener(v -> {
            boolean favourite = !article.is_favourite();
            String action = favourite ? "set" : "unset";
            if (context instanceof FilterArticleActivity) {
                ((FilterArticleActivity) context).setFavorite(article.getId(), action, position, index);
            } else {
                // Every page has its own article callback, which tells the HomeFragment this
                // adapter serves.
                for (Fragment fragment : ((FragmentActivity) context).getSupportFragmentManager().getFragments()) {
                    if (fragment instanceof HomeFragment && ((HomeFragment) fragment).getArticleCallback() == articleCallback) {
                        ((HomeFragment) fragment).setFavorite(article.getId(), action, position, index);
                    }
                }
            }
            if (favoriteClick != null) {
                favoriteClick.onFavClick(favourite, article.getId());
            }
        });

        views.root.setOnClickListener(v -> {
            Intent intent = SearchFagmentAdapter.articleIntent(context, article);
            if (articleCallback != null) {
                articleCallback.call(false, intent);
            } else {
                context.startActivity(intent);
            }
        });
    }


    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * -1 is the Home feed.
     */
    public void setCatId(int catId) {
        this.catId = catId;
    }

    /**
     * Called with a category id when its label or a Home block's "More from" link is tapped.
     */
    public void setCatCallback(Callback<Boolean, Integer> catCallback) {
        this.catCallback = catCallback;
    }

    public void setData(List<HomeFragmentArticleModel> data) {
        this.data = data;
    }

    /**
     * Paging hands back the feed's whole list: the rows shown, then the new page.
     */
    public void appendData(List<HomeFragmentArticleModel> data) {
        this.data = data;
    }

    /**
     * Drops the rows without touching the list they were in.
     */
    public void flush() {
        data = new ArrayList<>();
    }

    public boolean hasData() {
        return data.size() > 0;
    }

    public boolean canLoadMore() {
        return canLoadMore;
    }

    public void setCanLoadMore(boolean canLoadMore) {
        this.canLoadMore = canLoadMore;
    }

    /**
     * The article views of a row (two in a Grid) and its "More from" link.
     */
    public class RowViewHolder extends RecyclerView.ViewHolder {
        public List<ArticleViews> articles = new ArrayList<>();
        public AppCompatTextView moreFrom;

        public RowViewHolder(View itemView) {
            super(itemView);
            articles.add(new ArticleViews(itemView.findViewById(R.id.home_article_first)));
            View second = itemView.findViewById(R.id.home_article_second);
            if (second != null) {
                articles.add(new ArticleViews(second));
            }
            moreFrom = itemView.findViewById(R.id.tv_home_more_from);
        }
    }

    public static class ArticleViews {
        public View root;
        public AppCompatImageView image, favourite;
        public AppCompatTextView title, source, time;

        public ArticleViews(View root) {
            this.root = root;
            image = root.findViewById(R.id.img_home_article);
            favourite = root.findViewById(R.id.img_home_fav);
            title = root.findViewById(R.id.tv_home_title);
            source = root.findViewById(R.id.tv_home_source);
            time = root.findViewById(R.id.tv_home_time);
        }
    }
}
