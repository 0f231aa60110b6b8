/*
 * Launches SplashActivity under Robolectric, from the launcher intent or from a VIEW intent with a
 * news link, and checks what it starts, shows or stores. The app reaches its server through the
 * https.proxyPort system property. useProxyPort repoints that property and empties OkHttp's
 * connection pool, startServer adds NewsServer instances that report a chosen version, and
 * tearDown points back at the shared server() before stopping those extras. privacyDialog finds
 * the consent dialog among the activity's fragments, and most tests wait for it or for the splash
 * to finish.
 */
package com.solletor.newsmix;

import static com.solletor.newsmix.AppTestSupport.freshProcess;
import static com.solletor.newsmix.AppTestSupport.registeredUser;
import static com.solletor.newsmix.AppTestSupport.runStartedServices;
import static com.solletor.newsmix.AppTestSupport.server;
import static com.solletor.newsmix.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.solletor.newsmix.activities.ArticleDetailActivity;
import com.solletor.newsmix.activities.HomeActivity;
import com.solletor.newsmix.activities.SplashActivity;
import com.solletor.newsmix.fragments.PrivacyFragment;
import com.solletor.newsmix.retrofitrestclient.ApiClient;
import com.solletor.newsmix.utils.TelenorPrefrences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import newsserver.NewsServer;
import okhttp3.OkHttpClient;

/**
 * The splash as the launcher or a shared link starts it: consent, version check, share link.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    /**
     * Servers started within a single test, all stopped in tearDown.
     */
    private final List<NewsServer> extraServers = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        freshProcess();
    }

    @After
    public void tearDown() throws Exception {
        // The proxy is repointed first, so that later tests never reach a stopped server.
        useProxyPort(server().port());
        extraServers.forEach(NewsServer::stop);
    }

    @Test
    public void declineClosesSplashSavesNothingAndAsksAgainNextLaunch() {
        runStartedServices();
        SplashActivity splash = launch(launcher());
        // The consent dialog appears only some time after launch, hence the wait.
        waitFor(() -> privacyDialog(splash) != null);

        // Decline is a button inside the fragment's dialog.
        privacyDialog(splash).getDialog().findViewById(R.id.btn_decline).performClick();

        assertTrue(splash.isFinishing());
        // Declining starts nothing, not even Home.
        assertNull(shadowOf(splash).getNextStartedActivity());
        TelenorPrefrences prefs = TelenorPrefrences.create(splash);
        // Decline leaves all three keys at their empty defaults.
        assertFalse(prefs.getBooleanAttribute("privacy_accepted"));
        assertFalse(prefs.getBooleanAttribute("seen_splash"));
        assertTrue(prefs.getStringAttribute("user_id").isEmpty());

        // A second launch in the same process must ask again, since nothing recorded the refusal.
        SplashActivity next = launch(launcher());
        waitFor(() -> privacyDialog(next) != null);
    }

    @Test
    public void newerServerVersionAsksForUpdateAndUpdateOpensStore() throws Exception {
        // The server reports 2.7, which the test expects to be newer than the app, so the update
        // prompt should appear.
        useProxyPort(startServer("2.7").port());
        SplashActivity splash = launch(launcher());
        // The update prompt is an AlertDialog, while the consent dialog comes from a fragment.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(splash.getString(R.string.new_version_available),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Running the main looper lets work posted by the click finish before the started intent
        // is checked.
        shadowOf(Looper.getMainLooper()).idle();

        Intent store = shadowOf(splash).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The intent opens the store page for the app's package id through the market scheme.
        assertEquals("market://details?id=com.solletor.newsmix", store.getDataString());
        assertTrue(splash.isFinishing());
        // While an update is pending, consent is never asked.
        assertNull(privacyDialog(splash));
    }

    /**
     * An empty or missing server version, an error status or no answer at all, lets the start go
     * on to consent.
     */
    @Test
    public void undecidedVersionCheckGoesOnToConsent() throws Exception {
        // This server is started and stopped at once, so its port gives no answer.
        NewsServer gone = startServer("2.6");
        gone.stop();
        NewsServer failing = startServer("2.6");
        // This server answers every request with 503.
        failing.failWith(503);
        // Four cases: an empty version, no version, no answer, and an error status.
        int[] ports = {startServer("").port(), startServer(null).port(), gone.port(), failing.port()};
        for (int port : ports) {
            useProxyPort(port);
            // The reset makes the toast check read only this launch's toasts.
            ShadowToast.reset();
            SplashActivity splash = launch(launcher());
            waitFor(() -> privacyDialog(splash) != null);
            // The latest dialog is not an AlertDialog, so no update prompt was shown.
            assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialog);
            if (port == gone.port()) {
                // The internet-issue toast is checked only for the server that gives no answer.
                assertEquals(splash.getString(R.string.internet_issue), ShadowToast.getTextOfLatestToast());
            }
        }
    }

    @Test
    public void shareLinkOpensHomeThenTheArticle() throws Exception {
        registeredUser();
        // The article id, 101, is the part of the path after /news/view/.
        SplashActivity splash = launch(new Intent(Intent.ACTION_VIEW,
                Uri.parse("http://api.host.example/news/view/101")));
        waitFor(splash::isFinishing);

        // the most recently started activity comes first
        Intent article = shadowOf(splash).getNextStartedActivity();
        assertEquals(ArticleDetailActivity.class.getName(), article.getComponent().getClassName());
        assertEquals(101, article.getIntExtra("article_id", -1));
        // The article is opened in the home context.
        assertEquals("home", article.getStringExtra("context"));
        assertEquals(HomeActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void linkWithoutANumericArticleIdOpensOnlyHome() throws Exception {
        registeredUser();
        // One link has a missing id and the other a non-numeric one.
        for (String path : new String[]{"/news/view/", "/news/view/abc"}) {
            SplashActivity splash = launch(new Intent(Intent.ACTION_VIEW, Uri.parse("http://api.host.example" + path)));
            waitFor(splash::isFinishing);

            assertEquals(HomeActivity.class.getName(),
                    shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
            // Nothing was started besides Home.
            assertNull(shadowOf(splash).getNextStartedActivity());
        }
    }

    /** The wait ends on the main thread: an offline start of a registered user goes on there. */
    @Test
    public void theWaitEndsOnTheMainThread() throws Exception {
        registeredUser();
        // With no active network, a registered user's start goes on without any server answer.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        SplashActivity splash = launch(launcher());
        // Robolectric runs the test on the main thread, so sleeping here holds back anything
        // posted to the main looper.
        Thread.sleep(1500); // past the 1000 ms wait, with the main thread held
        // Had the wait ended on another thread, the splash would already be finishing.
        assertFalse(splash.isFinishing());

        // Once the main looper runs, the start goes on to Home.
        waitFor(splash::isFinishing);
        assertEquals(HomeActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    /** Leaving the splash during the first wait: consent is asked when the user comes back. */
    @Test
    public void consentIsAskedWhenTheUserComesBack() {
        // setup brings the splash to resumed, and pause then stop leave it the way a user would
        // during the first wait.
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class, launcher()).setup();
        SplashActivity splash = controller.get();
        controller.pause().stop();
        // A fragment gets attached while the splash is stopped. privacyDialog counts only a
        // PrivacyFragment whose dialog exists, and the test waits for that only after restart and
        // resume.
        waitFor(() -> !splash.getSupportFragmentManager().getFragments().isEmpty());

        controller.restart().resume();
        // Coming back to the splash must show the consent dialog.
        waitFor(() -> privacyDialog(splash) != null);
    }

    private static Intent launcher() {
        // The intent a launcher sends: MAIN with the LAUNCHER category.
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
    }

    private static SplashActivity launch(Intent intent) {
        // setup takes the activity through create, start and resume in one step.
        return Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
    }

    private NewsServer startServer(String version) throws Exception {
        NewsServer s = NewsServer.start(0, version);
        // Each server is recorded before it is used, so tearDown stops it even when the test
        // fails.
        extraServers.add(s);
        return s;
    }

    /** Points the app at another server; pooled connections would still reach the old one. */
    private static void useProxyPort(int port) {
        // The port is stored as text because system properties hold strings.
        System.setProperty("https.proxyPort", String.valueOf(port));
        ((OkHttpClient) ApiClient.getClient().callFactory()).connectionPool().evictAll();
    }

    private static DialogFragment privacyDialog(SplashActivity splash) {
        for (Fragment f : splash.getSupportFragmentManager().getFragments()) {
            // A PrivacyFragment that is added but not yet showing its dialog is skipped, so null
            // means either no fragment or no dialog yet.
            if (f instanceof PrivacyFragment && ((DialogFragment) f).getDialog() != null) {
                return (DialogFragment) f;
            }
        }
        return null;
    }
}
