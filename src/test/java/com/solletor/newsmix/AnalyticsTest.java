package com.solletor.newsmix;

import static com.solletor.newsmix.AppTestSupport.freshProcess;
import static com.solletor.newsmix.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Looper;

import com.mixpanel.android.mpmetrics.MPConfig;
import com.solletor.newsmix.activities.DataCollectionActivity;
import com.solletor.newsmix.activities.LandingActivity;
import com.solletor.newsmix.activities.SplashActivity;
import com.solletor.newsmix.mixpanel.AnalyticsManager;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Analytics: Mixpanel session events from TelenorApp's lifecycle callbacks, as Mixpanel stores them
 * for sending, and Google Analytics screen views.
 */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    @Before
    public void setUp() throws Exception {
        freshProcess();
        // Mixpanel sends its store when the app goes to the background; offline, it keeps it.
        MPConfig.getInstance(RuntimeEnvironment.getApplication()).setOfflineMode(() -> true);
    }

    @After
    public void tearDown() {
        MPConfig.getInstance(RuntimeEnvironment.getApplication()).setOfflineMode(null);
    }

    /** Moving between the app's screens keeps one session; leaving the app ends it. */
    @Test
    public void sessionAcrossScreensIsOneLaunchAndOneEndWithTimeSpent() throws Exception {
        long start = System.currentTimeMillis();
        ActivityController<LandingActivity> landing = Robolectric.buildActivity(LandingActivity.class).setup();
        long resumed = System.currentTimeMillis();
        landing.pause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the next screen comes up
        ActivityController<DataCollectionActivity> next = Robolectric.buildActivity(DataCollectionActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        long leaving = System.currentTimeMillis();
        next.pause();
        long left = System.currentTimeMillis();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // Mixpanel stores events in order, so once this one is stored every earlier one is too.
        AnalyticsManager.getInstance(RuntimeEnvironment.getApplication()).trackMixPanel("Test Marker");
        waitFor(() -> !events("Test Marker").isEmpty());
        List<JSONObject> launched = events("App Launched");
        List<JSONObject> ended = events("App Session Ended");
        assertEquals(1, launched.size());
        assertEquals(1, ended.size());
        long seconds = Long.parseLong(ended.get(0).getString("Time_Spent_Seconds"));
        assertTrue((leaving - resumed) / 1000 <= seconds && seconds <= (left - start) / 1000);
        assertEquals(seconds / 60 + "." + seconds % 60, ended.get(0).getString("Time_Spent_Mins"));
    }

    /** The screen name goes on the app tracker, which sends the view (GA keeps one store per process). */
    @Test
    public void splashTracksItsScreenView() {
        Robolectric.buildActivity(SplashActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();

        assertEquals("Splash Screen", AnalyticsTrackers.getInstance().get(AnalyticsTrackers.Target.APP).get("&cd"));
    }

    private static List<JSONObject> events(String name) {
        List<JSONObject> found = new ArrayList<>();
        for (String data : rows("mixpanel", "SELECT data FROM events")) {
            try {
                JSONObject e = new JSONObject(data);
                if (name.equals(e.getString("event"))) {
                    found.add(e.getJSONObject("properties"));
                }
            } catch (JSONException e) {
                throw new AssertionError(e);
            }
        }
        return found;
    }

    /** The first column of a query on one of the app's databases (none while it is not ready). */
    private static List<String> rows(String database, String query) {
        List<String> rows = new ArrayList<>();
        File file = RuntimeEnvironment.getApplication().getDatabasePath(database);
        if (file.exists()) {
            try (SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
                 Cursor c = db.rawQuery(query, null)) {
                while (c.moveToNext()) {
                    rows.add(c.getString(0));
                }
            } catch (SQLiteException notReadyYet) {
                rows.clear();
            }
        }
        return rows;
    }
}
