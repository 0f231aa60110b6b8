package com.solletor.newsmix.interfaces;

/**
 * Favorite click interface class.
 */

public interface IOnFavoriteClick {
    default void onFavClick(boolean fav, int articleId) {}
}
