/*
 * Robolectric tests for the FAQ screen against the test server. The online test fetches the FAQ
 * list through the API itself, opens the screen, and checks that every question and answer
 * appears, rendered from HTML and prefixed with Q: or A:. The offline test clears the network
 * before the screen is built and expects only the time-out toast.
 */
package com.solletor.newsmix;

import static com.solletor.newsmix.AppTestSupport.freshProcess;
import static com.solletor.newsmix.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.widget.TextView;

import com.solletor.newsmix.activities.FAQActivity;
import com.solletor.newsmix.datamodals.Faq;
import com.solletor.newsmix.retrofitrestclient.ApiClient;
import com.solletor.newsmix.retrofitrestclient.ApiInterface;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * FAQActivity: the server's questions and answers as one formatted text.
 */
@RunWith(RobolectricTestRunner.class)
public class FAQTest {

    @Before
    public void setUp() throws Exception {
        freshProcess();
    }

    @Test
    public void faqListsEveryQuestionAndAnswerOfTheServer() throws Exception {
        // Fetched first, straight from the server, to give the expected entries.
        List<Faq> faqs = ApiClient.getClient().create(ApiInterface.class).getFaqs().execute().body().getFaqs();
        FAQActivity screen = Robolectric.buildActivity(FAQActivity.class).setup().get();
        TextView text = screen.findViewById(R.id.tv_faq);
        // The text fills once the screen's own request completes.
        waitFor(() -> text.length() > 0);

        String shown = text.getText().toString();
        for (Faq faq : faqs) {
            // Html.fromHtml drops the markup, so the check compares against the rendered text, not
            // the raw HTML string.
            assertTrue(shown.contains("Q: " + Html.fromHtml(faq.getQuestion())));
            assertTrue(shown.contains("A: " + Html.fromHtml(faq.getAnswer())));
        }
        // No bold tag is left as literal text in what is shown.
        assertFalse(shown.contains("<b>"));
        assertEquals("FAQ", ((Toolbar) screen.findViewById(R.id.toolbar_filteractivity)).getTitle().toString());
        // The refresh spinner is stopped once the FAQ is shown.
        assertFalse(((SwipeRefreshLayout) screen.findViewById(R.id.swiperefresh_faq)).isRefreshing());
    }

    @Test
    public void offlineFaqSaysTimeOut() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Cleared before the activity is built, so the screen's first load already sees no
        // network.
        shadowOf(cm).setActiveNetworkInfo(null);
        FAQActivity screen = Robolectric.buildActivity(FAQActivity.class).setup().get();

        // The toast is already there when setup returns, with no waiting.
        assertEquals(screen.getString(R.string.time_out), ShadowToast.getTextOfLatestToast());
        // Nothing is shown when offline.
        assertEquals(0, ((TextView) screen.findViewById(R.id.tv_faq)).length());
    }
}
