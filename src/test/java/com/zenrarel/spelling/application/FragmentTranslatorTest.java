/*
 * Robolectric tests of the translator page, page 2 of MainActivity, opened through its drawer
 * entry. Languages are picked in the two spinners by their LocaleEntry tag, a translation is
 * started by the translate button or by a spoken result, and each test waits until the result text
 * and layout have settled. The first test follows typed and spoken input through translation,
 * speech, copying and a language swap; the second covers a pair that gives no translation, the
 * clear button, and rebuilding the page's view.
 */
package com.zenrarel.spelling.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class FragmentTranslatorTest {

    private static void idle() {
        // Runs main-looper tasks due within the next second, so spinner selections and swaps take
        // effect before the next step reads the page.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static void select(Spinner spinner, String tag) {
        // Selects every position whose tag matches; with no match the selection is left as it was.
        for (int i = 0; i < spinner.getCount(); i++) {
            if (((LocaleEntry) spinner.getItemAtPosition(i)).languageTag.equals(tag)) {
                spinner.setSelection(i);
            }
        }
        idle();
    }

    private static void translated(View page, String expected) throws InterruptedException {
        TextView output = page.findViewById(R.id.text_translated);
        // Both must hold: the expected text alone is not enough while the result layout is still
        // hidden.
        Screens.waitFor(() -> output.getText().toString().equals(expected)
                && page.findViewById(R.id.layout_result).getVisibility() == View.VISIBLE);
    }

    @Test
    public void typedAndSpokenTextIsTranslatedSpokenCopiedAndSwapped() throws Exception {
        MainActivity activity = Screens.launch();
        View page = Screens.openPage(activity, R.id.navigation_drawer_translator, 2);
        Spinner from = page.findViewById(R.id.spinner_lang1);
        // The selected row of the source spinner must show a flag image.
        assertNotNull(((ImageView) from.getSelectedView().findViewById(R.id.image_flag)).getDrawable());
        select(page.findViewById(R.id.spinner_lang2), "es");
        EditText input = page.findViewById(R.id.text_main);

        input.setText("The house is big.");
        page.findViewById(R.id.btn_translate).performClick();
        translated(page, "La casa es grande.");
        page.findViewById(R.id.btn_result_speak).performClick();
        assertEquals("La casa es grande.",
                shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());
        page.findViewById(R.id.btn_result_copy).performClick();
        assertEquals("La casa es grande.", Screens.clipboard(activity));

        page.findViewById(R.id.btn_input_speak).performClick();
        Intent request = shadowOf(activity).getNextStartedActivity();
        // The recogniser request carries the source language tag, en, since only the target
        // spinner was changed.
        assertEquals("en", request.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().putStringArrayListExtra(
                RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Collections.singletonList("I have a red car."))));
        translated(page, "Tengo un coche rojo.");

        // Swap exchanges the two languages, so the Spanish sentence is then translated back into
        // English.
        page.findViewById(R.id.btn_swap).performClick();
        idle();
        input.setText("La casa es grande.");
        page.findViewById(R.id.btn_translate).performClick();
        translated(page, "The house is big.");
    }

    @Test
    public void aPairWithoutAModelHidesTheResultAndClearEmptiesBoth() throws Exception {
        MainActivity activity = Screens.launch();
        View page = Screens.openPage(activity, R.id.navigation_drawer_translator, 2);
        EditText input = page.findViewById(R.id.text_main);
        input.setText("The house is big.");
        page.findViewById(R.id.btn_translate).performClick();
        // Right after the click the result card is visible; it hides once the default pair, which
        // has no model, fails.
        assertEquals(View.VISIBLE, page.findViewById(R.id.card_view_result).getVisibility());
        Screens.waitFor(() -> page.findViewById(R.id.card_view_result).getVisibility() == View.GONE);

        // Clear must empty both the input and the translated text.
        page.findViewById(R.id.btn_input_clear).performClick();
        assertEquals("", input.getText().toString());
        assertEquals("", ((TextView) page.findViewById(R.id.text_translated)).getText().toString());

        // A new view for the same page lists each language once, as before.
        int languages = ((Spinner) page.findViewById(R.id.spinner_lang1)).getCount();
        // The pager's fragment for page 2 carries the tag f2; detaching and attaching it destroys
        // and rebuilds its view, after which the source spinner must hold the same count.
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag("f2");
        activity.getSupportFragmentManager().beginTransaction().detach(fragment).commitNow();
        activity.getSupportFragmentManager().beginTransaction().attach(fragment).commitNow();
        assertEquals(languages, ((Spinner) fragment.requireView().findViewById(R.id.spinner_lang1)).getCount());
    }
}
