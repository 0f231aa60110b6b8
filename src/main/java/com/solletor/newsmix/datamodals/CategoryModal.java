/*
 * Gson target for the category list response, plus two sort orders over its items. Categories
 * sorts by sort_index through compareTo, and COMPARATOR_TABS puts selected items ahead of the rest
 * before falling back to that order.
 */
package com.solletor.newsmix.datamodals;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Comparator;
import java.util.List;

public class CategoryModal {
    @SerializedName("status")
    @Expose
    private boolean status;

    @SerializedName("msg")
    @Expose
    private String msg;

    /**
     * Null when the key is absent; otherwise Gson builds an ArrayList for this List field.
     */
    @SerializedName("categories")
    @Expose
    private List<Categories> categories;

    public boolean getStatus() {
        return status;
    }

    public List<Categories> getCategories() {
        return categories;
    }

    /**
     * Natural order is sort_index ascending, the order of the drawer.
     */
    public static class Categories implements Comparable<Categories> {
        /**
         * Tab order: selected categories first, each group in sort_index order.
         */
        public static final Comparator<Categories> COMPARATOR_TABS = new Comparator<Categories>() {
            // Example: c1 is selected with sortIndex 5 and c2 is unselected with sortIndex 1;
            // their selected flags differ, so the result is -1 and c1 comes first despite its
            // larger index. Two selected items at 5 and 1 instead reach compareTo and give 1.
            @Override
            public int compare(Categories c1, Categories c2) {
                if (c1.selected != c2.selected) {
                    return c1.selected ? -1 : 1;
                }
                return c1.compareTo(c2);
            }
        };

        @SerializedName("category_id")
        @Expose
        private int catId;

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
         * Equal sort_index values compare as 0 in both orders, so a stable sort such as
         * Collections.sort keeps them in their list order.
         */
        @SerializedName("sort_index")
        @Expose
        private int sortIndex;

        @SerializedName("notif")
        @Expose
        private boolean notif;

        @Override
        public int compareTo(Categories other) {
            // Uses Integer.compare instead of subtraction, so widely spread values such as
            // Integer.MIN_VALUE and 1 can't overflow into the wrong sign.
            return Integer.compare(sortIndex, other.sortIndex);
        }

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

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }

        public int getSortIndex() {
            return sortIndex;
        }

        public void setSortIndex(int sortIndex) {
            this.sortIndex = sortIndex;
        }

        public boolean isNotif() {
            return notif;
        }

        public void setNotif(boolean notif) {
            this.notif = notif;
        }
    }
}
