/*
 * Holds app-wide string keys, request codes and a base URL as static constants, plus one token
 * that is filled from a string resource. init must run with a Context before MIXPANEL_TOKEN is
 * read, since until then it is null.
 */
package com.solletor.newsmix.utils;

import android.content.Context;

import com.solletor.newsmix.R;

public class TelenorConstants {

    public final static String BASEURL = "https://api.host.example/v2/";


    /**
     * Kept distinct so that a returned result can be matched to either the category request or the
     * publisher request.
     */
    public static final int REQUEST_SELECT_CATEGORY = 1;
    public static final int REQUEST_SELECT_PUBLISHER = 2;

    public static final String IS_FROM_PUSH = "is_from_push";


    public static final String CAT_TITLE = "Cat_Title";
    public static final String CAT_ID = "Cat_Id";

    public static final String EXTRA_CAT_ID = "catId";
    public static final String EXTRA_CAT_TITLE = "cat_title";
    /**
     * EXTRA_PUBID and EXTRA_PUB_ID hold the same key, so either name reads and writes the same
     * extra; EXTRA_CAT_ID and EXTRA_CATID are likewise the same key.
     */
    public static final String EXTRA_PUBID = "pubId";
    public static final String EXTRA_PUB_ID = "pubId";
    public static final String EXTRA_PUB_TITLE = "pub_title";

    public static final String EXTRA_ARTICLE_LINK = "article_link";
    public static final String EXTRA_ARTICLE_IS_FAV = "is_fav";
    public static final String EXTRA_ARTICLE_ID = "article_id";
    public static final String EXTRA_ARTICLE_SHARE_LINK = "share_link";
    public static final String EXTRA_ARTICLE_READ_COUNT = "EXTRA_ARTICLE_READ_COUNT";

    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_CATID = "catId";
    public static final String EXTRA_LINK = "link";

    public static final String EXTRA_USER_ID = "user_id";

    public static final int BACK_FROM_ARTICLE = 12345;


    public static final String EXTRA_APP_LAUNCH_COUNT_FOR_FEEDBACK = "launch_count";
    public static final String EXTRA_FEEDBACK_1_DIALOG_SHOWN_COUNT = "feedback_1_count";
    public static final String EXTRA_FEEDBACK_2_DIALOG_SHOWN_COUNT = "feedback_2_count";
    public static final String EXTRA_FEEDBACK_DIALOG_SHOWN_COUNT = "feedback_count";

    public static final String EXTRA_FEEDBACK_SUBMITTED = "feedback_submitted";
    public static final String EXTRA_FEEDBACK_1_YES_SUBMITTED = "EXTRA_FEEDBACK_1_YES_SUBMITTED";
    public static final String EXTRA_FEEDBACK_1_NO_SUBMITTED = "EXTRA_FEEDBACK_1_NO_SUBMITTED";
    public static final String EXTRA_FEEDBACK_2_SUBMITTED = "EXTRA_FEEDBACK_2_SUBMITTED";


    /**
     * Not final because it is assigned only by init, and it stays null before that call.
     */
    public static String MIXPANEL_TOKEN ;



    /**
     * The private constructor keeps the class from being instantiated, since every member is
     * static.
     */
    private TelenorConstants() {
    }

    public static void init(Context context){
        MIXPANEL_TOKEN = context.getString(R.string.mixpanel_token);
    }


}
