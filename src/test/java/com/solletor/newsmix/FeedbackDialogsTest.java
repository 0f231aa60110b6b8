/*
 * Exercises the three feedback dialogs under Robolectric: the questions dialog and the store
 * prompt, both gated by the saved article read count, and the rating dialog, gated by a launch
 * count kept in preferences. Each test starts from freshProcess. It then drives DialogUtils or
 * HomeActivity directly and reads back the dialog ShadowDialog last recorded, the latest toast,
 * the preference counters and the answers written to the Firebase Realtime Database. The helpers
 * do the shared work: shown tells whether a call opened a new visible dialog, offline removes the
 * active network through the ConnectivityManager shadow, and stored walks a child path from the
 * database root.
 */
package com.solletor.newsmix;

import static com.solletor.newsmix.AppTestSupport.freshProcess;
import static com.solletor.newsmix.AppTestSupport.registeredUser;
import static com.solletor.newsmix.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.firebase.database.FirebaseDatabase;
import com.solletor.newsmix.activities.HomeActivity;
import com.solletor.newsmix.activities.LandingActivity;
import com.solletor.newsmix.utils.DialogUtils;
import com.solletor.newsmix.utils.TelenorPrefrences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/**
 * The feedback dialogs: the questions and the store prompt after an article (by RSS read count),
 * and the rating dialog (by launch count); answers go to the Firebase Realtime Database.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedbackDialogsTest {

    /**
     * Created in setUp after freshProcess; the tests set read and launch counters through it and
     * read the counters and flags the dialogs leave behind.
     */
    private TelenorPrefrences prefs;

    @Before
    public void setUp() throws Exception {
        freshProcess();
        prefs = TelenorPrefrences.create(RuntimeEnvironment.getApplication());
    }

    @Test
    public void backFromAnArticleAtTheFifthReadAsksAndStoresTheAnswer() throws Exception {
        // The returned id is the key under which this user's answers are read back from Feedbacks.
        String userId = registeredUser();
        // Setting cat_selected lets Home open without the first-run category dialog, so the latest
        // dialog after the article is the feedback one.
        prefs.saveAttribute("cat_selected", true);
        // Five is the first read count at which the questions dialog shows (see the next test), so
        // coming back from this article should bring it up.
        prefs.saveAttribute("EXTRA_ARTICLE_READ_COUNT", 5);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Home fills its articles asynchronously, so the click waits until the first article view
        // exists.
        waitFor(() -> home.findViewById(R.id.home_article_first) != null);
        home.findViewById(R.id.home_article_first).performClick();
        // The article is started for a result with the request code the test expects; handing
        // RESULT_CANCELED back to Home stands for the user pressing back, and the dialog is
        // expected to follow it.
        ShadowActivity.IntentForResult article = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(12345, article.requestCode);
        shadowOf(home).receiveResult(article.intent, Activity.RESULT_CANCELED, null);

        Dialog dialog = ShadowDialog.getLatestDialog();
        // The crying face selects the unhappy question set; only the fifth box of question two is
        // ticked, so that option is Yes and the other four are No.
        dialog.findViewById(R.id.btn_cry).performClick();
        dialog.findViewById(R.id.q2_cb5).performClick();
        dialog.findViewById(R.id.btn_yes).performClick();

        assertFalse(dialog.isShowing());
        assertEquals("Thanks! We\u2019ll improve NewsMix based on your feedback!", ShadowToast.getTextOfLatestToast());
        // Answers sit under Feedbacks, then the question text, then the user id, with one child
        // per submission; the test takes the only child without relying on its key.
        Map<?, ?> answers = (Map<?, ?>) stored("Feedbacks", "What should we improve?", userId);
        assertEquals(1, answers.size());
        Map<?, ?> answer = (Map<?, ?>) answers.values().iterator().next();
        assertEquals(userId, answer.get("user_id"));
        assertEquals("2.6(20)", answer.get("app_version"));
        assertTrue(answer.get("timestamp") instanceof Long);
        // The free-text field was left blank, and it is stored as an empty string rather than left
        // out.
        assertEquals(Map.of("App is confusing to use", "No", "Articles are not interesting", "No", "Crashes unexpectedly", "No",
                "News is of low quality", "No", "Not enough publishers", "Yes", "Anything else?", ""), answer.get("Response"));
        assertTrue(prefs.getBooleanAttribute("EXTRA_FEEDBACK_1_NO_SUBMITTED"));
    }

    @Test
    public void questionsShowAtFiveAndEveryFifteenReadsRefuseAnEmptyAnswerAndAreAskedOnceWhenHappy() {
        // A user id unique to this run keeps its stored answers apart from earlier runs in the
        // same database.
        Activity host = host("reader-" + System.nanoTime());
        // Scanning reads 0 to 36 gives shows at 5, 20 and 35, that is, first at 5 and then every
        // 15 reads; feedback_1_count then holds 3, one for each show.
        assertEquals("5 20 35 ", readsShowing(host, () -> DialogUtils.handleForFeedbackDialog1(host)));
        assertEquals(3, prefs.getIntAttribute("feedback_1_count"));

        // Back at read 5 the dialog shows again even though it was dismissed three times, so a
        // dismissal alone does not stop it.
        prefs.saveAttribute("EXTRA_ARTICLE_READ_COUNT", 5);
        Dialog dialog = shown(() -> DialogUtils.handleForFeedbackDialog1(host));
        // With the smiling face and no box ticked, Yes is refused with a toast and the dialog
        // stays open.
        dialog.findViewById(R.id.btn_smile).performClick();
        dialog.findViewById(R.id.btn_yes).performClick();
        assertEquals("Please select at least one option", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        // One ticked option is enough; it is stored as Yes under the happy question while the
        // untouched options are stored as No.
        dialog.findViewById(R.id.q1_cb2).performClick();
        dialog.findViewById(R.id.btn_yes).performClick();
        assertFalse(dialog.isShowing());
        Map<?, ?> answer = (Map<?, ?>) ((Map<?, ?>) stored("Feedbacks", "What do you like about NewsMix?",
                prefs.getStringAttribute("user_id"))).values().iterator().next();
        assertEquals("Yes", ((Map<?, ?>) answer.get("Response")).get("It keeps me informed"));
        assertEquals("No", ((Map<?, ?>) answer.get("Response")).get("App is easy to use"));

        // After a happy answer the dialog still shows at read 20, but tapping smile now closes it
        // at once with a thanks toast and stores nothing, so the happy question keeps a single
        // submission.
        prefs.saveAttribute("EXTRA_ARTICLE_READ_COUNT", 20);
        dialog = shown(() -> DialogUtils.handleForFeedbackDialog1(host));
        dialog.findViewById(R.id.btn_smile).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("Thanks for your feedback!", ShadowToast.getTextOfLatestToast());
        assertEquals(1, ((Map<?, ?>) stored("Feedbacks", "What do you like about NewsMix?", prefs.getStringAttribute("user_id"))).size());

        // With no active network the call opens no dialog and only shows a toast.
        offline(host);
        assertNull(shown(() -> DialogUtils.handleForFeedbackDialog1(host)));
        assertEquals("No internet connection", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void storePromptShowsAtTenAndEveryFifteenReadsUntilTheUserGoesToTheStore() {
        Activity host = host("reader-" + System.nanoTime());
        // Over reads 0 to 36 the store prompt shows at 10 and 25, from 10 onwards every 15 reads,
        // because the next one, 40, lies past the scan.
        assertEquals("10 25 ", readsShowing(host, () -> DialogUtils.handleForFeedbackDialog2(host)));

        prefs.saveAttribute("EXTRA_ARTICLE_READ_COUNT", 25);
        Dialog later = shown(() -> DialogUtils.handleForFeedbackDialog2(host));
        // Cancel closes the prompt without stopping it: the next call at the same count shows it
        // again.
        later.findViewById(R.id.iv_cancel).performClick();
        assertFalse(later.isShowing());
        Dialog rate = shown(() -> DialogUtils.handleForFeedbackDialog2(host));
        // The network is removed only after the prompt is open, so the Yes tap meets the offline
        // check inside the dialog, which keeps it open with a toast.
        NetworkInfo network = offline(host);
        rate.findViewById(R.id.btn_yes).performClick();
        assertTrue(rate.isShowing());
        assertEquals("No internet connection", ShadowToast.getTextOfLatestToast());
        assertNull(shown(() -> DialogUtils.handleForFeedbackDialog2(host)));

        // The saved NetworkInfo is restored for the same open prompt, so its second Yes tap can go
        // through.
        shadowOf((ConnectivityManager) host.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(network);
        rate.findViewById(R.id.btn_yes).performClick();
        assertFalse(rate.isShowing());
        // Yes starts an activity on the store details link for the app's package.
        assertEquals("market://details?id=com.solletor.newsmix", shadowOf(host).getNextStartedActivity().getDataString());
        // The counter ends at 4, matching the four prompts shown: the two from the scan, the
        // cancelled one and the accepted one.
        assertEquals(4, prefs.getIntAttribute("feedback_2_count"));
        // Once the user has gone to the store, the prompt no longer shows, even at a count where
        // it showed before.
        assertNull(shown(() -> DialogUtils.handleForFeedbackDialog2(host)));
    }

    @Test
    public void ratingShowsAtTheThirdEighthAndFifteenthLaunchAndStoresTheRating() {
        String userId = "rater-" + System.nanoTime();
        Activity host = host(userId);
        StringBuilder launches = new StringBuilder();
        // Each pass stands for one launch; Not now closes any dialog shown, which gives shows at
        // launches 3, 8 and 15 of the 16.
        for (int launch = 1; launch <= 16; launch++) {
            Dialog dialog = shown(() -> DialogUtils.handleForFeedbackDialog(host, false));
            if (dialog != null) {
                launches.append(launch).append(' ');
                dialog.findViewById(R.id.btn_not_now).performClick();
            }
        }
        assertEquals("3 8 15 ", launches.toString());
        // Moving launch_count back to 2 does not bring the dialog back on the next call.
        prefs.saveAttribute("launch_count", 2);
        assertNull(shown(() -> DialogUtils.handleForFeedbackDialog(host, false)));

        // Passing true shows the dialog where the call with false just showed none; its initial
        // caption is checked first.
        Dialog dialog = shown(() -> DialogUtils.handleForFeedbackDialog(host, true));
        assertEquals("It's ok", ((TextView) dialog.findViewById(R.id.rate_text)).getText().toString());
        ((RatingBar) dialog.findViewById(R.id.ratingbar)).setRating(2);
        dialog.findViewById(R.id.btn_submit).performClick();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.q2).getVisibility());
        dialog.findViewById(R.id.q2_cb4).performClick();
        dialog.findViewById(R.id.btn_submit).performClick();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.q1).getVisibility());
        dialog.findViewById(R.id.btn_submit).performClick();
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.thanks_rl).getVisibility());

        // Rating answers go under Feedback and the user id, not under the Feedbacks path the
        // questions dialog uses; the rating is a Float, each question a map of option to Yes or
        // No, and an untyped Suggestions is an empty string.
        Map<?, ?> answer = (Map<?, ?>) ((Map<?, ?>) stored("Feedback", userId)).values().iterator().next();
        assertEquals(2.0f, answer.get("rating"));
        assertEquals("Yes", ((Map<?, ?>) answer.get("What should we improve?")).get("Not enough publishers"));
        assertEquals("", ((Map<?, ?>) answer.get("What do you like about NewsMix?")).get("Suggestions"));
        // feedback_count reaches 4: the three shows from the loop plus the forced one.
        assertEquals(4, prefs.getIntAttribute("feedback_count"));
        // Even with feedback_count cleared and the next call landing on launch 8, a show point in
        // the loop, no dialog appears after a rating has been submitted.
        prefs.saveAttribute("feedback_count", 0);
        prefs.saveAttribute("launch_count", 7);
        assertNull(shown(() -> DialogUtils.handleForFeedbackDialog(host, false)));

        // With no network the forced call is checked only through the launch counter, which must
        // read 8 afterwards.
        offline(host);
        DialogUtils.handleForFeedbackDialog(host, true);
        assertEquals(8, prefs.getIntAttribute("launch_count"));
    }

    private Activity host(String userId) {
        // The id is saved before the activity is built, so the dialogs it hosts file answers under
        // it; LandingActivity is built only to give DialogUtils a running Activity.
        prefs.saveAttribute("user_id", userId);
        return Robolectric.buildActivity(LandingActivity.class).setup().get();
    }

    /** The read counts among 0..36 at which the dialog shows (each shown one is closed). */
    private String readsShowing(Activity host, Runnable call) {
        StringBuilder reads = new StringBuilder();
        // Each pass saves the count before the call, so the dialog decides on that exact read
        // number.
        for (int read = 0; read <= 36; read++) {
            prefs.saveAttribute("EXTRA_ARTICLE_READ_COUNT", read);
            Dialog dialog = shown(call);
            if (dialog != null) {
                reads.append(read).append(' ');
                // Dismissing each shown dialog means the next comparison in shown runs against a
                // closed dialog, so only a new visible one is counted.
                dialog.dismiss();
            }
        }
        return reads.toString();
    }

    /** The dialog the call shows, or null. */
    private static Dialog shown(Runnable call) {
        // A call that shows nothing leaves the latest dialog unchanged, and one that creates a
        // dialog that is not showing fails the isShowing check; both give null.
        Dialog before = ShadowDialog.getLatestDialog();
        call.run();
        Dialog after = ShadowDialog.getLatestDialog();
        return after != before && after.isShowing() ? after : null;
    }

    /**
     * Returns the network that was active, so a test can hand it back to setActiveNetworkInfo to
     * go online again.
     */
    private static NetworkInfo offline(Activity host) {
        ConnectivityManager cm = (ConnectivityManager) host.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        return network;
    }

    private static Object stored(String... path) {
        com.google.firebase.database.DatabaseReference ref = FirebaseDatabase.getInstance().getReference();
        // Descends one child per key, so stored("Feedback", id) is the node Feedback/id.
        for (String key : path) {
            ref = ref.child(key);
        }
        return ref.getValue();
    }
}
