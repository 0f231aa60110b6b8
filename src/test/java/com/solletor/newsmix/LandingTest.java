/*
 * Builds LandingActivity and, for each of its three text views, checks the text and the font asset
 * its typeface came from.
 */
package com.solletor.newsmix;

import static com.solletor.newsmix.AppTestSupport.freshProcess;
import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.solletor.newsmix.activities.LandingActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLegacyTypeface;

/**
 * LandingActivity: the welcome text in Open Sans.
 */
@RunWith(RobolectricTestRunner.class)
public class LandingTest {

    @Before
    public void setUp() throws Exception {
        freshProcess();
    }

    @Test
    public void landingShowsWelcomeInOpenSans() {
        LandingActivity screen = Robolectric.buildActivity(LandingActivity.class).setup().get();
        // `ids` and `texts` are paired by index.
        int[] ids = {R.id.heading, R.id.ph_num, R.id.go};
        String[] texts = {"Welcome to News Mix", "Your phone number", "Go"};
        for (int i = 0; i < ids.length; i++) {
            TextView view = screen.findViewById(ids[i]);
            assertEquals(texts[i], view.getText().toString());
            // Robolectric's legacy typeface shadow records the asset path the font was created
            // from as its family name.
            ShadowLegacyTypeface face = Shadow.extract(view.getTypeface());
            assertEquals("fonts/OpenSans_Regular.ttf", face.getFontDescription().getFamilyName());
        }
    }
}
