/*
 * Loads typefaces from the app's assets/fonts folder. init fills the static fields once, and the
 * getter methods return fresh instances. init must run with a Context before any code reads the
 * static fields, which stay null until then. The getters build a new Typeface on every call, so
 * repeated lookups should read the fields instead.
 */
package com.solletor.newsmix.utils;

import android.content.Context;
import android.graphics.Typeface;

public class FontUtils {

    public static Typeface fontOpenSansBold, fontDroidSansBold, fontOpenSansRegular,
            fontOpenSansItalic;

    public static Typeface SF_REG,SF_BOLD,SF_HEAVY,SF_BLACK;

    public static Typeface URDU;

    private FontUtils() {
    }

    //call this method from the MainActivity or some other place from where you have the application Context
    public static void init(Context context) {
        fontOpenSansBold = getOpenSansBold(context);
        fontDroidSansBold = getDroidSansBold(context);
        fontOpenSansRegular = getOpenSansRegular(context);
        fontOpenSansItalic = getOpenSansItalic(context);

        // The four SF Pro weights and the Urdu face have no getter, so these static fields are the
        // only way to reach them.
        SF_REG = Typeface.createFromAsset(context.getAssets(), "fonts/SF_Pro_Display_Regular.otf");
        SF_BOLD = Typeface.createFromAsset(context.getAssets(), "fonts/SF_Pro_Display_Bold.otf");
        SF_HEAVY = Typeface.createFromAsset(context.getAssets(), "fonts/SF_Pro_Display_Heavy.otf");
        SF_BLACK = Typeface.createFromAsset(context.getAssets(), "fonts/SF_Pro_Display_Black.otf");
        URDU = Typeface.createFromAsset(context.getAssets(), "fonts/urdupoint.ttf");

    }

    public static Typeface getOpenSansBold(Context context) {

        return Typeface.createFromAsset(context.getAssets(), "fonts/OpenSans_Bold.ttf");
    }

    public static Typeface getDroidSansBold(Context context) {

        return Typeface.createFromAsset(context.getAssets(), "fonts/DroidSans_Bold.ttf");
    }

    public static Typeface getOpenSansRegular(Context context) {

        return Typeface.createFromAsset(context.getAssets(), "fonts/OpenSans_Regular.ttf");
    }

    public static Typeface getOpenSansItalic(Context context) {

        return Typeface.createFromAsset(context.getAssets(), "fonts/OpenSans_Italic.ttf");
    }

}
