/*
 * Lets the user speak a phrase, shows the recognizer's best transcription, and offers to read it
 * aloud or copy it. The speak button clears mCurrentText and launches the system speech
 * recognizer. The result callback fills the text view, stores mCurrentText and runs ML Kit
 * language identification, whose success switches the text-to-speech locale through MainActivity.
 * The speak and copy buttons both read mCurrentText, so they act only on the latest accepted
 * transcription.
 */
package com.zenrarel.spelling.application;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.google.mlkit.nl.languageid.LanguageIdentification;

import java.util.ArrayList;
import java.util.Locale;

public class FragmentPronunciation extends Fragment {

    private TextView tvMainText;
    private View llHintText;

    private ActivityResultLauncher<Intent> resultLauncher;
    /**
     * Latest accepted transcription; it is null from the start of each new recognition until a
     * non-empty result arrives.
     */
    private String mCurrentText;

    /**
     * Asks ML Kit for the most likely language of the text. Only on success is the returned tag
     * turned into a Locale for speech output, so a failure leaves the voice locale as it was.
     */
    private void recognizeLanguage(String text) {
        LanguageIdentification.getClient()
                .identifyLanguage(text)
                .addOnSuccessListener(s -> {
                    Locale locale = Locale.forLanguageTag(s);
                    MainActivity.changeTTSLocale(locale);
                });
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {
        View view = inflater.inflate(R.layout.fragment_pronunciation, container, false);

        CardView cardViewText = view.findViewById(R.id.card_view_text);
        cardViewText.setClipToOutline(false);

        tvMainText = view.findViewById(R.id.text_main);
        llHintText = view.findViewById(R.id.layout_hint_text);

        // Returns early without touching the screen on a cancel, missing data, an empty result
        // list or an empty first result, so the previous text and hint state stay.
        resultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            if (result.getResultCode() == Activity.RESULT_OK) {
                Intent data = result.getData();

                if (data == null) {
                    return;
                }

                ArrayList<String> results = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                if (results == null || results.isEmpty()) {
                    return;
                }
                // The recognizer orders its candidates by confidence, so index 0 is the best
                // guess.
                String bestResult = results.get(0);
                if (bestResult == null || bestResult.isEmpty()) {
                    return;
                }
                // Once a result arrives the hint is hidden, and nothing in this class shows it
                // again.
                llHintText.setVisibility(View.GONE);
                tvMainText.setVisibility(View.VISIBLE);
                tvMainText.setText(bestResult);
                mCurrentText = bestResult;
                recognizeLanguage(bestResult);
            }
        });

        (view.findViewById(R.id.btn_input_speak)).setOnClickListener(v -> {
            mCurrentText = null;
            Intent i = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            i.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
            resultLauncher.launch(i);
        });

        (view.findViewById(R.id.btn_result_speak)).setOnClickListener(v -> MainActivity.speakTTS(mCurrentText, null, null));
        (view.findViewById(R.id.btn_result_copy)).setOnClickListener(v -> {
            // Nothing to copy before a result, or while a new recognition is pending.
            if (mCurrentText == null) {
                return;
            }
            MainActivity.setClipboard(mCurrentText);
            Toast.makeText(getContext(), R.string.copied_to_clipboard, Toast.LENGTH_LONG).show();
        });

        return view;
    }
}
