/*
 * Lazily builds one shared holder so screens reach the same category and feed managers. The
 * holder's CategoryManager is that class's own shared instance, and the FeedManager is built on
 * top of it.
 */
package com.solletor.newsmix.datamanagers;

import android.content.Context;

/**
 * Singleton holds single instance of all objects you want to be shared among various activities
 */

public class InstanceFactory {
    private Context context;
    private FeedManager feedManager;
    private CategoryManager categoryManager;
    private static InstanceFactory instance;

    private InstanceFactory(Context context) {
        this.context = context;
        categoryManager = CategoryManager.getInstance(context);
        // The category manager is created first because FeedManager receives it.
        feedManager = new FeedManager(context, categoryManager);
    }

    public static InstanceFactory getInstance(Context context) {
        if (instance == null)
            instance = new InstanceFactory(context);
        return instance;
    }

    public FeedManager getFeedManager() {
        return feedManager;
    }

    public CategoryManager getCategoryManager() {
        return categoryManager;
    }
}
