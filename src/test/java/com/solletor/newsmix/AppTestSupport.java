package com.solletor.newsmix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.widget.DrawerLayout;

import com.solletor.newsmix.datamanagers.CategoryManager;
import com.solletor.newsmix.datamodals.CategoryModal;
import com.solletor.newsmix.datamodals.PublisherModal;
import com.solletor.newsmix.datamanagers.InstanceFactory;
import com.solletor.newsmix.mixpanel.AnalyticsManager;
import com.solletor.newsmix.realmcontrollers.ArticleController;
import com.solletor.newsmix.realmcontrollers.CategoryController;
import com.solletor.newsmix.realmcontrollers.PublisherController;
import com.solletor.newsmix.realmentitymodals.Category;
import com.solletor.newsmix.realmentitymodals.Publisher;
import com.solletor.newsmix.recievers.NetworkChangeReceiver;
import com.solletor.newsmix.retrofitrestclient.ApiClient;
import com.solletor.newsmix.retrofitrestclient.ApiInterface;
import com.solletor.newsmix.services.PushNotificationService;
import com.solletor.newsmix.utils.TelenorPrefrences;
import com.solletor.newsmix.utils.Utils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import newsserver.NewsServer;
import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

/**
 * What the tests share: the replacement news server on this machine, a wait that lets the main
 * looper and the network run, the Android host's part in starting services, and a fresh process
 * state for each test (Robolectric makes a new Application per test, while the app's singletons
 * would keep the previous test's).
 */
public final class AppTestSupport {

    private static NewsServer server;

    private AppTestSupport() {
    }

    /**
     * Starts the server once, on a free port, points the JVM's HTTPS (and HTTP) proxy at it, so the
     * app's requests to BASEURL reach it with BASEURL unchanged, and trusts its certificate.
     */
    public static NewsServer server() throws IOException {
        if (server == null) {
            server = NewsServer.start(0, "2.6");
            for (String scheme : new String[]{"http", "https"}) {
                System.setProperty(scheme + ".proxyHost", "127.0.0.1");
                System.setProperty(scheme + ".proxyPort", String.valueOf(server.port()));
            }
            System.setProperty("javax.net.ssl.trustStore", new File(NewsServer.KEY_STORE).getAbsolutePath());
            System.setProperty("javax.net.ssl.trustStorePassword", NewsServer.KEY_STORE_PASSWORD);
        }
        return server;
    }

    /**
     * Starts the server (before the app's HTTP client is made, which reads the trust store then),
     * lets the previous test's requests end, clears the app's singletons and gives the device an
     * ANDROID_ID.
     */
    public static void freshProcess() throws Exception {
        server();
        waitFor(() -> pendingCalls() == 0);
        forgetPrefs();
        for (Class<?> c : new Class<?>[]{InstanceFactory.class, CategoryManager.class, ArticleController.class,
                CategoryController.class, PublisherController.class, AnalyticsManager.class}) {
            clearStatic(c, "instance");
        }
        clearStatic(NetworkChangeReceiver.class, "networkChangeReceiver");
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "device-" + System.nanoTime());
    }

    /**
     * The state a finished first launch leaves: consent given, the device registered with the
     * server (user/subscribe, as SplashActivity posts it) and its user id stored.
     */
    public static String registeredUser() throws IOException {
        Context context = RuntimeEnvironment.getApplication();
        String userId = ApiClient.getClient().create(ApiInterface.class)
                .postUserInfo(Utils.getDeviceUniqueID(context), "fcm-test", "na", "na").execute().body().getId();
        TelenorPrefrences prefs = TelenorPrefrences.create(context);
        prefs.saveAttribute("user_id", userId);
        prefs.saveAttribute("isdatacollected", true);
        prefs.saveAttribute("privacy_accepted", true);
        prefs.saveAttribute("seen_splash", true);
        return userId;
    }

    /** What Home stores when it loads its tabs and publisher drawer, which the favourite analytics read. */
    public static void storeCategoriesAndPublishers(String userId) throws IOException {
        ApiInterface api = ApiClient.getClient().create(ApiInterface.class);
        Application app = RuntimeEnvironment.getApplication();
        for (CategoryModal.Categories c : api.getCategories(userId).execute().body().getCategories()) {
            Category category = new Category();
            category.setCatId(c.getCatId());
            category.setTitle(c.getTitle());
            CategoryController.with(app).addOrUpdateCategory(category);
        }
        for (PublisherModal.Publisher p : api.getPublishers(userId).execute().body().getPublishers()) {
            PublisherController.with(app).addOrUpdatePublisher(new Publisher(p));
        }
    }

    /**
     * TelenorPrefrences keeps the first context it is given in a static; this gives it the
     * current test's.
     */
    public static void forgetPrefs() throws Exception {
        clearStatic(TelenorPrefrences.class, "prefs");
    }

    private static void clearStatic(Class<?> c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, null);
    }

    /**
     * Runs the main looper (advancing its clock) until the condition holds, while requests, the
     * splash timer and other threads go on in real time.
     */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The app's requests under way or waiting to start. */
    public static int pendingCalls() {
        Dispatcher calls = ((OkHttpClient) ApiClient.getClient().callFactory()).dispatcher();
        return calls.runningCallsCount() + calls.queuedCallsCount();
    }

    /** Waits until the app's requests have ended, then runs what their callbacks posted. */
    public static void callsEnd() {
        waitFor(() -> pendingCalls() == 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Robolectric draws nothing, so the drawer's slide is stepped here as drawing would step it.
     */
    public static void settle(DrawerLayout drawer, int gravity, boolean open) {
        waitFor(() -> {
            drawer.computeScroll();
            return drawer.isDrawerOpen(gravity) == open;
        });
    }

    /**
     * Does what Android does with the services the app started: creates each one and hands it its
     * intent.
     */
    public static void runStartedServices() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (intent.getComponent() != null
                    && PushNotificationService.class.getName().equals(intent.getComponent().getClassName())) {
                Robolectric.buildService(PushNotificationService.class, intent).create().startCommand(0, 1);
            }
        }
    }
}
