/*
 * Checks the screen that tallies exported feedback answers. Home's floating button opens it, and
 * it reads a JSON export from a raw resource. It fills one TextView per answer option with that
 * option's Yes and No counts, plus one listing the free-text answers. The first test uses the
 * bundled export. The second supplies its own JSON through WithExport, whose Resources return the
 * intent's json extra from openRawResource for any id.
 */
package com.solletor.newsmix;

import static com.solletor.newsmix.AppTestSupport.freshProcess;
import static com.solletor.newsmix.AppTestSupport.registeredUser;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.widget.TextView;

import com.solletor.newsmix.activities.FeedbackActivity;
import com.solletor.newsmix.activities.HomeActivity;
import com.solletor.newsmix.utils.TelenorPrefrences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * The feedback report viewer: tallies of the exported answers (res/raw/feedback.json).
 */
@RunWith(RobolectricTestRunner.class)
public class FeedbackReportTest {

    @Before
    public void setUp() throws Exception {
        freshProcess();
    }

    @Test
    public void homeFabOpensTheTalliesOfTheExport() throws Exception {
        // cat_selected is set so Home opens without the first-run category dialog.
        registeredUser();
        TelenorPrefrences.create(RuntimeEnvironment.getApplication()).saveAttribute("cat_selected", true);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.fab).performClick();
        // Robolectric records the started intent but does not launch it, so it is replayed into a
        // new FeedbackActivity built by hand.
        Intent next = shadowOf(home).getNextStartedActivity();
        Activity report = Robolectric.buildActivity(FeedbackActivity.class, next).setup().get();

        // Each tally is the option text, a newline, then Yes and No counts separated by three
        // spaces, ending with a newline.
        assertEquals("App is easy to use\nYes: 2   No: 0\n", text(report, R.id.tv_feedback_q1));
        assertEquals("It keeps me informed\nYes: 1   No: 1\n", text(report, R.id.tv_feedback_q2));
        assertEquals("News is of high quality\nYes: 1   No: 1\n", text(report, R.id.tv_feedback_q3));
        assertEquals("News loads quickly\nYes: 1   No: 1\n", text(report, R.id.tv_feedback_q4));
        assertEquals("App is confusing to use\nYes: 0   No: 1\n", text(report, R.id.tv_unhappyfeedback_q1));
        assertEquals("Articles are not interesting\nYes: 1   No: 0\n", text(report, R.id.tv_unhappyfeedback_q2));
        assertEquals("Crashes unexpectedly\nYes: 0   No: 1\n", text(report, R.id.tv_unhappyfeedback_q3));
        assertEquals("News is of low quality\nYes: 0   No: 1\n", text(report, R.id.tv_unhappyfeedback_q4));
        assertEquals("Not enough publishers\nYes: 1   No: 0\n", text(report, R.id.tv_unhappyfeedback_q5));
        // The two free-text answers may come out in either order, so both orders are accepted.
        String rest = text(report, R.id.tv_feedback_q5);
        assertTrue(rest, rest.equals("More local news please\nAdd a dark theme\n") || rest.equals("Add a dark theme\nMore local news please\n"));
    }

    @Test
    public void onlyAnExactYesCountsTheDroppedGroupsDoNotAndABrokenEntryShowsNothing() {
        // Only entries under the happy question are tallied: the Happy group and the other
        // question are dropped. In entry 3 the lowercase yes counts as No, and entry 4's Yes
        // counts as Yes, giving 1 and 1 for the first option. Entry 3's Crashes Yes is tallied
        // even under the happy question. The blank Anything else is skipped and Faster please is
        // listed.
        Activity report = Robolectric.buildActivity(WithExport.class, new Intent().putExtra("json", "{"
                + "\"Happy\":{\"u1\":{\"1\":{\"Response\":{\"App is easy to use\":\"Yes\"}}}},"
                + "\"Why don\u2019t you find NewsMix useful?\":{\"u1\":{\"2\":{\"Response\":{\"Crashes unexpectedly\":\"Yes\"}}}},"
                + "\"What do you like about NewsMix?\":{\"u2\":{\"3\":{\"Response\":{\"App is easy to use\":\"yes\","
                + "\"Crashes unexpectedly\":\"Yes\",\"Anything else?\":\"\"}},"
                + "\"4\":{\"Response\":{\"App is easy to use\":\"Yes\",\"Anything else?\":\"Faster please\"}}}}}")).setup().get();
        assertEquals("App is easy to use\nYes: 1   No: 1\n", text(report, R.id.tv_feedback_q1));
        assertEquals("Crashes unexpectedly\nYes: 1   No: 0\n", text(report, R.id.tv_unhappyfeedback_q3));
        assertEquals("Faster please\n", text(report, R.id.tv_feedback_q5));

        // Entry 4 has no Response, and with it in the export every tally stays empty, even the one
        // from entry 3.
        report = Robolectric.buildActivity(WithExport.class, new Intent().putExtra("json", "{"
                + "\"What do you like about NewsMix?\":{\"u2\":{\"3\":{\"Response\":{\"App is easy to use\":\"Yes\"}},"
                + "\"4\":{\"user_id\":\"u2\"}}}}")).setup().get();
        assertEquals("", text(report, R.id.tv_feedback_q1));
        assertEquals("", text(report, R.id.tv_unhappyfeedback_q5));
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The viewer reading another export than the bundled one (the intent's "json"). */
    public static class WithExport extends FeedbackActivity {
        /**
         * Created on the first request and then reused, so every raw read goes through the same
         * override.
         */
        private Resources resources;

        @Override
        public Resources getResources() {
            if (resources == null) {
                Resources base = super.getResources();
                // Built on the real assets, display metrics and configuration, so layouts and
                // strings still resolve; only raw reads are replaced.
                resources = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
                    @Override
                    public InputStream openRawResource(int id) {
                        // Every raw id yields the same stream of the intent's json in UTF-8; an
                        // intent without json makes getBytes fail on null.
                        return new ByteArrayInputStream(getIntent().getStringExtra("json").getBytes(StandardCharsets.UTF_8));
                    }
                };
            }
            return resources;
        }
    }
}
