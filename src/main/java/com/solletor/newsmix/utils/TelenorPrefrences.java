/*
 * Wraps one private SharedPreferences file, APP_PREFS, with typed save and read helpers keyed by
 * the string constants below. create hands out a single shared instance built from the first
 * Context it receives. Most methods reopen the file through that Context before each read or write
 * and store the handle in mSharedPreferences. savePersonalInfo and getPersonalInfo use that handle
 * without reopening it, so on an instance from create some other accessor must run first. Writes
 * use commit, which blocks until the data is stored and returns whether it succeeded; the tap
 * target sequence uses it to record that the walkthrough is done.
 */
package com.solletor.newsmix.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.solletor.newsmix.datamodals.SharedPreferenceEntry;

import java.io.IOException;
import java.util.ArrayList;

public class TelenorPrefrences {
    /**
     * The shared instance is filled lazily on the first create call and is never replaced.
     */
    static TelenorPrefrences prefs;

    public static final String VERSION = "VERSION";
    public static final String SEEN_SPLASH = "seen_splash";
    public static final String PREF_ONBOARDING = "PREF_ONBOARDING";
    public static final String FIRST_TIME_KEY = "firsttimekey";
    public static final String PREF_USER_ID = "user_id";
    public static final String PREF_FCM_ID = "fcm_id";
    public static final String PREF_IS_WALKTHROUGH_DONE = "iswalkthroughdone";
    public static final String PREF_IS_DATA_COLLECTED = "isdatacollected";
    public static final String PREF_IS_CATEGORY_SELECTED = "cat_selected";
    public static final String PREF_ALLOW_NOTIFICATIONS = "allownotifications";
    private static final String PREFS_NAME = "APP_PREFS";

    private static String CAT_TOOLTIP_SHOWN = "CAT_TOOLTIP_SHOWN";
    private static String PUB_TOOLTIP_SHOWN = "PUB_TOOLTIP_SHOWN";


    private Context _context;

    SharedPreferences mSharedPreferences;


    /**
     * Later calls ignore their Context argument and return the instance built with the first one.
     */
    public static TelenorPrefrences create(Context context) {
        if (prefs == null)
            prefs = new TelenorPrefrences(context);
        return prefs;
    }

    private TelenorPrefrences() {

    }

    private TelenorPrefrences(Context pContext) {

        _context = pContext;


    }


    /**
     * Builds an instance around a given SharedPreferences with no Context. On such an instance
     * only savePersonalInfo, getPersonalInfo and checkNull avoid _context, because every other
     * method reopens the file through it.
     */
    public TelenorPrefrences(SharedPreferences sp) {
        mSharedPreferences = sp;
    }

    public boolean saveAttribute(String key, Boolean values) {

        // Reopening the file with mode 0, which is private to the app, keeps mSharedPreferences
        // pointing at APP_PREFS for the later methods that use the handle directly.
        mSharedPreferences = _context.getSharedPreferences(
                PREFS_NAME, 0);
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putBoolean(key, values);
        return editor.commit();

    }

    public boolean saveAttribute(String key, int values) {

        mSharedPreferences = _context.getSharedPreferences(
                PREFS_NAME, 0);
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putInt(key, values);
        return editor.commit();

    }

    public boolean saveAttribute(String key, long values) {

        mSharedPreferences = _context.getSharedPreferences(
                PREFS_NAME, 0);
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putLong(key, values);
        return editor.commit();

    }


    public boolean saveAttribute(String key, String value) {
        mSharedPreferences = _context.getSharedPreferences(
                PREFS_NAME, 0);
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString(key, value);
        return editor.commit();

    }

    public boolean saveListAttribute(String key, ArrayList<String> values) {

        mSharedPreferences = _context.getSharedPreferences(
                PREFS_NAME, 0);

        SharedPreferences.Editor editor = mSharedPreferences.edit();
        try {
            // If serialization throws IOException, the key is left unchanged, but commit still
            // runs and its result is returned, so true does not prove the list was written.
            editor.putString(key, ObjectSerializer.serialize(values));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return editor.commit();

    }

    public boolean saveListAttributes(String key, ArrayList<Object> values) {

        mSharedPreferences = _context.getSharedPreferences(
                PREFS_NAME, 0);
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        try {
            editor.putString(key, ObjectSerializer.serialize(values));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return editor.commit();

    }

    public ArrayList<Object> getListAttribute(String key, Boolean value) {
        ArrayList<Object> valuesList = new ArrayList<Object>();
        mSharedPreferences = _context.getSharedPreferences(
                PREFS_NAME, 0);

        try {
            // A missing key falls back to a serialized empty list, so the result is empty rather
            // than null. On an IO or class failure, the empty list created above is returned.
            valuesList = (ArrayList<Object>) ObjectSerializer.deserialize(mSharedPreferences.getString(key, ObjectSerializer.serialize(new ArrayList<String>())));
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        return valuesList;
    }

    public ArrayList<String> getListAttribute(String key) {
        ArrayList<String> valuesList = new ArrayList<String>();
        mSharedPreferences = _context.getSharedPreferences(
                PREFS_NAME, 0);

        try {
            valuesList = (ArrayList<String>) ObjectSerializer.deserialize(mSharedPreferences.getString(key, ObjectSerializer.serialize(new ArrayList<String>())));
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        return valuesList;
    }

    public boolean getAttribute(String key) {

        mSharedPreferences = _context.getSharedPreferences(
                PREFS_NAME, 0);
        // Defaults to true when the key is absent, unlike getBooleanAttribute. An unset flag reads
        // true here and false there.
        return mSharedPreferences.getBoolean(key, true);
    }

    public boolean getBooleanAttribute(String key) {

        mSharedPreferences = _context.getSharedPreferences(
                PREFS_NAME, 0);
        return mSharedPreferences.getBoolean(key, false);
    }


    public boolean getBooleanAttribute(String key, boolean def) {

        mSharedPreferences = _context.getSharedPreferences(
                PREFS_NAME, 0);
        return mSharedPreferences.getBoolean(key, def);
    }

    public String getStringAttribute(String key) {
        // This is the only reader that opens the file with MODE_MULTI_PROCESS, and an absent key
        // returns an empty string.
        mSharedPreferences = _context.getSharedPreferences(
                PREFS_NAME, Context.MODE_MULTI_PROCESS);

        return mSharedPreferences.getString(key, "");
    }

    public int getIntAttribute(String key) {

        // Delegates to the two-argument form, with 0 as the default for a missing key.
        return getIntAttribute(key, 0);
    }

    public int getIntAttribute(String key, int def) {

        mSharedPreferences = _context.getSharedPreferences(
                PREFS_NAME, 0);

        return mSharedPreferences.getInt(key, def);
    }


    public long getLongAttribute(String key) {
        mSharedPreferences = _context.getSharedPreferences(
                PREFS_NAME, 0);
        return mSharedPreferences.getLong(key, 0);
    }

    /**
     * Turns null into an empty string and anything else into its toString text: null yields "" and
     * 5 yields "5".
     */
    public String checkNull(Object obj) {
        if (obj == null) {
            obj = "";
        }
        return obj.toString();

    }

    public void clearSharedPreferences() {

        SharedPreferences.Editor editor = _context.getSharedPreferences(
                PREFS_NAME, 0).edit();

        // Blanks only the user id by writing an empty string rather than removing the key. Every
        // other key stays, unlike clearAll, which empties the whole file.
        editor.putString(PREF_USER_ID, "");

        editor.commit();
    }

    public boolean savePersonalInfo(SharedPreferenceEntry entry) {

        // Uses the handle last assigned by another method instead of reopening the file, and all
        // six fields go in one commit.
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putBoolean(PREF_IS_WALKTHROUGH_DONE, entry.isWalkThroughDone());
        editor.putBoolean(PREF_IS_DATA_COLLECTED, entry.isDataCollected());
        editor.putBoolean(PREF_IS_CATEGORY_SELECTED, entry.isCategorySelected());
        editor.putBoolean(PREF_ALLOW_NOTIFICATIONS, entry.isAllowNotification());


        editor.putString(PREF_USER_ID, entry.getUserId());
        editor.putString(PREF_FCM_ID, entry.getFcmId());
        return editor.commit();
    }

    public SharedPreferenceEntry getPersonalInfo() {

        // Absent keys read as empty strings and false flags, so an empty file yields an entry with
        // no ids and every flag off.
        String userId = mSharedPreferences.getString(PREF_USER_ID, "");
        String fcmId = mSharedPreferences.getString(PREF_FCM_ID, "");
        boolean walkThroughDone = mSharedPreferences.getBoolean(PREF_IS_WALKTHROUGH_DONE, false);
        boolean dataCollected = mSharedPreferences.getBoolean(PREF_IS_DATA_COLLECTED, false);
        boolean categorySelected = mSharedPreferences.getBoolean(PREF_IS_CATEGORY_SELECTED, false);
        boolean allowNotification = mSharedPreferences.getBoolean(PREF_ALLOW_NOTIFICATIONS, false);

        SharedPreferenceEntry entry = new SharedPreferenceEntry(userId, fcmId, walkThroughDone, dataCollected, categorySelected, allowNotification);
        return entry;
    }

    public void clearAll() {
        _context.getSharedPreferences(PREFS_NAME, 0).edit().clear().commit();
    }


    /**
     * Each tooltip flag reads false until its matching Shown method stores true, so each tooltip
     * reports unseen until then.
     */
    public boolean isCategoriesTooltipShown() {
        return getBooleanAttribute(CAT_TOOLTIP_SHOWN);
    }

    public void categoriesTooltipShown() {
        saveAttribute(CAT_TOOLTIP_SHOWN, true);
    }

    public boolean isPublishersTooltipShown() {
        return getBooleanAttribute(PUB_TOOLTIP_SHOWN);
    }

    public void publishersTooltipShown() {
        saveAttribute(PUB_TOOLTIP_SHOWN, true);
    }


}
