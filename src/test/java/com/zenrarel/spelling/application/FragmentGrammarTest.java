/*
 * Robolectric tests of the grammar-check page of MainActivity, run either against a LanguageTool
 * HTTP server started in this process or against a local port where nothing listens. The check
 * endpoint goes to the app through the grammar.api.url system property, set before each screen is
 * opened, and the tests then drive the check button, the results list and the limit dialog through
 * their views. They cover highlighted matches with their replacement and dismissal, the free-check
 * counter down to zero and the dialog that follows, and unlimited checks for paid users. The After
 * method resets the paid flag one test sets.
 */
package com.zenrarel.spelling.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.text.Spanned;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.languagetool.server.HTTPServer;
import org.languagetool.server.HTTPServerConfig;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.net.ServerSocket;

@RunWith(RobolectricTestRunner.class)
public class FragmentGrammarTest {
    /**
     * Check URL shared by every test in the process once server() has filled it, so the server is
     * started at most once.
     */
    private static String sServerUrl;

    /** LanguageTool's own server, started once in this process on a free local port. */
    private static synchronized String server() throws Exception {
        // The method is synchronized and tests the cached URL first, so two callers cannot start
        // two servers.
        if (sServerUrl == null) {
            int port;
            // Port 0 makes the OS choose a free port; the socket closes before the server binds
            // it, so the port is only known to be free at that moment, not reserved.
            try (ServerSocket socket = new ServerSocket(0)) {
                port = socket.getLocalPort();
            }
            new HTTPServer(new HTTPServerConfig(port)).run();
            sServerUrl = "http://localhost:" + port + "/v2/check";
        }
        return sServerUrl;
    }

    /** A local port where nothing listens, so every request fails. */
    private static String deadServer() throws Exception {
        // The socket is closed as the method returns, leaving the port with no listener, so each
        // request to this URL fails to connect.
        try (ServerSocket socket = new ServerSocket(0)) {
            return "http://localhost:" + socket.getLocalPort() + "/v2/check";
        }
    }

    /**
     * Reaches page 1 through its drawer entry and fills the text before any check is pressed.
     */
    private static MainActivity openGrammarTab(String text) {
        MainActivity activity = Screens.launch();
        Screens.openPage(activity, R.id.navigation_drawer_grammar_check, 1);
        ((EditText) activity.findViewById(R.id.evMainText)).setText(text);
        return activity;
    }

    private static String checksText(MainActivity activity) {
        return ((TextView) activity.findViewById(R.id.tvChecksCount)).getText().toString();
    }

    @After
    public void unpaid() throws Exception {
        Screens.setPaid(false);
    }

    @Test
    public void matchesAreHighlightedListedReplacedAndClosed() throws Exception {
        System.setProperty("grammar.api.url", server());
        MainActivity activity = openGrammarTab("This are a sentense with erors.");
        EditText text = activity.findViewById(R.id.evMainText);
        LinearLayout list = activity.findViewById(R.id.lvList);
        activity.findViewById(R.id.btnCheck).performClick();
        // The counter drops from 3 to 2 as soon as the button is clicked, before the server has
        // answered, which is why it is asserted ahead of the wait.
        assertEquals(activity.getString(R.string.available_checks, 2), checksText(activity));
        // Child 0 of the list is not a match row, so matches have arrived once there is more than
        // one child, and the match count is the child count minus 1.
        Screens.waitFor(() -> list.getChildCount() > 1);

        int matches = list.getChildCount() - 1;
        Spanned spanned = text.getText();
        // Each match is highlighted by one RoundedBackgroundSpan in the text, so the span count
        // must equal the row count.
        assertEquals(matches, spanned.getSpans(0, spanned.length(), FragmentGrammar.RoundedBackgroundSpan.class).length);
        assertEquals(View.GONE, activity.findViewById(R.id.ivLoading).getVisibility());
        View first = list.getChildAt(1);
        assertEquals("This", ((TextView) first.findViewById(R.id.tvMistake)).getText().toString());
        assertNotEquals("", ((TextView) first.findViewById(R.id.tvHint)).getText().toString());

        CustomSpinner choices = first.findViewById(R.id.lvChoices);
        assertEquals("These", choices.getAdapter().getItem(0));
        // A touch is sent before the selection, as a user's tap would be; choosing entry 0 then
        // replaces This with These and removes that row.
        choices.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        choices.setSelection(0);
        assertTrue(text.getText().toString().startsWith("These are"));
        assertEquals(matches - 1, list.getChildCount() - 1);

        // Closing the next row removes it and its span without changing the text, leaving two
        // fewer rows and spans than at the start.
        list.getChildAt(1).findViewById(R.id.btnClose).performClick();
        assertEquals(matches - 2, list.getChildCount() - 1);
        spanned = text.getText();
        assertEquals(matches - 2, spanned.getSpans(0, spanned.length(), FragmentGrammar.RoundedBackgroundSpan.class).length);
    }

    @Test
    public void freeChecksRunOutThenTheDialogOffersPurchaseOrAVideo() throws Exception {
        // No server listens, so every check fails; the test watches only the counter, the loading
        // image and the dialog.
        System.setProperty("grammar.api.url", deadServer());
        MainActivity activity = openGrammarTab("");
        View check = activity.findViewById(R.id.btnCheck);
        check.performClick();
        // With empty text the click uses no check, so the counter still reads 3.
        assertEquals(activity.getString(R.string.available_checks, 3), checksText(activity));

        ((EditText) activity.findViewById(R.id.evMainText)).setText("A text to check.");
        // Three checks take the counter to 2, 1 and 0; after each failed request the loading image
        // hides, the text field stays visible and no dialog opens.
        for (int left = 2; left >= 0; left--) {
            check.performClick();
            assertEquals(activity.getString(R.string.available_checks, left), checksText(activity));
            Screens.waitFor(() -> activity.findViewById(R.id.ivLoading).getVisibility() == View.GONE);
            assertEquals(View.VISIBLE, activity.findViewById(R.id.evMainText).getVisibility());
        }
        assertNull(ShadowDialog.getLatestDialog());

        // With no checks left the click opens the limit dialog instead of checking.
        check.performClick();
        Dialog limit = ShadowDialog.getLatestDialog();
        limit.findViewById(R.id.btnRemoveAds).performClick();
        // The remove-ads button closes the dialog; no purchase completes in the test, so premium
        // stays false.
        assertTrue(!limit.isShowing() && !com.sdk.billinglibrary.Billing.isPremium());

        check.performClick();
        // The video offer opens a second dialog, and showing the video sets the counter to 10.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnDayForVideo).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnShow).performClick();
        assertEquals(activity.getString(R.string.available_checks, 10), checksText(activity));
    }

    @Test
    public void paidUsersCheckWithoutLimit() throws Exception {
        // The paid flag is set before launch, so the page shows the unlimited label from its first
        // frame.
        Screens.setPaid(true);
        System.setProperty("grammar.api.url", deadServer());
        MainActivity activity = openGrammarTab("A text to check.");
        assertEquals(activity.getString(R.string.unlimited_checks), checksText(activity));
        // Four checks, one more than the free allowance, still open no dialog.
        for (int i = 0; i < 4; i++) {
            activity.findViewById(R.id.btnCheck).performClick();
            Screens.waitFor(() -> activity.findViewById(R.id.ivLoading).getVisibility() == View.GONE);
        }
        assertNull(ShadowDialog.getLatestDialog());
    }
}
