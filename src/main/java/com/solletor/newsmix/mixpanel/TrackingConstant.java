/*
 * Holds the string literals sent as Mixpanel event names (Event) and as keys in an event's JSON
 * properties (Property). The literal, not the constant's name, is what gets recorded: APP_SESSION
 * sends "App Session Ended", and FEEDBACK_DIALOG_2_NOW_SUBMIT sends "Feedback Dialog 2 Now
 * Clicked". Renaming a literal therefore starts a new event or property name in the collected
 * data, while renaming a constant changes nothing that is sent.
 */
package com.solletor.newsmix.mixpanel;

public class TrackingConstant {
    /**
     * Event names, grouped by screen or dialog: launch and session, the feed, sharing targets, the
     * article view, the category and publisher menus, and three sets of feedback dialogs.
     */
    public static class Event {
        public static final String APP_LAUNCHED = "App Launched";
        public static final String APP_SESSION = "App Session Ended";
        public static final String NEWS_FEED_REFRESH = "News Feed Refresh";
        public static final String NEWS_FEED_LOAD_MORE = "News Feed Scrolled Down To View More Content";
        public static final String ARTICLE_SHARED = "Article Shared";
        public static final String WHATSAPP_CLICKED = "Whatsapp Clicked";
        public static final String MESSENGER_CLICKED = "Messenger Clicked";
        public static final String EMAIL_CLICKED = "Email Clicked";

        public static final String ARTICLE_VIEWED = "Article Viewed";
        public static final String TIME_SPENT_ON_SCREEN = "Time Spent On Screen";
        public static final String ARTICLE_FAVORITE_CLICKED = "Article Favourite Clicked";
        public static final String BACK_PRESSED_ARTICLE_VIEW = "Back Pressed On Article View";

        public static final String CATEGORIES_TOOLTIP_DISMISSED = "Categories Tooltip Dismissed";
        public static final String CATEGORIES_SLIDING_MENU_OPENED = "Categories Sliding Menu Opened";
        public static final String SELECTED_CATEGORIES_UPDATED = "Selected Categories Updated";

        public static final String PUBLISHERS_TOOLTIP_DISMISSED = "Publishers Tooltip Dismissed";
        public static final String PUBLISHERS_SLIDING_MENU_OPENED = "Publishers Sliding Menu Opened";
        public static final String SELECTED_PUBLISHERS_UPDATED = "Selected Publishers Updated";

        public static final String FEEDBACK_DIALOG_SHOWN = "Feedback Dialog Shown";
        public static final String FEEDBACK_DIALOG_NOT_NOW = "Feedback Dialog Not Now Clicked";
        public static final String FEEDBACK_DIALOG_NEXT = "Feedback Dialog Next Clicked";
        public static final String FEEDBACK_DIALOG_SUBMIT = "Feedback Dialog Submit Clicked";

        /**
         * The numbered feedback dialogs each have their own shown, submit and dismissal events, so
         * a dialog's outcomes can be counted against its shown event.
         */
        public static final String FEEDBACK_1_DIALOG_SHOWN = "Feedback Dialog 1 Shown";
        public static final String FEEDBACK_DIALOG_1_YES_SUBMIT = "Feedback Dialog 1 Yes Submit Clicked";
        public static final String FEEDBACK_DIALOG_1_NO_SUBMIT = "Feedback Dialog 1 No Submit Clicked";
        public static final String FEEDBACK_DIALOG_1_NOT_NOW = "Feedback Dialog 1 Not Now Clicked";
        public static final String FEEDBACK_DIALOG_1_CANCEL = "Feedback Dialog 1 Cancel Clicked";

        public static final String FEEDBACK_2_DIALOG_SHOWN = "Feedback Dialog 2 Shown";
        public static final String FEEDBACK_DIALOG_2_LATER_CLICKED = "Feedback Dialog 2 Later Clicked";
        public static final String FEEDBACK_DIALOG_2_NOW_SUBMIT = "Feedback Dialog 2 Now Clicked";

        /**
         * Skip exists only for categories; publishers have a save event and no skip event.
         */
        public static final String SAVE_CATEGORIES_CLICKED = "Save Categories Clicked";
        public static final String SKIP_CATEGORIES_CLICKED = "Skip Categories Clicked";

        public static final String SAVE_PUBLISHERS_CLICKED = "Save Publishers Clicked";

    }

    /**
     * Keys for the JSON properties object. Callers pass them at even positions in trackMixPanel's
     * alternating key/value arguments, each followed by its value.
     */
    public static class Property {
        public static final String SCREEN = "Screen";
        /**
         * Seconds and minutes are separate keys, so one event can report both figures.
         */
        public static final String TIME_SPENT_SECONDS = "Time_Spent_Seconds";
        public static final String TIME_SPENT_MINS = "Time_Spent_Mins";
        public static final String CATEGORY = "Category";
        public static final String CATEGORY_ID = "Category_Id";
        public static final String PUBLISHER = "Publisher";
        public static final String PUBLISHER_ID = "Publisher_Id";
        public static final String TITLE = "Title";
        public static final String URL = "Url";
        public static final String ARTICLE_TITLE = "Article_Title";
        /**
         * This key, USER_ID and DEVICE_FCM_ID are filled in by AnalyticsManager on every Mixpanel
         * event; a caller passing one of them overwrites the automatic value.
         */
        public static final String NEWSMIX_VERSION = "NewsMix Version";
        public static final String USER_ID = "User_Id";
        public static final String CATEGORY_IDS = "Category_Ids";
        public static final String PUBLISHER_IDS = "Publisher_Ids";
        public static final String ARTICLE_ID = "Article_Id";
        public static final String PAGE_NO = "Page_No";
        public static final String SHOW_COUNT = "Show_Count";
        public static final String IS_MARKED_FAV = "Is_Marked_Favourite";
        /**
         * The key sent is "Fcm_Id", which is separate from the "fcm_id" preference name
         * AnalyticsManager reads the value from.
         */
        public static final String DEVICE_FCM_ID = "Fcm_Id";
    }

}
