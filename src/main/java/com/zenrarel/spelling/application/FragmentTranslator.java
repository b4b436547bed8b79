/*
 * Translates typed or spoken text between two languages chosen in spinners, using on-device ML Kit
 * models. Both spinners share one list, mLanguages, sorted by tag, so a spinner position is also
 * an index into it, and the item listeners copy the chosen entries into mLanguageFirst and
 * mLanguageSecond. The translate button and each accepted speech result call translate(), which
 * shows a spinning loader, downloads the model pair if needed and translates. On success it shows
 * the output and sets the speech locale to the target language. The speak and copy buttons act on
 * the shown output text.
 */
package com.zenrarel.spelling.application;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import com.google.mlkit.nl.translate.TranslateLanguage;
import com.google.mlkit.nl.translate.Translation;
import com.google.mlkit.nl.translate.Translator;
import com.google.mlkit.nl.translate.TranslatorOptions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class FragmentTranslator extends Fragment {
    /**
     * Languages that have their own flag drawable. Index 0, "en", is the default for both
     * spinners, and some tags reuse another flag, as "mr" does with flag_hi.
     */
    private static final List<LocaleEntry> mKnownLanguages = Arrays.asList(
            new LocaleEntry("en", R.drawable.flag_en),
            new LocaleEntry("sq", R.drawable.flag_sq),
            new LocaleEntry("be", R.drawable.flag_be),
            new LocaleEntry("bg", R.drawable.flag_bg),
            new LocaleEntry("bn", R.drawable.flag_bn),
            new LocaleEntry("ca", R.drawable.flag_ca),
            new LocaleEntry("zh", R.drawable.flag_zh),
            new LocaleEntry("hr", R.drawable.flag_hr),
            new LocaleEntry("cs", R.drawable.flag_cs),
            new LocaleEntry("da", R.drawable.flag_da),
            new LocaleEntry("nl", R.drawable.flag_nl),
            new LocaleEntry("et", R.drawable.flag_et),
            new LocaleEntry("fi", R.drawable.flag_fi),
            new LocaleEntry("fr", R.drawable.flag_fr),
            new LocaleEntry("de", R.drawable.flag_de),
            new LocaleEntry("el", R.drawable.flag_gr),
            new LocaleEntry("he", R.drawable.flag_he),
            new LocaleEntry("hi", R.drawable.flag_hi),
            new LocaleEntry("hu", R.drawable.flag_hu),
            new LocaleEntry("is", R.drawable.flag_is),
            new LocaleEntry("id", R.drawable.flag_id),
            new LocaleEntry("ga", R.drawable.flag_ie),
            new LocaleEntry("it", R.drawable.flag_it),
            new LocaleEntry("ja", R.drawable.flag_ja),
            new LocaleEntry("ko", R.drawable.flag_ko),
            new LocaleEntry("lt", R.drawable.flag_lt),
            new LocaleEntry("lv", R.drawable.flag_lv),
            new LocaleEntry("mk", R.drawable.flag_mk),
            new LocaleEntry("mr", R.drawable.flag_hi),
            new LocaleEntry("mt", R.drawable.flag_mt),
            new LocaleEntry("no", R.drawable.flag_no),
            new LocaleEntry("pl", R.drawable.flag_pl),
            new LocaleEntry("pt", R.drawable.flag_pt),
            new LocaleEntry("ro", R.drawable.flag_ro),
            new LocaleEntry("ru", R.drawable.flag_ru),
            new LocaleEntry("sk", R.drawable.flag_sk),
            new LocaleEntry("sl", R.drawable.flag_sl),
            new LocaleEntry("es", R.drawable.flag_es),
            new LocaleEntry("sv", R.drawable.flag_sv),
            new LocaleEntry("tr", R.drawable.flag_tr),
            new LocaleEntry("uk", R.drawable.flag_uk),
            new LocaleEntry("vi", R.drawable.flag_vi)
    );
    /**
     * Every selectable language, filled once per fragment instance by getLanguages() and wrapped
     * by both spinner adapters.
     */
    private final List<LocaleEntry> mLanguages = new ArrayList<>();
    private View mCardResult;
    private View mContainerResult;
    private View mContainerLoading;
    private ImageView mLoading;
    private TextView mTextOutput;

    private EditText mTextInput;
    private Spinner mSpinnerLang1, mSpinnerLang2;
    /**
     * Both start as the first known entry, "en". It is the very object added to mLanguages, so
     * indexOf finds it there.
     */
    private LocaleEntry mLanguageFirst = mKnownLanguages.get(0);
    private LocaleEntry mLanguageSecond = mKnownLanguages.get(0);
    private ActivityResultLauncher<Intent> mResultLauncher;
    private String mCurrentText = "";

    /**
     * Builds mLanguages. Every code from TranslateLanguage.getAllLanguages() without a known entry
     * gets the generic flag, then the known entries are added. List.remove(Object) drops only the
     * first match for each known tag. A new view of the same fragment keeps the list that is built, so
     * the selected entries are still found in it.
     */
    private void getLanguages() {
        // Without this check, a rebuilt view would add every language a second time.
        if (!mLanguages.isEmpty()) {
            return;
        }
        List<String> allLangs = new ArrayList<>(TranslateLanguage.getAllLanguages());
        for (LocaleEntry entry : mKnownLanguages) {
            allLangs.remove(entry.languageTag);
        }

        // Languages without a dedicated flag get a generic one
        for (String lang : allLangs) {
            mLanguages.add(new LocaleEntry(lang, R.drawable.flag_other));
        }
        mLanguages.addAll(mKnownLanguages);
        // Sorting by tag merges known and generic entries into one order, for example "be" before
        // "bg" before "bn"; spinner positions follow this order.
        Collections.sort(mLanguages, (lhs, rhs) -> lhs.languageTag.compareTo(rhs.languageTag));
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {
        View view = inflater.inflate(R.layout.fragment_translator, container, false);

        mCardResult = view.findViewById(R.id.card_view_result);
        mContainerResult = view.findViewById(R.id.layout_result);

        mLoading = view.findViewById(R.id.image_loading);
        mContainerLoading = view.findViewById(R.id.layout_loading);

        mTextInput = view.findViewById(R.id.text_main);
        mTextOutput = view.findViewById(R.id.text_translated);

        mSpinnerLang1 = view.findViewById(R.id.spinner_lang1);
        mSpinnerLang2 = view.findViewById(R.id.spinner_lang2);

        // The adapters wrap this same list, so it has to be filled before they are created.
        getLanguages();
        mSpinnerLang1.setAdapter(new LanguageAdapter(getContext(), mLanguages));
        mSpinnerLang2.setAdapter(new LanguageAdapter(getContext(), mLanguages));

        mSpinnerLang1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Position i maps straight into mLanguages because the adapter was built on that
                // list.
                mLanguageFirst = mLanguages.get(i);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        mSpinnerLang2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                mLanguageSecond = mLanguages.get(i);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // On a first view both spinners move to the position of "en" in the sorted list; later
        // views show the entries last chosen.
        mSpinnerLang1.setSelection(mLanguages.indexOf(mLanguageFirst));
        mSpinnerLang2.setSelection(mLanguages.indexOf(mLanguageSecond));

        // Any missing or empty recognition result leaves the input unchanged. A good result
        // replaces the input and starts a translation at once.
        mResultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result -> {
            if (result.getResultCode() == Activity.RESULT_OK) {
                Intent data = result.getData();

                if (data == null) {
                    return;
                }

                ArrayList<String> results = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                if (results == null || results.isEmpty()) {
                    return;
                }
                String bestResult = results.get(0);
                if (bestResult == null || bestResult.isEmpty()) {
                    return;
                }
                mTextInput.setText(bestResult);
                translate();
            }
        });

        (view.findViewById(R.id.btn_translate))
                .setOnClickListener(v -> translate());

        (view.findViewById(R.id.btn_input_speak)).setOnClickListener(v -> {
            // Input, output and mCurrentText are cleared before listening, so a new recognition
            // starts from an empty screen.
            mTextInput.setText("");
            mTextOutput.setText("");
            mCurrentText = "";
            Intent i = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            i.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
            // Speech is transcribed in the source language, the one being translated from.
            i.putExtra(RecognizerIntent.EXTRA_LANGUAGE, mLanguageFirst.languageTag);
            mResultLauncher.launch(i);
        });
        (view.findViewById(R.id.btn_swap)).setOnClickListener(v -> {
            // Swaps positions rather than entries; the item listeners then update mLanguageFirst
            // and mLanguageSecond, and the input is not translated again.
            int position1 = mSpinnerLang1.getSelectedItemPosition();
            int position2 = mSpinnerLang2.getSelectedItemPosition();

            mSpinnerLang1.setSelection(position2);
            mSpinnerLang2.setSelection(position1);
            MainActivity.rotate(v, 180, 300, false);
        });
        (view.findViewById(R.id.btn_input_clear)).setOnClickListener(v -> {
            // Clearing also hides the result card, so the layout looks as it did before the first
            // translation.
            mTextInput.setText("");
            mTextOutput.setText("");
            mCurrentText = "";
            mContainerResult.setVisibility(View.GONE);
            mCardResult.setVisibility(View.GONE);
        });

        (view.findViewById(R.id.btn_result_speak)).setOnClickListener(v -> MainActivity.speakTTS(mTextOutput.getText().toString(), null, null));
        (view.findViewById(R.id.btn_result_copy)).setOnClickListener(v -> {
            // Copies whatever the output view shows, which is empty before any translation.
            MainActivity.setClipboard(mTextOutput.getText().toString());
            Toast.makeText(getContext(), R.string.copied_to_clipboard, Toast.LENGTH_LONG).show();
        });

        return view;
    }

    /**
     * Shows the loader, maps both tags to ML Kit codes and builds a translator for that pair. The
     * model is downloaded if needed, and then the current input is translated. The completion path
     * and the download-failure path both close the translator, stop the animation and hide the
     * loader. A failure in either step also hides the whole result card.
     */
    private void translate() {
        mCardResult.setVisibility(View.VISIBLE);
        mContainerLoading.setVisibility(View.VISIBLE);

        // Three full turns over 2000 ms. The returned animation is kept so that either finish path
        // can cancel and reset it.
        final Animation animation = MainActivity.rotate(mLoading, 360 * 3, 2000, true);
        mContainerResult.setVisibility(View.GONE);

        // fromLanguageTag yields null for a tag it cannot map. In that case the method returns
        // before any model work starts.
        final String sourceCode = TranslateLanguage.fromLanguageTag(mLanguageFirst.languageTag);
        final String targetCode = TranslateLanguage.fromLanguageTag(mLanguageSecond.languageTag);

        if (sourceCode == null || targetCode == null) {
            return;
        }

        final Translator translator = Translation.getClient(
                new TranslatorOptions.Builder().setSourceLanguage(sourceCode)
                        .setTargetLanguage(targetCode).build());

        // Finishes without downloading when the models for both languages are already on the
        // device.
        translator.downloadModelIfNeeded().addOnSuccessListener(v ->
                translator.translate(mTextInput.getText().toString()).addOnCompleteListener(task -> {
                            // Each call builds a new client, so it is closed here once the task is
                            // done, whatever the outcome.
                            translator.close();
                            animation.cancel();
                            animation.reset();
                            mContainerLoading.setVisibility(View.GONE);
                            if (task.isSuccessful()) {
                                mContainerResult.setVisibility(View.VISIBLE);
                                mCurrentText = task.getResult();
                                mTextOutput.setText(mCurrentText);
                                // targetCode is a language tag that Locale.forLanguageTag accepts,
                                // for example "de" gives a German locale for speaking the output.
                                MainActivity.changeTTSLocale(Locale.forLanguageTag(targetCode));
                            } else {
                                mContainerResult.setVisibility(View.GONE);
                                mCardResult.setVisibility(View.GONE);
                                Log.d("MYTAG", "fail:" + task.getException().getMessage());
                            }
                        })
        ).addOnFailureListener(e -> {
            Log.d("MYTAG", "Fail:" + e.getMessage());
            translator.close();
            animation.cancel();
            animation.reset();
            mContainerLoading.setVisibility(View.GONE);
            mContainerResult.setVisibility(View.GONE);
            mCardResult.setVisibility(View.GONE);
        });
    }

    /**
     * Shows each language as its display name and flag, both in the closed spinner and in its
     * drop-down list.
     */
    private static class LanguageAdapter extends ArrayAdapter<LocaleEntry> {
        private LayoutInflater inflater;
        private Context context;

        LanguageAdapter(@NonNull Context context, @NonNull List<LocaleEntry> list) {
            super(context, R.layout.spinner_language_layout, list);
            this.context = context;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {

            // Inflates only when there is no row to recycle; a recycled row is refilled with the
            // entry at this position.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.spinner_language_layout, parent, false);
            }

            TextView tvName = convertView.findViewById(R.id.text_language_name);
            ImageView image = convertView.findViewById(R.id.image_flag);
            LocaleEntry entry = getItem(position);

            tvName.setText(entry.displayName());

            // The flag drawable is loaded from the app resources with no theme applied.
            image.setImageDrawable(ResourcesCompat.getDrawable(context.getResources(), entry.flagResId, null));

            return convertView;
        }

        @NonNull
        @Override
        public View getView(int position, View convertView, @NonNull ViewGroup parent) {

            if (convertView == null) {
                convertView = inflater.inflate(R.layout.spinner_language_layout, parent, false);
            }

            TextView tvName = convertView.findViewById(R.id.text_language_name);
            ImageView image = convertView.findViewById(R.id.image_flag);
            LocaleEntry entry = getItem(position);

            tvName.setText(entry.displayName());
            // Only the closed spinner gets this fixed dark text color; drop-down rows keep the
            // layout's own color.
            tvName.setTextColor(Color.parseColor("#212121"));

            image.setImageDrawable(ResourcesCompat.getDrawable(context.getResources(), entry.flagResId, null));

            return convertView;
        }
    }
}
