package com.solletor.newsmix.realmentitymodals;

import com.solletor.newsmix.datamodals.PublisherModal;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A stored publisher and whether the user follows it. Stored copies are
 * io.realm.PublisherRealmProxy objects, which override every accessor here.
 */
public class Publisher extends RealmObject {

    @PrimaryKey
    private int pubId;
    private String title;
    private String image;
    private boolean selected;

    /**
     * Needed by the proxy, which extends this class.
     */
    public Publisher() {
    }

    public Publisher(PublisherModal.Publisher publisher) {
        pubId = publisher.getPubId();
        title = publisher.getTitle();
        image = publisher.getImage();
        selected = publisher.isSelected();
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

    public boolean getSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
