/*
 * Intercepts each OneSignal push before it is shown, builds its own notification from the payload
 * title and body, and posts it through NotificationManager. Returning true tells the OneSignal SDK
 * not to show its own copy.
 */
package com.solletor.newsmix.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.support.v4.app.NotificationCompat;

import com.solletor.newsmix.R;
import com.onesignal.NotificationExtenderService;
import com.onesignal.OSNotificationPayload;
import com.onesignal.OSNotificationReceivedResult;

public class OneSignalNotificationService extends NotificationExtenderService {

    @Override
    protected boolean onNotificationProcessing(OSNotificationReceivedResult receivedResult) {

        OSNotificationPayload notification = receivedResult.payload;

        // "001" is the notification channel id; BigTextStyle lets a long body expand instead of
        // being cut to one line.
        Notification myNotification = new NotificationCompat.Builder(getApplicationContext(), "001")
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(notification.title)
                .setContentText(notification.body)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(notification.body))
                .build();

        NotificationManager mNotifyMgr = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // The id is fixed at 1, so each new push replaces the one before it.
        mNotifyMgr.notify(1, myNotification);

        return true;
    }
}
