/*
 * Holds one category's state for the save request, turning the booleans into 1 or 0 integers.
 */
package com.solletor.newsmix.datamodals;

public class CategoryRequest {
    private String category_id;
    private int selected;
    private int sort_index;
    private int notif;

    public CategoryRequest(String category_id, boolean selected, int sort_index,boolean isNotification) {
        this.category_id = category_id;
        // true becomes 1 and false becomes 0; notif below follows the same rule.
        this.selected = selected ? 1 : 0;
        this.sort_index = sort_index;
        this.notif = isNotification ? 1:0;
    }
}
