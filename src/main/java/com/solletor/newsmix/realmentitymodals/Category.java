package com.solletor.newsmix.realmentitymodals;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A stored news category and whether the user follows it. Stored copies are
 * io.realm.CategoryRealmProxy objects, which override every accessor here.
 */
public class Category extends RealmObject {

    @PrimaryKey
    private int catId;
    private String title;
    private String image;
    private boolean selected;

    public int getCatId() {
        return catId;
    }

    public void setCatId(int catId) {
        this.catId = catId;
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
