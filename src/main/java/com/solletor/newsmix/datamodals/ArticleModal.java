/*
 * Gson targets for article responses. ArticleModal holds a flat list response made of a status
 * flag, a message and a list of Article. Article is the per-article record, and ArticleDetailModal
 * also uses it for its "details" value. ArticleModal3 holds the grouped response, whose "data"
 * list is parsed into HomeFragmentArticleModel items. Gson fills fields by reflection from the
 * @SerializedName keys, so the Article setters serve app code that edits a parsed article, not the
 * parsing itself.
 */
package com.solletor.newsmix.datamodals;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class ArticleModal {
    /**
     * Gson leaves a missing key at the Java default, so an absent "status" reads as false and an
     * absent "msg" or "articles" reads as null.
     */
    @SerializedName("status")
    @Expose
    private boolean status;

    @SerializedName("msg")
    @Expose
    private String msg;

    /**
     * Declared as ArrayList, so Gson builds an ArrayList here; the field is null, not empty, when
     * the key is absent.
     */
    @SerializedName("articles")
    @Expose
    private ArrayList<Article> articles;

    public boolean getStatus() {
        return status;
    }

    public String getMessage() {
        return msg;
    }

    public ArrayList<Article> getArticles() {
        return articles;
    }

    /**
     * Has only the implicit no-argument constructor, which Gson calls before it fills the fields
     * by key.
     */
    public static class Article {
        /**
         * The int ids (id, category_id, publisher_id) read as 0 when their key is absent.
         */
        @SerializedName("id")
        @Expose
        private int id;

        @SerializedName("title")
        @Expose
        private String title;

        @SerializedName("image")
        @Expose
        private String image;

        @SerializedName("small_image")
        @Expose
        private String smallImage;

        @SerializedName("category_id")
        @Expose
        private int categoryId;

        @SerializedName("category")
        @Expose
        private String category;

        @SerializedName("category_image")
        @Expose
        private String categoryImage;

        @SerializedName("publisher_id")
        @Expose
        private int publisherId;

        @SerializedName("publisher")
        @Expose
        private String publisher;

        @SerializedName("publisher_logo")
        @Expose
        private String publisherLogo;

        /**
         * Kept as the server's text; Utils.getDateTimeInMillis parses it with the pattern
         * yyyy-MM-dd HH:mm:ss in the device time zone and throws ParseException on any other
         * shape.
         */
        @SerializedName("publish_date")
        @Expose
        private String publishDate;

        /**
         * Read through is_favourite() and written through setFavourite; false when the key is
         * absent.
         */
        @SerializedName("is_favourite")
        @Expose
        private boolean isFavourite;

        @SerializedName("content")
        @Expose
        private String content;

        @SerializedName("bg_color")
        @Expose
        private String bgColor;

        @SerializedName("rss")
        @Expose
        private String rss;

        @SerializedName("rss_link")
        @Expose
        private String rssLink;

        @SerializedName("share_link")
        @Expose
        private String shareLink;

        public int getId() {
            return id;
        }

        /**
         * The setters change only this object and do not validate their arguments.
         */
        public void setId(int id) {
            this.id = id;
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

        public int getCategoryId() {
            return categoryId;
        }

        public void setCategoryId(int categoryId) {
            this.categoryId = categoryId;
        }

        public String getCategory() {
            return category;
        }

        public void setCategory(String category) {
            this.category = category;
        }

        public String getCategoryImage() {
            return categoryImage;
        }

        public void setCategoryImage(String categoryImage) {
            this.categoryImage = categoryImage;
        }

        public int getPublisherId() {
            return publisherId;
        }

        public void setPublisherId(int publisherId) {
            this.publisherId = publisherId;
        }

        public String getPublisher() {
            return publisher;
        }

        public void setPublisher(String publisher) {
            this.publisher = publisher;
        }

        public String getPublisherLogo() {
            return publisherLogo;
        }

        public void setPublisherLogo(String publisherLogo) {
            this.publisherLogo = publisherLogo;
        }

        public String getPublishDate() {
            return publishDate;
        }

        public void setPublishDate(String publishDate) {
            this.publishDate = publishDate;
        }

        /**
         * Named after the JSON key, unlike the setter setFavourite; both act on the isFavourite
         * field.
         */
        public boolean is_favourite() {
            return isFavourite;
        }

        public void setFavourite(boolean isFavourite) {
            this.isFavourite = isFavourite;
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

    /**
     * The listing response: one group of articles per requested category, in request order.
     */
    public static class ArticleModal3 {
        /**
         * Mirror the outer ArticleModal fields; they read as false and null when absent.
         */
        @SerializedName("status")
        @Expose
        private boolean status;

        @SerializedName("msg")
        @Expose
        private String msg;

        /**
         * Null when "data" is absent; Gson takes the element type from the List's generic
         * parameter.
         */
        @SerializedName("data")
        @Expose
        private List<HomeFragmentArticleModel> data;

        public boolean getStatus() {
            return status;
        }

        public List<HomeFragmentArticleModel> getData() {
            return data;
        }
    }
}
