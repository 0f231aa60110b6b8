/*
 * Drives a first launch from the launcher intent through the privacy dialog to Home against the
 * local news server. It then checks the registration and consent flags left in the preferences.
 */
package com.solletor.newsmix;

import static com.solletor.newsmix.AppTestSupport.freshProcess;
import static com.solletor.newsmix.AppTestSupport.runStartedServices;
import static com.solletor.newsmix.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;

import com.solletor.newsmix.activities.HomeActivity;
import com.solletor.newsmix.activities.SplashActivity;
import com.solletor.newsmix.fragments.PrivacyFragment;
import com.solletor.newsmix.utils.TelenorPrefrences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start as the launcher makes it: splash, version check, consent, registration, Home.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Before
    public void setUp() throws Exception {
        freshProcess();
    }

    @Test
    public void firstLaunchAsksConsentRegistersAndOpensHome() {
        // Hands each service requested before the splash exists to its start command, as the
        // system would.
        runStartedServices();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();

        // The dialog appears only after the splash's earlier asynchronous steps, so the test waits
        // for it rather than looking once.
        waitFor(() -> privacyDialog(splash) != null);
        privacyDialog(splash).getDialog().findViewById(R.id.btn_accept).performClick();

        // Accepting leads on to registration; the splash is finishing by the time it has started
        // the next screen.
        waitFor(() -> splash.isFinishing());
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        TelenorPrefrences prefs = TelenorPrefrences.create(splash);
        // A non-empty user id shows that the registration request got an answer.
        assertFalse(prefs.getStringAttribute("user_id").isEmpty());
        assertTrue(prefs.getBooleanAttribute("isdatacollected"));
        assertTrue(prefs.getBooleanAttribute("privacy_accepted"));
    }

    private static DialogFragment privacyDialog(SplashActivity splash) {
        for (Fragment f : splash.getSupportFragmentManager().getFragments()) {
            // A PrivacyFragment whose dialog is not created yet is skipped, so callers never click
            // inside a missing dialog.
            if (f instanceof PrivacyFragment && ((DialogFragment) f).getDialog() != null) {
                return (DialogFragment) f;
            }
        }
        return null;
    }
}
