/*
 * Sets up ads, crash reporting, Facebook, OneSignal push, Realm, analytics and fonts when the
 * process starts, and wipes stored preferences when the app jumps more than one version.
 * Notification opens from OneSignal go to a handler that is registered later through
 * setNotificationOpenedHandler. If no handler is registered yet, the open is buffered. A lifecycle
 * callback counts resumed activities to log session start and end events, with a short delay so
 * that moving between activities is not read as leaving the app.
 */
package com.solletor.newsmix;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.solletor.newsmix.mixpanel.AnalyticsManager;
import com.solletor.newsmix.services.PushNotificationService;
import com.solletor.newsmix.utils.FontUtils;
import com.solletor.newsmix.utils.TelenorConstants;
import com.solletor.newsmix.utils.TelenorPrefrences;
import com.facebook.FacebookSdk;
import com.google.android.gms.ads.MobileAds;
import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OneSignal;

import io.fabric.sdk.android.Fabric;
import io.realm.Realm;
import io.realm.RealmConfiguration;

public class TelenorApp extends MultiDexApplication {
    public static boolean isWalkthroughShowing;
    private static TelenorApp sInstance;
    /**
     * Holds the latest notification open that arrived before any handler was registered. A later
     * open overwrites an earlier one, so only one is ever replayed.
     */
    private OSNotificationOpenResult pendingOsNotificationOpenResult;
    private OneSignal.NotificationOpenedHandler notificationOpenedHandler;

    @Override
    public void onCreate() {
        super.onCreate();

        MobileAds.initialize(this, getString(R.string.admob_app_id));
        handleVersion();
        Fabric.with(this, new Crashlytics());
        FacebookSdk.sdkInitialize(getApplicationContext());
        TelenorConstants.init(getApplicationContext());
        // The declared messaging service hands the push id (fcm_id) over once it is created.
        startService(new Intent(this, PushNotificationService.class));

        OneSignal.startInit(this).inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification)
                .unsubscribeWhenNotificationsAreDisabled(true).filterOtherGCMReceivers(true)
                .setNotificationOpenedHandler(new OneSignal.NotificationOpenedHandler() {

                    @Override
                    public void notificationOpened(OSNotificationOpenResult result) {

                        if (notificationOpenedHandler != null) {

                            TelenorApp.this.notificationOpenedHandler.notificationOpened(result);
                        } else {
                            // keep it until a handler is registered
                            pendingOsNotificationOpenResult = result;
                        }
                    }

                })
                .init();

        sInstance = this;

        // A schema version mismatch deletes the stored Realm data instead of migrating it.
        RealmConfiguration realmConfiguration = new RealmConfiguration.Builder(this).name(Realm.DEFAULT_REALM_NAME).schemaVersion(0).deleteRealmIfMigrationNeeded().build();

        Realm.getInstance(realmConfiguration);
        Realm.setDefaultConfiguration(realmConfiguration);

        AnalyticsTrackers.initialize(this);
        FontUtils.init(this);

        // begin tracking now
        AnalyticsTrackers.getInstance().get(
                AnalyticsTrackers.Target.APP);

        try {
            registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {

                // Shared across all activities: when the current session began, and how many
                // activities count as resumed. A paused activity still counts until its delayed
                // decrement runs.
                private long sessionStartTime = 0;
                private int resumedActivities = 0;

                @Override
                public void onActivityCreated(Activity activity,
                                              Bundle savedInstanceState) {

                }

                @Override
                public void onActivityDestroyed(Activity activity) {

                }

                @Override
                public void onActivityPaused(Activity activity) {
                    // Duration is taken at pause time, not when the delayed check fires, so the
                    // 500 ms wait is not added to the session.
                    final long sessionTime = System.currentTimeMillis()
                            - sessionStartTime;
                    Handler h = new Handler();
                    // The decrement waits 500 ms so that when one activity pauses and the next
                    // resumes inside that window, the count never reaches zero and the session
                    // carries on.
                    h.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            resumedActivities--;
                            if (resumedActivities == 0) {
                                // Example: a 125000 ms session gives 125 s, and the minutes string
                                // becomes 125 / 60 = 2, then ".", then 125 % 60 = 5, giving "2.5".
                                long sessionTimeSeconds = sessionTime / 1000;

                                AnalyticsManager
                                        .getInstance(getApplicationContext())
                                        .trackMixPanel(
                                                "App Session Ended",
                                                "Time_Spent_Seconds",
                                                sessionTimeSeconds,
                                                "Time_Spent_Mins",
                                                (sessionTimeSeconds / 60) + "."
                                                        + (sessionTimeSeconds % 60));
                            }
                        }

                    }, 500);

                }

                @Override
                public void onActivitySaveInstanceState(
                        Activity activity, Bundle outState) {
                }

                @Override
                public void onActivityResumed(Activity activity) {
                    // Only the first resume of a session records its start time and logs a launch.
                    // Later resumes while the count is above zero just increment it.
                    if (resumedActivities == 0) {
                        sessionStartTime = System.currentTimeMillis();
                        AnalyticsManager
                                .getInstance(getBaseContext())
                                .trackMixPanel(
                                        "App Launched");
                    }
                    resumedActivities++;
                }

                @Override
                public void onActivityStopped(Activity activity) {
                }

                @Override
                public void onActivityStarted(Activity activity) {
                }
            });
        } catch (Exception e) {
            Log.e("TelenorApp", e.getMessage(), e);
        }

    }

    private void handleVersion() {

        TelenorPrefrences prefs = TelenorPrefrences.create(this);


        // Example: a stored VERSION of 18 gives 20 - 18 = 2, which is over 1, so all preferences
        // are cleared except fcm_id. A stored 19 or 20 leaves them untouched.
        int currentVersion = 20;

        int lastVersion = prefs.getIntAttribute("VERSION");

        if (currentVersion - lastVersion > 1) {
            // The push id is read before clearAll and written back afterwards so the token
            // survives the wipe.
            String lastPushId = prefs.getStringAttribute("fcm_id");
            prefs.clearAll();
            prefs.saveAttribute("fcm_id", lastPushId);
        }

        prefs.saveAttribute("VERSION", currentVersion);


    }

    public void setNotificationOpenedHandler(OneSignal.NotificationOpenedHandler handler) {
        notificationOpenedHandler = handler;

        // A buffered open is delivered to the new handler once and then dropped so it is not
        // delivered twice.
        if (pendingOsNotificationOpenResult != null) {
            notificationOpenedHandler.notificationOpened(pendingOsNotificationOpenResult);
            pendingOsNotificationOpenResult = null;
        }
    }

    /**
     * Returns null until onCreate has assigned the instance, which happens after the OneSignal
     * setup.
     */
    public static synchronized TelenorApp getInstance() {
        return sInstance;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex must be installed here, before onCreate runs, so that classes in secondary dex
        // files can be loaded during setup.
        MultiDex.install(this);

    }

}
