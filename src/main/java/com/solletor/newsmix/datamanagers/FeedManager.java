package com.solletor.newsmix.datamanagers;

import android.content.Context;

import com.google.gson.Gson;
import com.solletor.newsmix.TelenorApp;
import com.solletor.newsmix.datamodals.ArticleModal;
import com.solletor.newsmix.datamodals.ArticleRequest;
import com.solletor.newsmix.datamodals.CategoryModal;
import com.solletor.newsmix.datamodals.HomeFragmentArticleModel;
import com.solletor.newsmix.realmcontrollers.ArticleController;
import com.solletor.newsmix.realmentitymodals.Articles;
import com.solletor.newsmix.retrofitrestclient.ApiClient;
import com.solletor.newsmix.retrofitrestclient.ApiInterface;
import com.solletor.newsmix.utils.TelenorPrefrences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * App-wide source of the news feeds: Home (cat null), a block for each selected category, and one
 * feed per category (cat is its id as a string). Every listener hears about every feed, on the
 * main thread, and keeps only its own.
 */
public class FeedManager {
    private Context context;
    private Set<FeedListener> listeners;
    private List<CategoryModal.Categories> categories;
    /**
     * The rows each feed holds, by cat. A page is added to the same list, which is handed back
     * whole, so the adapter showing it and the next page's offsets agree.
     */
    private Map<String, ArrayList<HomeFragmentArticleModel>> feeds;

    public FeedManager(Context context, CategoryManager categoryManager) {
        this.context = context.getApplicationContext();
        listeners = new HashSet<>();
        feeds = new HashMap<>();
        // The selection is read from CategoryManager's own list, which it edits in place.
        categoryManager.addListener(new CategoryManager.CategoriesListener() {
            @Override
            public void loaded(List<CategoryModal.Categories> categories) {
                FeedManager.this.categories = categories;
            }

            @Override
            public void updated(List<CategoryModal.Categories> categories, boolean apply, Object caller) {
                FeedManager.this.categories = categories;
            }

            @Override
            public void error() {
            }
        });
    }

    public void addListener(FeedListener listener) {
        listeners.add(listener);
    }

    public void removeListener(FeedListener listener) {
        listeners.remove(listener);
    }

    /**
     * Reloads the first page. purgeCache also drops from Realm the articles the feed held that the
     * new page no longer has, except favourites, and asks the listener to flush its rows.
     */
    public void refreshArticles(String cat, boolean purgeCache) {
        load(cat, true, purgeCache);
    }

    /**
     * An empty row list in the reply means the server has no more.
     */
    public void loadMore(String cat) {
        load(cat, false, false);
    }

    /**
     * Asks for 9 articles of each category of the feed (Home: every selected one), from the number
     * of that category's articles the feed holds, or from 0 on a refresh. A Home refresh also
     * answers each of its categories' feeds with that category's block, and refreshes the others.
     */
    private void load(final String cat, final boolean refresh, final boolean purgeCache) {
        final List<String> catIds = new ArrayList<>();
        if (cat != null) {
            catIds.add(cat);
        } else if (categories != null) {
            for (CategoryModal.Categories category : categories) {
                if (category.isSelected()) {
                    catIds.add(Integer.toString(category.getCatId()));
                } else if (refresh) {
                    // Home has no block of this category, so its page loads on its own.
                    load(Integer.toString(category.getCatId()), true, purgeCache);
                }
            }
        }
        ArticleRequest.Request[] requests = new ArticleRequest.Request[catIds.size()];
        for (int i = 0; i < requests.length; i++) {
            requests[i] = new ArticleRequest.Request(catIds.get(i), 9, refresh ? "0" : Integer.toString(count(feeds.get(cat), catIds.get(i))));
        }
        ApiClient.getClient().create(ApiInterface.class).getArticles(TelenorPrefrences.create(context).getStringAttribute("user_id"),
                new Gson().toJson(new ArticleRequest(requests))).enqueue(new Callback<ArticleModal.ArticleModal3>() {
            @Override
            public void onResponse(Call<ArticleModal.ArticleModal3> call, Response<ArticleModal.ArticleModal3> response) {
                if (response.body() == null || !response.body().getStatus()) {
                    failed(cat, refresh, catIds);
                    return;
                }
                // Groups come in request order; an exhausted category's group has no articles.
                List<HomeFragmentArticleModel> groups = response.body().getData();
                ArrayList<HomeFragmentArticleModel> rows = new ArrayList<>();
                for (int i = 0; i < groups.size(); i++) {
                    ArrayList<ArticleModal.Article> articles = groups.get(i).getArticles();
                    if (articles != null) {
                        sortDataByDateTime(articles);
                        addArticlesToRealm(articles);
                    }
                    ArrayList<HomeFragmentArticleModel> groupRows = generateArticleList(null, articles);
                    rows.addAll(groupRows);
                    if (cat == null && !groupRows.isEmpty()) {
                        // On Home each category's block ends with a link to its tab.
                        HomeFragmentArticleModel last = rows.get(rows.size() - 1);
                        rows.set(rows.size() - 1, new HomeFragmentArticleModel(last.getUiType(), last.getArticles(), true));
                    }
                    if (cat == null && refresh) {
                        feeds.put(catIds.get(i), groupRows);
                        loaded(true, catIds.get(i), groupRows, purgeCache);
                    }
                }
                if (refresh) {
                    if (purgeCache && feeds.get(cat) != null) {
                        deleteArticlesFromRealm(staleIds(feeds.get(cat), rows));
                    }
                    feeds.put(cat, rows);
                    loaded(true, cat, rows, purgeCache);
                } else if (rows.isEmpty()) {
                    loaded(false, cat, rows, false);
                } else {
                    feeds.get(cat).addAll(rows);
                    loaded(false, cat, feeds.get(cat), false);
                }
            }

            @Override
            public void onFailure(Call<ArticleModal.ArticleModal3> call, Throwable t) {
                failed(cat, refresh, catIds);
            }
        });
    }

    private void loaded(boolean refresh, String cat, List<HomeFragmentArticleModel> rows, boolean flush) {
        for (FeedListener listener : listeners) {
            listener.loaded(refresh, cat, rows, flush);
        }
    }

    /**
     * A failed Home refresh fails its categories' feeds too, since their pages may be waiting on it.
     */
    private void failed(String cat, boolean refresh, List<String> catIds) {
        for (FeedListener listener : listeners) {
            listener.failed(cat);
            if (cat == null && refresh) {
                for (String catId : catIds) {
                    listener.failed(catId);
                }
            }
        }
    }

    private int count(List<HomeFragmentArticleModel> rows, String catId) {
        int count = 0;
        for (HomeFragmentArticleModel row : rows) {
            for (ArticleModal.Article article : row.getArticles()) {
                if (Integer.toString(article.getCategoryId()).equals(catId)) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Comma-separated ids of the old rows' articles that the new rows lack, favourites left out.
     */
    private String staleIds(List<HomeFragmentArticleModel> oldRows, List<HomeFragmentArticleModel> rows) {
        Set<Integer> kept = new HashSet<>();
        for (HomeFragmentArticleModel row : rows) {
            for (ArticleModal.Article article : row.getArticles()) {
                kept.add(article.getId());
            }
        }
        StringBuilder ids = new StringBuilder();
        for (HomeFragmentArticleModel row : oldRows) {
            for (ArticleModal.Article article : row.getArticles()) {
                if (!article.is_favourite() && !kept.contains(article.getId())) {
                    ids.append(article.getId()).append(',');
                }
            }
        }
        return ids.toString();
    }

    private void addArticlesToRealm(ArrayList<ArticleModal.Article> articlesList) {

        for (int i = 0; i < articlesList.size(); i++) {
            Articles oldArticles = ArticleController.with(TelenorApp.getInstance()).getArticlesByID(articlesList.get(i).getId());
            Articles articles = new Articles();
            articles.setId(articlesList.get(i).getId());
            articles.setTitle(articlesList.get(i).getTitle());
            articles.setCategoryId(articlesList.get(i).getCategoryId());
            articles.setCategory(articlesList.get(i).getCategory());
            articles.setImage(articlesList.get(i).getImage());
            articles.setSmallImage(articlesList.get(i).getSmallImage());
            articles.setPublisherId(articlesList.get(i).getPublisherId());
            articles.setPublisher(articlesList.get(i).getPublisher());
            articles.setPublisherLogo(articlesList.get(i).getPublisherLogo());
            articles.setCategoryImage(articlesList.get(i).getCategoryImage());
            articles.setPublishDate(articlesList.get(i).getPublishDate());
            articles.setFavourite(articlesList.get(i).is_favourite());
            articles.setBgColor(articlesList.get(i).getBgColor());
            articles.setBgColor(articlesList.get(i).getBgColor());
            articles.setRss(articlesList.get(i).getRss());
            articles.setRssLink(articlesList.get(i).getRssLink());
            articles.setShareLink(articlesList.get(i).getShareLink());
            articles.setFromFavourite(false);

            // Blank content from the server must not overwrite cached content; the stored copy is
            // put back into both the stored record and the incoming article.
            if ((articlesList.get(i).getContent() == null || articlesList.get(i).getContent().trim().isEmpty()) && oldArticles != null) {
                articlesList.get(i).setContent(oldArticles.getContent());
                articles.setContent(articlesList.get(i).getContent());
            }

            ArticleController.with(TelenorApp.getInstance()).addOrUpdateArticle(articles);
        }
    }

    /**
     * ids is a comma-separated list; each entry must parse as an int, so "3,4" works but "3, 4"
     * throws NumberFormatException.
     */
    private void deleteArticlesFromRealm(String ids) {
        if (ids != null && ids.trim().length() > 0) {
            String[] idList = ids.split(",");
            if (idList != null && idList.length > 0) {
                for (String id : idList) {
                    ArticleController.with(TelenorApp.getInstance()).removeArticleById(Integer.parseInt(id));
                }
            }
        }
    }

    private void sortDataByDateTime(ArrayList<ArticleModal.Article> articlesList) {
        // Newest first by plain string comparison, which matches time order only for fixed-width
        // dates sorted from largest unit down; a null date throws.
        Collections.sort(articlesList, new Comparator<ArticleModal.Article>() {
            public int compare(ArticleModal.Article o1, ArticleModal.Article o2) {

                String date1 = o1.getPublishDate();
                String date2 = o2.getPublishDate();
                return date2.compareTo(date1);
            }
        });

    }

    /**
     * Layout cycles every 9 articles: index 0 is a Card, 1 to 4 form two Grid rows of two, 5 to 8
     * are single Rows.
     */
    private ArrayList<HomeFragmentArticleModel> generateArticleList(ArrayList<HomeFragmentArticleModel> articleList, ArrayList<ArticleModal.Article> articlesList) {
        if (articleList == null) {
            articleList = new ArrayList<>();
        }
        if (articlesList != null && articlesList.size() > 0) {
            HomeFragmentArticleModel.UiType uiType = HomeFragmentArticleModel.UiType.Card;

            for (int i = 0; i < articlesList.size(); ) {
                // i counts articles, not rows, so a Grid row consumes two indices and the pattern
                // stays aligned to 9 articles.
                switch (i % 9) {
                    case 0:
                        uiType = HomeFragmentArticleModel.UiType.Card;
                        break;
                    case 1:
                    case 2:
                    case 3:
                    case 4:
                        uiType = HomeFragmentArticleModel.UiType.Grid;
                        break;
                    case 5:
                    case 6:
                    case 7:
                    case 8:
                        uiType = HomeFragmentArticleModel.UiType.Row;
                        break;

                }

                List<ArticleModal.Article> articles = new ArrayList<>();
                articles.add(articlesList.get(i));

                if(uiType == HomeFragmentArticleModel.UiType.Grid) {
                    i++;
                    // A Grid with no second article ends the loop, so that last article gets no
                    // row; e.g. 2 articles give only the Card.
                    if (i >= articlesList.size()) break;
                    articles.add(articlesList.get(i));
                }
                HomeFragmentArticleModel model = new HomeFragmentArticleModel(
                        uiType,
                        articles,
                        false
                );
                articleList.add(model);
                i++;
            }
        }
        return articleList;
    }

    public interface FeedListener {
        /**
         * Not fired by this manager; the listener only redraws.
         */
        void updated(int rssid, int articleId);

        /**
         * refresh: the rows replace the feed's (flush: the old ones are stale); otherwise they are
         * the feed's whole list after a page, or empty when there is no more.
         */
        void loaded(boolean refresh, String cat, List<HomeFragmentArticleModel> articleModels, boolean flush);

        void failed(String cat);
    }
}
