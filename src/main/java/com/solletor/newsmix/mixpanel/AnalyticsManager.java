/*
 * Sends analytics events to two services: Mixpanel events carrying three fixed properties plus
 * caller-supplied key/value pairs, and Google Analytics events built from a category, an action,
 * an optional label and an optional value. One lazily created instance holds both clients, and
 * they are built from the first Context passed to getInstance. The Context is also kept for
 * reading the user and FCM ids from preferences on every Mixpanel event. Each tracking method
 * catches any exception, prints it and returns false instead of throwing.
 */
package com.solletor.newsmix.mixpanel;

import android.content.Context;
import android.support.annotation.NonNull;

import com.solletor.newsmix.R;
import com.solletor.newsmix.utils.TelenorPrefrences;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import org.json.JSONObject;

public class AnalyticsManager {

    private static AnalyticsManager instance;
    private Context context;
    private MixpanelAPI mixpanelApi;
    private Tracker gaTracker;

    private AnalyticsManager(Context context) {
        this.context = context;
        this.mixpanelApi = MixpanelAPI.getInstance(context, context.getString(R.string.mixpanel_token));
        gaTracker = GoogleAnalytics.getInstance(context).newTracker(R.xml.global_tracker);
    }

    /**
     * Not synchronized, and later Context arguments are ignored once the instance exists, so the
     * first caller's Context is used for the life of the process.
     */
    public static AnalyticsManager getInstance(Context context) {
        if (instance == null) {
            instance = new AnalyticsManager(context);
        }
        return instance;
    }

    public boolean trackMixPanel(@NonNull String event, @NonNull Object... properties) {
        try {
            JSONObject json = new JSONObject();
            // A fixed literal, so each Mixpanel event reports this version until the string is
            // changed here.
            json.put(TrackingConstant.Property.NEWSMIX_VERSION, "2.6(20)");
            json.put(TrackingConstant.Property.USER_ID, TelenorPrefrences.create(context).getStringAttribute("user_id"));
            json.put(TrackingConstant.Property.DEVICE_FCM_ID, TelenorPrefrences.create(context).getStringAttribute("fcm_id"));
            if (properties != null && properties.length > 0) {
                // properties are given as alternating key/value pairs
                for (int i = 0; i < properties.length; i += 2) {
                    // An odd count such as ("Screen", "Home", "Page_No") makes properties[i + 1]
                    // out of bounds. The catch below then drops the whole event and returns false.
                    // String.valueOf turns a null value into "null", and a caller key equal to a
                    // fixed key overwrites it.
                    json.put(String.valueOf(properties[i]), String.valueOf(properties[i + 1]));
                }
            }
            mixpanelApi.track(event, json);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public boolean track(@NonNull String category, @NonNull String event, String label, int value) {
        // Boxing always produces a non-null Long, so events sent through this overload always
        // carry a value.
        return track(category, event, label, Long.valueOf(value));
    }

    public boolean track(@NonNull String category, @NonNull String event, String label, Long value) {
        try {
            HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder()
                    .setCategory(category)
                    .setAction(event);
            // A null label or value leaves that field unset on the hit instead of sending an empty
            // one.
            if (label != null) builder.setLabel(label);
            if (value != null) builder.setValue(value);
            gaTracker.send(builder.build());
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

}
