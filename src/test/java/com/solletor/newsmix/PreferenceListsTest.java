/*
 * Round-trips string lists and mixed-type lists through the preferences helper. Also checks the
 * missing-key result, the form of ObjectSerializer's encoding, and that null survives
 * serialization.
 */
package com.solletor.newsmix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.solletor.newsmix.utils.ObjectSerializer;
import com.solletor.newsmix.utils.TelenorPrefrences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The list preferences: ObjectSerializer's letter encoding stored in APP_PREFS and read back.
 */
@RunWith(RobolectricTestRunner.class)
public class PreferenceListsTest {

    @Test
    public void listsSurviveTheRoundTripAndAMissingListIsEmpty() throws Exception {
        TelenorPrefrences prefs = TelenorPrefrences.create(RuntimeEnvironment.getApplication());
        // Clears stored values first, so lists saved by other tests cannot affect the reads.
        prefs.clearAll();
        // Covers Latin text, a non-Latin string and an empty element in one list.
        ArrayList<String> titles = new ArrayList<>(List.of("Pakistan", "\u0627\u0631\u062f\u0648", ""));
        assertTrue(prefs.saveListAttribute("titles", titles));
        assertEquals(titles, prefs.getListAttribute("titles"));

        ArrayList<Object> mixed = new ArrayList<>(List.of(21, true, "44"));
        assertTrue(prefs.saveListAttributes("mixed", mixed));
        // Mixed element types are saved with `saveListAttributes` and read back through the
        // two-argument getter.
        assertEquals(mixed, prefs.getListAttribute("mixed", true));

        // A key never saved gives an empty list, not null.
        assertEquals(List.of(), prefs.getListAttribute("missing"));
        // The encoded text must be a non-empty, even-length run of the letters a to p.
        assertTrue(ObjectSerializer.serialize(titles).matches("([a-p][a-p])+"));
        // Null serializes and deserializes back to null.
        assertNull(ObjectSerializer.deserialize(ObjectSerializer.serialize(null)));
    }
}
