/*
 * Runs a two-target walkthrough over HomeActivity's menu and publisher buttons through
 * TapTargetUtils.startTapTargetSequence and checks it one target at a time. shownOrNull runs the
 * main looper for two seconds and takes the top TapTargetView from the window's decor view. tap
 * sends a touch through that overlay to the middle of the highlighted view, and field reads
 * TapTargetView's private fields by reflection. The walkthrough flag in TelenorPrefrences must
 * stay false until the last target is tapped.
 */
package com.solletor.newsmix;

import static com.solletor.newsmix.AppTestSupport.freshProcess;
import static com.solletor.newsmix.AppTestSupport.registeredUser;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.getkeepsafe.taptargetview.TapTargetView;
import com.solletor.newsmix.activities.HomeActivity;
import com.solletor.newsmix.datamodals.TapTarget;
import com.solletor.newsmix.utils.TapTargetUtils;
import com.solletor.newsmix.utils.TelenorPrefrences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The walkthrough (TapTargetUtils) over Home's toolbar buttons: one highlighted target after
 * another, each tapped by the user, and remembered once done.
 */
@RunWith(RobolectricTestRunner.class)
public class WalkthroughTest {

    @Before
    public void setUp() throws Exception {
        freshProcess();
    }

    @Test
    public void walkthroughShowsEachTargetInTurnAndIsRememberedWhenDone() throws Exception {
        registeredUser();
        TelenorPrefrences prefs = TelenorPrefrences.create(RuntimeEnvironment.getApplication());
        // Saved before Home is built, so Home starts with this flag already set.
        prefs.saveAttribute("cat_selected", true);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        View menu = home.findViewById(R.id.burger);
        View publisher = home.findViewById(R.id.imgbtn_publisher);
        String publishers = home.getString(R.string.publisher_title);

        // The targets go into a mutable ArrayList in the order they are to be shown.
        new TapTargetUtils().startTapTargetSequence(home, new ArrayList<>(Arrays.asList(
                new TapTarget(menu, "Categories", "Pick the news you want"),
                new TapTarget(publisher, publishers, "Pick your sources"))));

        TapTargetView first = shown(home);
        assertEquals("Categories", field(first, "title").toString());
        // The first target is drawn tinted and the second is not.
        assertTrue((Boolean) field(first, "shouldTintTarget"));
        tap(first, menu);

        TapTargetView second = shown(home);
        // Each target gets a new overlay view rather than an update of the same one.
        assertNotSame(first, second);
        assertEquals(publishers, field(second, "title").toString());
        assertFalse((Boolean) field(second, "shouldTintTarget"));
        // After one of the two taps, the walkthrough is not yet recorded as done.
        assertFalse(prefs.getBooleanAttribute(TelenorPrefrences.PREF_IS_WALKTHROUGH_DONE));
        tap(second, publisher);

        assertTrue(prefs.getBooleanAttribute(TelenorPrefrences.PREF_IS_WALKTHROUGH_DONE));
        // No overlay remains after the last tap.
        assertNull(shownOrNull(home));
    }

    /** The target view on screen once its animations have run. */
    private static TapTargetView shown(HomeActivity home) {
        TapTargetView view = shownOrNull(home);
        assertNotNull(view);
        return view;
    }

    private static TapTargetView shownOrNull(HomeActivity home) {
        // Two seconds of main-looper time let the overlay's show animations finish before it is
        // read or tapped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        ViewGroup decor = (ViewGroup) home.getWindow().getDecorView();
        // The scan starts from the last child, so the most recently added overlay is found first.
        for (int i = decor.getChildCount() - 1; i >= 0; i--) {
            if (decor.getChildAt(i) instanceof TapTargetView) {
                return (TapTargetView) decor.getChildAt(i);
            }
        }
        return null;
    }

    /** A finger down and up on the middle of the highlighted view. */
    private static void tap(TapTargetView overlay, View target) {
        int[] at = new int[2];
        int[] origin = new int[2];
        target.getLocationOnScreen(at);
        overlay.getLocationOnScreen(origin);
        // The target's screen position minus the overlay's, plus half its size, gives the target's
        // centre in the overlay's own coordinates. For example, a 48x48 target at screen (40, 100)
        // under an overlay at (0, 24) is hit at (64, 100).
        float x = at[0] - origin[0] + target.getWidth() / 2f;
        float y = at[1] - origin[1] + target.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        overlay.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up event follows the down 50 ms later at the same point, so it reads as a tap rather
        // than a move.
        overlay.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Idling runs whatever the tap posted to the main looper before the caller checks the
        // result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Object field(TapTargetView view, String name) throws Exception {
        Field f = TapTargetView.class.getDeclaredField(name);
        // Private fields need setAccessible, and getDeclaredField finds only fields declared on
        // TapTargetView itself.
        f.setAccessible(true);
        return f.get(view);
    }
}
