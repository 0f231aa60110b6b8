/*
 * Starts the app over the preference states that older installs leave, then checks what its
 * startup keeps, what it wipes and what it records as VERSION. Each test names an Application
 * subclass that seeds the preferences before the app's own onCreate reads them.
 */
package com.solletor.newsmix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.solletor.newsmix.utils.TelenorPrefrences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * TelenorApp.handleVersion at process start: an install older than 19 registers again, keeping its
 * push id; 19 keeps everything; a first install leaves VERSION for the next start.
 */
@RunWith(RobolectricTestRunner.class)
public class AppUpgradeTest {

    /** The app started over what an older version (0: none) left in the preferences. */
    public abstract static class Installed extends TelenorApp {
        /**
         * The version to start over; 0 seeds nothing at all, not even VERSION.
         */
        abstract int over();

        @Override
        public void onCreate() {
            try {
                // Done before anything is saved, so the saved values land in this test's
                // Application.
                AppTestSupport.forgetPrefs();
            } catch (Exception e) {
                throw new AssertionError(e);
            }
            if (over() > 0) {
                TelenorPrefrences prefs = TelenorPrefrences.create(this);
                prefs.saveAttribute("VERSION", over());
                prefs.saveAttribute("user_id", "7");
                prefs.saveAttribute("isdatacollected", true);
                prefs.saveAttribute("fcm_id", "push-1");
            }
            // Seeding has to come before this call, because the app's start reads the preferences
            // inside it.
            super.onCreate();
        }
    }

    public static class InstalledOver18 extends Installed {
        int over() {
            return 18;
        }
    }

    public static class InstalledOver19 extends Installed {
        int over() {
            return 19;
        }
    }

    public static class FirstInstall extends Installed {
        int over() {
            return 0;
        }
    }

    @Test
    @Config(application = InstalledOver18.class)
    public void upgradeFrom18WipesRegistrationButKeepsPushId() {
        TelenorPrefrences prefs = prefs();
        // From 18 the user id reads back empty and the data-collected flag false, while the push
        // id survives.
        assertEquals("", prefs.getStringAttribute("user_id"));
        assertFalse(prefs.getBooleanAttribute("isdatacollected"));
        assertEquals("push-1", prefs.getStringAttribute("fcm_id"));
        // Whatever the old version, the start records 20.
        assertEquals(20, prefs.getIntAttribute("VERSION"));
    }

    @Test
    @Config(application = InstalledOver19.class)
    public void upgradeFrom19KeepsRegistration() {
        TelenorPrefrences prefs = prefs();
        assertEquals("7", prefs.getStringAttribute("user_id"));
        assertTrue(prefs.getBooleanAttribute("isdatacollected"));
        assertEquals(20, prefs.getIntAttribute("VERSION"));
    }

    /** A first install must store VERSION, or every later start would wipe the registration. */
    @Test
    @Config(application = FirstInstall.class)
    public void firstInstallStoresCurrentVersion() {
        assertEquals(20, prefs().getIntAttribute("VERSION"));
    }

    private static TelenorPrefrences prefs() {
        return TelenorPrefrences.create(RuntimeEnvironment.getApplication());
    }
}
