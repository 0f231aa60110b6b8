package com.solletor.newsmix.interfaces;

/**
 * Click category or publisher inteface class.
 */

public interface IOnCategoryOrPublisherClick {
    /**
     * SearchFragment sends id as the catId extra and CatId as pubId.
     */
    void onCategoryOrPublisherClick(int id, int CatId, String title, String link);
}
