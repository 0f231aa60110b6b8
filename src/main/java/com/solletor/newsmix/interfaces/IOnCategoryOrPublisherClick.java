package com.solletor.newsmix.interfaces;

/**
 * Click category or publisher inteface class.
 */

public interface IOnCategoryOrPublisherClick {
    /**
     * Callers pass either a category id or a publisher id, with 0 for the other.
     */
    void onCategoryOrPublisherClick(int catId, int pubId, String title, String link);
}
