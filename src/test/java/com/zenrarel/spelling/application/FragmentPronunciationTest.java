/*
 * Robolectric tests of the pronunciation page, page 0 of MainActivity, driven through a simulated
 * speech-recognition round trip: the mic click must start a RECOGNIZE_SPEECH activity, which the
 * test answers with a chosen result code and list of heard phrases. What the page then does with
 * the result is read back through Robolectric shadows of TextToSpeech and the clipboard.
 */
package com.zenrarel.spelling.application;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.speech.RecognizerIntent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class FragmentPronunciationTest {

    /** Taps the mic and hands back what the speech recogniser heard, as the device would. */
    private static void say(MainActivity activity, int resultCode, String... heard) {
        activity.findViewById(R.id.btn_input_speak).performClick();
        Intent request = shadowOf(activity).getNextStartedActivity();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, request.getAction());
        // The phrases go into EXTRA_RESULTS in the order given, as ranked results; with no phrases
        // the list is empty rather than missing.
        Intent result = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS,
                new ArrayList<>(Arrays.asList(heard)));
        shadowOf(activity).receiveResult(request, resultCode, result);
    }

    private static Locale ttsLanguage() {
        // Reads the language of the most recently created TextToSpeech, so it still works if the
        // page makes a new engine.
        return shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getCurrentLanguage();
    }

    @Test
    public void bestResultIsShownSpokenCopiedAndSetsTheSpeechLanguage() throws Exception {
        MainActivity activity = Screens.launch();
        TextView text = activity.findViewById(R.id.text_main);
        // Two results are given and only the first is shown; the speech language reaching en is
        // awaited with waitFor rather than asserted at once.
        say(activity, Activity.RESULT_OK, "The weather is very nice today and we are going to the park",
                "the whether is very nice");
        Screens.waitFor(() -> new Locale("en").equals(ttsLanguage()));
        assertEquals("The weather is very nice today and we are going to the park", text.getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.layout_hint_text).getVisibility());

        activity.findViewById(R.id.btn_result_speak).performClick();
        assertEquals(text.getText().toString(),
                shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());
        activity.findViewById(R.id.btn_result_copy).performClick();
        assertEquals(text.getText().toString(), Screens.clipboard(activity));

        // A Spanish phrase must move the speech language to es.
        say(activity, Activity.RESULT_OK, "El tiempo es muy bueno hoy y vamos a ir al parque con mis amigos");
        Screens.waitFor(() -> new Locale("es").equals(ttsLanguage()));
    }

    @Test
    public void cancelledOrEmptyResultChangesNothing() {
        MainActivity activity = Screens.launch();
        // A cancelled result, an empty list and a list holding only an empty string must each
        // leave the hint visible and the text empty.
        say(activity, Activity.RESULT_CANCELED, "ignored");
        say(activity, Activity.RESULT_OK);
        say(activity, Activity.RESULT_OK, "");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_hint_text).getVisibility());
        assertEquals("", ((TextView) activity.findViewById(R.id.text_main)).getText().toString());
    }
}
