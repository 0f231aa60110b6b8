/*
 * Maps a news category id to its drawable resource through a fixed switch; for example, 18 gives
 * the technology image and 47 gives the food image.
 */
package com.solletor.newsmix.utils;

import com.solletor.newsmix.R;

public class UiUtils {

    public static int getImgRes(int categoryId) {
        // Starts at -1, so any id without a case, such as 23, comes back as -1; callers must check
        // for it before using the value as a resource.
        int resId = -1;
        switch (categoryId) {
            case 18:
                resId = R.drawable.technology;
                break;
            case 19:
                resId = R.drawable.cricket;
                break;
            case 20:
                resId = R.drawable.business;
                break;
            case 21:
                resId = R.drawable.pakistan;
                break;

            case 22:
                resId = R.drawable.world;
                break;

            case 42:
                resId = R.drawable.trending;
                break;

            case 43:
                resId = R.drawable.fashion;
                break;

            case 44:
                resId = R.drawable.urdu;
                break;

            case 45:
                resId = R.drawable.entertainment;
                break;

            case 46:
                resId = R.drawable.health;
                break;

            case 47:
                resId = R.drawable.food;
                break;
        }
        return resId;
    }
}
