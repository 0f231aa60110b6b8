/*
 * Wraps a group of articles for the home screen together with a layout type and a "more from
 * category" flag. Only the articles list comes from JSON; the other two are set in code.
 */
package com.solletor.newsmix.datamodals;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class HomeFragmentArticleModel {

    public enum UiType {
        Card, Grid, Row, Ad
    }

    /**
     * transient keeps both fields out of Gson, so parsed instances keep Card and false.
     */
    private transient UiType uiType = UiType.Card;
    private transient boolean showMoreFromCat = false;

    @SerializedName("articles")
    @Expose
    private ArrayList<ArticleModal.Article> articles;

    public HomeFragmentArticleModel(){}

    /**
     * The articles are copied, so later changes to the caller's list do not reach this model.
     */
    public HomeFragmentArticleModel(HomeFragmentArticleModel.UiType type, List<ArticleModal.Article> articles, boolean showMoreFromCat){
        this.uiType = type;
        this.articles = new ArrayList<>(articles);
        this.showMoreFromCat = showMoreFromCat;
    }

    public ArrayList<ArticleModal.Article> getArticles() {
        // Returns the internal list itself, so edits by callers change this model.
        return articles;
    }

    public void setArticles(ArrayList<ArticleModal.Article> articles) {
        this.articles = articles;
    }

    public UiType getUiType() {
        return uiType;
    }

    public boolean isShowMoreFromCat() {
        return showMoreFromCat;
    }
}
