/*
 * Handles Firebase Cloud Messaging: data messages become a local notification that opens
 * HomeActivity, and each refreshed token is stored in preferences under "fcm_id".
 * onMessageReceived reads the title and description keys from the data map and hands them to
 * notifyPush, which builds and posts the notification.
 */
package com.solletor.newsmix.services;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.solletor.newsmix.R;
import com.solletor.newsmix.activities.HomeActivity;
import com.solletor.newsmix.utils.TelenorPrefrences;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class PushNotificationService extends FirebaseMessagingService {

    private static final String TAG = "FCM Service";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();
        // Keys missing from the payload come back from the map as null and are passed on
        // unchanged.
        notifyPush(data.get("type"), data.get("title"), data.get("description"));
    }

    /**
     * The push id that SplashActivity waits for before it registers the device.
     */
    @Override
    public void onNewToken(String token) {
        TelenorPrefrences.create(this).saveAttribute("fcm_id", token);
    }

    private void notifyPush(String type, String title, String description) {

        Intent intent = new Intent(this, HomeActivity.class);

        // Request code 1 with FLAG_UPDATE_CURRENT reuses one PendingIntent across pushes and
        // updates it in place instead of creating a new one each time.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // Tapping fires contentIntent, and auto-cancel then dismisses the notification.
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                        .setAutoCancel(true)
                        .setContentTitle(title)
                        .setContentText(description)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setContentIntent(contentIntent)
                        .setSound(defaultSoundUri)
                        .setColor(getApplicationContext().getResources().getColor(R.color.colorAccent));

        int mId = 0;         //Allow 1 instance of notification;
        NotificationManager mNotifyMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        //Builds notification and issues it
        mNotifyMgr.notify(mId, mBuilder.build());
    }
}
