/*
 * Checks that both push paths post a notification. deliver starts PushNotificationService with a
 * com.google.firebase.MESSAGING_EVENT intent, which FirebaseMessagingService.onStartCommand turns
 * into a RemoteMessage built from the extras. The OneSignal test calls the extender's onHandleWork
 * directly by reflection. Each test then reads what the NotificationManager holds through its
 * Robolectric shadow.
 */
package com.solletor.newsmix;

import static com.solletor.newsmix.AppTestSupport.freshProcess;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.onesignal.NotificationExtenderService;
import com.solletor.newsmix.activities.HomeActivity;
import com.solletor.newsmix.services.OneSignalNotificationService;
import com.solletor.newsmix.services.PushNotificationService;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.util.List;
import java.util.UUID;

/**
 * Push display: the Firebase messaging service and the OneSignal extender post notifications.
 */
@RunWith(RobolectricTestRunner.class)
public class PushDisplayTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        freshProcess();
        // Started activities are recorded on the application when the notification's pending
        // intent is sent.
        app = RuntimeEnvironment.getApplication();
    }

    /** Delivered as the messaging stand-in delivers it; a newer push replaces the shown one. */
    @Test
    public void fcmMessageShowsNotificationThatOpensHome() throws Exception {
        deliver("Budget passed", "The assembly passed the budget.");
        deliver("Rain expected", "Heavy rain in the north.");

        List<Notification> shown = shadowOf(notifications()).getAllNotifications();
        // Two deliveries leave one notification, so the second push is posted in place of the
        // first rather than beside it.
        assertEquals(1, shown.size());
        Notification n = shown.get(0);
        assertEquals("Rain expected", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Heavy rain in the north.", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // FLAG_AUTO_CANCEL must be set so that a tap dismisses the notification.
        assertNotEquals(0, n.flags & Notification.FLAG_AUTO_CANCEL);

        // Sending the content intent acts as the user's tap, and it must start Home.
        n.contentIntent.send();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), opened.getComponent().getClassName());
    }

    /** Handed a OneSignal payload as its job would be. */
    @Test
    public void oneSignalPushIsPostedWithSmallIcon() throws Exception {
        OneSignalNotificationService service = Robolectric.buildService(OneSignalNotificationService.class).create().get();
        // The custom field is itself a JSON string, holding a fresh random id under i.
        JSONObject payload = new JSONObject().put("title", "Match today").put("alert", "Pakistan play at noon.")
                .put("custom", new JSONObject().put("i", UUID.randomUUID().toString()).toString());
        // onHandleWork is looked up on NotificationExtenderService, where it is declared, and it
        // is not public, hence setAccessible.
        Method work = NotificationExtenderService.class.getDeclaredMethod("onHandleWork", Intent.class);
        work.setAccessible(true);
        // The payload goes in as the string extra json_payload.
        work.invoke(service, new Intent().putExtra("json_payload", payload.toString()));

        List<Notification> shown = shadowOf(notifications()).getAllNotifications();
        assertEquals(1, shown.size());
        Notification n = shown.get(0);
        assertEquals("Match today", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertNotNull(n.getSmallIcon());
        // The small icon must be the launcher mipmap, not merely present.
        assertEquals(R.mipmap.ic_launcher, n.getSmallIcon().getResId());
    }

    private void deliver(String title, String description) {
        Intent message = new Intent("com.google.firebase.MESSAGING_EVENT")
                .putExtra("type", "news").putExtra("title", title).putExtra("description", description);
        // create runs onCreate, which hands the service its registration token. startCommand(0, 1)
        // then calls onStartCommand with no flags and start id 1, and that delivers the message.
        Robolectric.buildService(PushNotificationService.class, message).create().startCommand(0, 1);
    }

    private NotificationManager notifications() {
        // The cast is needed because getSystemService by name returns Object.
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
