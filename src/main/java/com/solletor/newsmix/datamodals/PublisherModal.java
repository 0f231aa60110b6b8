/*
 * Gson target for the publisher list response. Each Publisher carries an id, a title, an image and
 * whether the user follows it, and it can be duplicated field by field.
 */
package com.solletor.newsmix.datamodals;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PublisherModal {
    @SerializedName("status")
    @Expose
    private boolean status;

    @SerializedName("msg")
    @Expose
    private String msg;

    @SerializedName("publishers")
    @Expose
    private List<Publisher> publishers;

    public boolean getStatus() {
        return status;
    }

    public List<Publisher> getPublishers() {
        return publishers;
    }

    public static class Publisher {
        @SerializedName("publisher_id")
        @Expose
        private int pubId;

        @SerializedName("title")
        @Expose
        private String title;

        @SerializedName("image")
        @Expose
        private String image;

        @SerializedName("selected")
        @Expose
        private boolean selected;

        /**
         * Declared because the copy constructor removes the implicit no-argument constructor,
         * which Gson calls when one exists.
         */
        public Publisher() {
        }

        /**
         * Copies all four fields, so changing selected on the copy leaves the source unchanged,
         * while both share the same immutable strings. Throws NullPointerException if publisher is
         * null.
         */
        public Publisher(Publisher publisher) {
            this.pubId = publisher.pubId;
            this.title = publisher.title;
            this.image = publisher.image;
            this.selected = publisher.selected;
        }

        public int getPubId() {
            return pubId;
        }

        public void setPubId(int pubId) {
            this.pubId = pubId;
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

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }
    }
}
