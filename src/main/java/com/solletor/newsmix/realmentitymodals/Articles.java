/*
 * Realm entity for a stored article, holding the 17 fields of ArticleModal.Article plus
 * isFromFavourite. Columns take the field names, and id is the primary key.
 */
package com.solletor.newsmix.realmentitymodals;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A stored article. Stored copies are io.realm.ArticlesRealmProxy objects, which override every
 * accessor here, so these fields hold values only for objects not yet stored.
 */
public class Articles extends RealmObject {

    /**
     * Primary key: two stored articles can't share an id, so an update by key overwrites the
     * matching row instead of adding another, as CategoryRealmProxy.copyOrUpdate does for catId.
     */
    @PrimaryKey
    private int id;
    /**
     * Plain ints, not links to the Category or Publisher entities, so these values stay as set
     * even if the matching entity changes.
     */
    private int categoryId;
    private int publisherId;
    /**
     * Holds the same flag as ArticleModal.Article.isFavourite, but its getter here is
     * isFavourite() while the one there is is_favourite().
     */
    private boolean isFavourite;
    /**
     * Has no counterpart in ArticleModal.Article, so copying a parsed article field by field
     * leaves it false until setFromFavourite is called.
     */
    private boolean isFromFavourite;
    /**
     * String fields start as null in a new unmanaged object until they are set.
     */
    private String title;
    private String image;
    private String smallImage;
    private String category;
    private String publisher;
    /**
     * Stored as the server's text, not as a timestamp; Utils.getDateTimeInMillis turns it into
     * milliseconds.
     */
    private String publishDate;
    private String publisherLogo;
    private String categoryImage;
    private String content;
    private String bgColor;
    private String rss;
    private String rssLink;
    private String shareLink;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public int getPublisherId() {
        return publisherId;
    }

    public void setPublisherId(int publisherId) {
        this.publisherId = publisherId;
    }

    public boolean isFavourite() {
        return isFavourite;
    }

    public void setFavourite(boolean isFavourite) {
        this.isFavourite = isFavourite;
    }

    public boolean isFromFavourite() {
        return isFromFavourite;
    }

    public void setFromFavourite(boolean isFromFavourite) {
        this.isFromFavourite = isFromFavourite;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getSmallImage() {
        return smallImage;
    }

    public void setSmallImage(String smallImage) {
        this.smallImage = smallImage;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getPublisher() {
        return publisher;
    }

    public void setPublisher(String publisher) {
        this.publisher = publisher;
    }

    public String getPublishDate() {
        return publishDate;
    }

    public void setPublishDate(String publishDate) {
        this.publishDate = publishDate;
    }

    public String getPublisherLogo() {
        return publisherLogo;
    }

    public void setPublisherLogo(String publisherLogo) {
        this.publisherLogo = publisherLogo;
    }

    public String getCategoryImage() {
        return categoryImage;
    }

    public void setCategoryImage(String categoryImage) {
        this.categoryImage = categoryImage;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getBgColor() {
        return bgColor;
    }

    public void setBgColor(String bgColor) {
        this.bgColor = bgColor;
    }

    public String getRss() {
        return rss;
    }

    public void setRss(String rss) {
        this.rss = rss;
    }

    public String getRssLink() {
        return rssLink;
    }

    public void setRssLink(String rssLink) {
        this.rssLink = rssLink;
    }

    public String getShareLink() {
        return shareLink;
    }

    public void setShareLink(String shareLink) {
        this.shareLink = shareLink;
    }
}
