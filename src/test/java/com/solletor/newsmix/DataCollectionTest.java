/*
 * Robolectric tests for the data collection screen: spinner choices, the Next button, and what the
 * test server stored after user/subscribe. Each test starts a fresh process, calls
 * runStartedServices, then builds the activity. choose sets both spinners by position and next
 * presses Next. What the server received is read by reflection from NewsServer's private users map
 * in received, since the API does not return it.
 */
package com.solletor.newsmix;

import static com.solletor.newsmix.AppTestSupport.freshProcess;
import static com.solletor.newsmix.AppTestSupport.runStartedServices;
import static com.solletor.newsmix.AppTestSupport.server;
import static com.solletor.newsmix.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Spinner;

import com.solletor.newsmix.activities.CategorySelectionActivity;
import com.solletor.newsmix.activities.DataCollectionActivity;
import com.solletor.newsmix.utils.TelenorPrefrences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Map;

import newsserver.NewsServer;

/**
 * DataCollectionActivity: age and gender spinners, user/subscribe, then category selection.
 */
@RunWith(RobolectricTestRunner.class)
public class DataCollectionTest {

    private DataCollectionActivity screen;

    @Before
    public void setUp() throws Exception {
        freshProcess();
        runStartedServices();
        screen = Robolectric.buildActivity(DataCollectionActivity.class).setup().get();
    }

    @Test
    public void choicesAreSentThenCategorySelectionOpens() throws Exception {
        // Age position 3 is sent as "25-34" and gender position 2 as "Female", as the assertions
        // below check.
        choose(3, 2);
        next();
        waitFor(screen::isFinishing);

        assertEquals(CategorySelectionActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Subscribed", ShadowToast.getTextOfLatestToast());
        TelenorPrefrences prefs = TelenorPrefrences.create(screen);
        // After a successful subscribe, the isdatacollected flag is stored and user_id holds the
        // key the server uses in its users map.
        assertTrue(prefs.getBooleanAttribute("isdatacollected"));
        String userId = prefs.getStringAttribute("user_id");
        assertEquals("25-34", received(userId, "age"));
        assertEquals("Female", received(userId, "gender"));
        // The device id sent is the stored fcm_id.
        assertEquals(prefs.getStringAttribute("fcm_id"), received(userId, "deviceId"));
    }

    /** Position 0 is the prompt, not an answer; "Prefer not to say" goes out as "na". */
    @Test
    public void promptsAreRefusedOfflineIsToldAndUndisclosedGenderIsSentAsNa() throws Exception {
        // Both spinners start at position 0, the prompt, so the age check is the first to refuse.
        next();
        assertEquals("Please select age.", ShadowToast.getTextOfLatestToast());
        // Age now holds an answer, but gender still sits on its prompt.
        choose(1, 0);
        next();
        assertEquals("Please select gender.", ShadowToast.getTextOfLatestToast());

        // Gender position 3 is the one sent as na.
        choose(1, 3);
        ConnectivityManager cm = (ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the network can be restored after the offline attempt.
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        next();
        // Offline, Next only shows a toast and the screen stays open.
        assertEquals(screen.getString(R.string.internet_issue), ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());

        shadowOf(cm).setActiveNetworkInfo(online);
        // Back online, the same choices go through and the screen finishes.
        next();
        waitFor(screen::isFinishing);
        assertEquals("na", received(TelenorPrefrences.create(screen).getStringAttribute("user_id"), "gender"));
    }

    /**
     * Positions count from the prompt at 0.
     */
    private void choose(int age, int gender) {
        ((Spinner) screen.findViewById(R.id.spinner_datacollection_age)).setSelection(age);
        ((Spinner) screen.findViewById(R.id.spinner_datacollection_gender)).setSelection(gender);
    }

    private void next() {
        screen.findViewById(R.id.btn_datacollection_next).performClick();
    }

    /** What user/subscribe stored for the user; the server's API does not give it back. */
    private static String received(String userId, String field) throws Exception {
        // users is a private field of NewsServer holding its users keyed by id, so it is read by
        // reflection.
        Field users = NewsServer.class.getDeclaredField("users");
        users.setAccessible(true);
        // server() gives the running NewsServer; an unknown userId yields null, and the next line
        // then throws.
        Object user = ((Map<?, ?>) users.get(server())).get(userId);
        // The field is looked up by the given name, such as age, gender or deviceId, on the stored
        // object's own class and read as a String.
        Field f = user.getClass().getDeclaredField(field);
        f.setAccessible(true);
        return (String) f.get(user);
    }
}
