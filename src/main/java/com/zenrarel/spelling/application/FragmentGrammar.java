/*
 * Provides a grammar-check screen. The typed text is language-identified on the device and posted
 * with that language to a LanguageTool check endpoint. Each returned match is highlighted in the
 * editor with RoundedBackgroundSpan and listed as a card showing the message and a spinner of
 * replacements. Free users get a daily quota of checks kept in the activity's preferences, and
 * when it runs out a dialog offers a purchase or ten checks for a rewarded ad. mText carries the
 * checked string from the click to parseResponse, so match offsets index into it.
 */
package com.zenrarel.spelling.application;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.LineHeightSpan;
import android.text.style.ReplacementSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.tasks.Task;
import com.google.mlkit.nl.languageid.LanguageIdentification;
import com.sdk.billinglibrary.Billing;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import ads.AdsManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentGrammar extends Fragment {

    private EditText evMainText;
    private ImageView ivLoading;
    private RequestQueue mQueue;
    private InputMethodManager mInputManager;
    /**
     * The exact string sent for checking; parseResponse builds its spans on this string, so its
     * offsets must refer to it and not to later edits.
     */
    private String mText;
    private TextView mTextChecks;
    private LinearLayout mList;
    private CardView mBtnCheck;
    /**
     * Assigned in doCheck and cancelled in each error path and after parsing, so parseResponse
     * depends on doCheck having run first.
     */
    private Animation mAnimation;
    private static final String API_URL = "https://api.languagetool.org/v2/check";

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        mInputManager = (InputMethodManager)inflater.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

        View view = inflater.inflate(R.layout.fragment_grammar, container, false);
        ivLoading = view.findViewById(R.id.ivLoading);
        mList = view.findViewById(R.id.lvList);

        evMainText= view.findViewById(R.id.evMainText);
        // Greys the check button when the text is blank or whitespace-only and turns it green
        // otherwise. mBtnCheck is assigned further down, which works because the watcher fires
        // only on later edits.
        evMainText.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.toString().trim().length() == 0) {
                    mBtnCheck.setCardBackgroundColor(Color.parseColor("#A6A6A6"));
                } else {
                    mBtnCheck.setCardBackgroundColor(Color.parseColor("#15B48E"));
                }
            }

            public void afterTextChanged(Editable s) { }
        });

        // Создаем экземпляр RequestQueue
        mQueue = Volley.newRequestQueue(inflater.getContext().getApplicationContext());

        mTextChecks = view.findViewById(R.id.tvChecksCount);
        mBtnCheck = view.findViewById(R.id.btnCheck);

        mBtnCheck.setOnClickListener(v -> {
            mText = evMainText.getText().toString();

            // Only an empty string stops here; whitespace-only text still goes on to the quota and
            // the request.
            if(mText.isEmpty())
                return;

            // remove every child except the first, from the end so indices stay valid
            int n = mList.getChildCount();
            for (int i = n - 1; i >= 0; --i)
            {
                if (i > 0) {
                    mList.removeViewAt(i);
                }
            }

            // Premium users skip the quota entirely, and the stored count is overwritten with -1.
            if(Billing.isPremium()) {
                setAvailableCheck(-1);
                doCheck();
            } else {
                // The count is decremented and saved before the request, so a failed request still
                // uses a check. For example, a stored 3 becomes 2, is shown, and then the check
                // runs.
                int checks = getAvailableChecks();

                if (checks > 0) {
                    setAvailableCheck(--checks);
                    mTextChecks.setText(getString(R.string.available_checks, checks));
                    doCheck();
                } else {
                    final Dialog dialog = new Dialog(getContext());
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setCancelable(true);
                    dialog.setContentView(R.layout.dialog_free_time_out);
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                    dialog.findViewById(R.id.btnRemoveAds).setOnClickListener(v1 -> {
                        Billing.openPurchase(getActivity());
                        dialog.dismiss();
                    });

                    // The video button is wired up only when a rewarded ad is ready; otherwise it
                    // is hidden below.
                    if(AdsManager.isRewardedAvailable()) { // offer extra checks for watching a video
                        dialog.findViewById(R.id.btnDayForVideo).setOnClickListener(v1 -> {
                            final Dialog dialog2 = new Dialog(getContext());
                            dialog2.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog2.setCancelable(true);
                            dialog2.setContentView(R.layout.dialog_ads_on_request);
                            dialog2.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                            dialog2.findViewById(R.id.btnCancel).setOnClickListener(v2 -> dialog2.dismiss());

                            dialog2.findViewById(R.id.btnShow).setOnClickListener(v2 -> {
                                // The reward callback sets the count to 10 no matter what it was
                                // before. last_time is left untouched, so the next daily reset
                                // still replaces it with 3.
                                AdsManager.showRewarded(getActivity(), true, () -> {
                                    setAvailableCheck(10);
                                    mTextChecks.setText(getString(R.string.available_checks, 10));
                                });
                                dialog2.dismiss();
                            });

                            dialog.dismiss();
                            dialog2.show();
                        });
                    } else {
                        dialog.findViewById(R.id.btnDayForVideo).setVisibility(View.GONE);
                    }

                    dialog.show();
                }
            }
        });

        // The initial label shows either unlimited checks or the current quota, and the quota read
        // may itself trigger the daily reset.
        if(Billing.isPremium()) {
            mTextChecks.setText(getString(R.string.unlimited_checks));
        } else {
            mTextChecks.setText(getString(R.string.available_checks, getAvailableChecks()));
        }

        return view;
    }

    /**
     * The queue is made anew with each view, so it is stopped with the view.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mQueue.stop();
    }

    /**
     * Hides the keyboard and shows the spinner, then identifies the language before any network
     * call. Both the identification result and the server response arrive asynchronously.
     */
    private void doCheck() {
        evMainText.clearFocus();
        mBtnCheck.requestFocusFromTouch();
        // Uses the window token of whichever view now holds focus, or null when no view holds
        // focus.
        mInputManager.hideSoftInputFromWindow((null == getActivity().getCurrentFocus()) ? null : getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        mText = evMainText.getText().toString();

        if(mText.isEmpty())
            return;

        ivLoading.setVisibility(View.VISIBLE);
        evMainText.setVisibility(View.GONE);
        mAnimation = MainActivity.rotate(ivLoading, 1080, 2000, true);
        Task<String> identifyTask = LanguageIdentification.getClient().identifyLanguage(mText);

        identifyTask.addOnSuccessListener(langcode -> {
            MainActivity.changeTTSLocale(Locale.forLanguageTag(langcode));

            // The grammar.api.url setting points the check at another LanguageTool server.
            StringRequest stringRequest = new StringRequest(Request.Method.POST,
                    System.getProperty("grammar.api.url", API_URL),
                    FragmentGrammar.this::parseResponse, error -> {
                Log.d("MYTAG", "Request error: " + error.toString());
                ivLoading.setVisibility(View.GONE);
                evMainText.setVisibility(View.VISIBLE);
                mAnimation.cancel();
                mAnimation.reset();
            })
            {
                @Override
                protected Response<String> parseNetworkResponse(NetworkResponse response)
                {
                    // Decodes the body as UTF-8 regardless of the charset in the response headers.
                    String string = new String(response.data, StandardCharsets.UTF_8);

                    return Response.success(string, HttpHeaderParser.parseCacheHeaders(response));
                }

                @Override
                public String getBodyContentType()
                {
                    // Together with getParams, this makes Volley send text and language as
                    // form-encoded body fields.
                    return "application/x-www-form-urlencoded;";
                }

                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    Log.d("MYTAG", "Text: " + mText);
                    Log.d("MYTAG", "Lang: " + langcode);
                    params.put("text", mText);
                    params.put("language", langcode);
                    return params;
                }
            };

            // Volley delivers the response to parseResponse on the main thread, where it updates
            // views.
            mQueue.add(stringRequest);
        }).addOnFailureListener(e -> {
            ivLoading.setVisibility(View.GONE);
            evMainText.setVisibility(View.VISIBLE);
            mAnimation.cancel();
            mAnimation.reset();
        });
    }

    /**
     * Rebuilds the editor's text with one highlight per match and adds one card per match. Each
     * card's close and replace actions find their span in the editor's current text by object, not
     * by the original offset.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void parseResponse(String response) {

        // Spans are built on a fresh copy of mText and put into the editor all at once at the end.
        SpannableString spannableText = new SpannableString(mText);

        try
        {
            JSONObject jsonObject = new JSONObject(response);
            JSONArray jsonArray = jsonObject.optJSONArray("matches");

            if (null == jsonArray) {
                return;
            }

            for (int i = 0; i < jsonArray.length(); ++i)
            {
                JSONObject obj = jsonArray.optJSONObject(i);
                // A missing offset or length reads as 0. For example, offset 4 and length 3 cover
                // characters 4 to 6.
                int offset = obj.optInt("offset");
                int length = obj.optInt("length");
                String message = obj.optString("message");
                JSONArray arrChoices = obj.optJSONArray("replacements");

                Log.d("MYTAG", "Match: " + obj.toString());

                RoundedBackgroundSpan bgSpan = new RoundedBackgroundSpan(Color.parseColor("#AF5454"), Color.WHITE);
                // EXCLUSIVE_EXCLUSIVE keeps typing at either edge from stretching the highlight.
                spannableText.setSpan(bgSpan, offset, offset + length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                // Inflated without attaching, so the card joins the list only after its listeners
                // are set.
                View itemView = getLayoutInflater().inflate(R.layout.list_item, mList, false);

                TextView tvMis = itemView.findViewById(R.id.tvMistake);
                TextView tvHint = itemView.findViewById(R.id.tvHint);

                // Removes the card and its highlight, leaving the text itself unchanged.
                itemView.findViewById(R.id.btnClose).setOnClickListener(v -> {
                    mList.removeView(itemView);
                    Spannable s = evMainText.getText();
                    s.removeSpan(bgSpan);
                });

                CustomSpinner lvChoices = itemView.findViewById(R.id.lvChoices);
                // Marks that the user touched this spinner; returning false lets the dropdown open
                // as usual.
                lvChoices.setOnTouchListener((v, event) -> {
                    lvChoices.spinnerTouched = true;
                    return false;
                });

                final List<String> finalArrChoices = getListOfChoices(arrChoices);
                ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), R.layout.dropdown_item, R.id.item_text, finalArrChoices );
                lvChoices.setAdapter(adapter);
                lvChoices.setOnItemSelectedEvenIfUnchangedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // Selections not preceded by a touch on this spinner are ignored.
                        if (lvChoices.spinnerTouched) {
                            try {
                                Editable s = evMainText.getText();
                                // Positions come from the live span, so earlier replacements that
                                // changed the text's length do not shift this one. If the span is
                                // already gone, start is -1, replace throws
                                // IndexOutOfBoundsException, and the card is still removed.
                                int start = s.getSpanStart(bgSpan);
                                int end = s.getSpanEnd(bgSpan);
                                s.replace(start, end, finalArrChoices.get(position));
                                s.removeSpan(bgSpan);
                            } catch (IndexOutOfBoundsException ignore) {
                            }
                            mList.removeView(itemView);
                            lvChoices.spinnerTouched = false;
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) { /* no_op */ }
                });

                // The card shows the flagged run taken from the original string by offset and
                // length.
                final CharSequence sequence = spannableText.subSequence(offset, offset + length);
                tvMis.setText(sequence);
                tvHint.setText(message);

                mList.addView(itemView);
            }

            evMainText.setText(spannableText, TextView.BufferType.SPANNABLE);
            evMainText.setMovementMethod(LinkMovementMethod.getInstance());
            evMainText.setHighlightColor(Color.TRANSPARENT);
            evMainText.clearFocus();
        } catch(JSONException  ex) { /* no_op */ }

        // Stops the loading state after parsing, including after a JSONException.
        mAnimation.cancel();
        mAnimation.reset();
        ivLoading.setVisibility(View.GONE);
        evMainText.setVisibility(View.VISIBLE);
    }

    /**
     * Draws its text run as a rounded, filled rectangle with the text on top. Since it is a
     * ReplacementSpan, the run's width comes from getSize rather than from the text alone.
     */
    public static class RoundedBackgroundSpan extends ReplacementSpan implements LineHeightSpan {
        private final int backgroundColor;
        private final int textColor;
        private static final int hMargin = 20;
        private static final int hMarPad = 40;

        public RoundedBackgroundSpan(int backgroundColor, int textColor) {
            super();
            this.backgroundColor = backgroundColor;
            this.textColor = textColor;
        }

        @Override
        public int getSize(Paint paint, CharSequence text,
                                             int start, int end,
                                             Paint.FontMetricsInt fm) {
            // Reserves the text width plus 20 pixels on each side; for text 60 pixels wide, that
            // is 100.
            return (int) (hMargin + paint.measureText(text, start, end) + hMargin);
        }

        @Override
        public void draw(Canvas canvas, CharSequence text,
                              int start, int end,
                              float x, int top, int y, int bottom, Paint paint) {
            // hMarPad is twice hMargin, so the drawn rectangle matches the width reserved in
            // getSize.
            float width = hMarPad + paint.measureText(text, start, end);
            // The rectangle fills the full line height from top to bottom, with corners of radius
            // 15.
            RectF oval = new RectF(x, top, x + width, bottom);
            paint.setColor(backgroundColor);
            canvas.drawRoundRect(oval, 15, 15, paint);
            paint.setColor(textColor);
            // The text is shifted right by hMargin and drawn on the line's baseline y.
            canvas.drawText(text, start,end, x + hMargin, y, paint);
        }

        /**
         * Leaves the line metrics as they are, so the span does not change line height.
         */
        @Override
        public void chooseHeight(CharSequence text, int start,
                                      int end, int spanstartv, int lineHeight, Paint.FontMetricsInt fm) {
        }
    }

    /**
     * Collects the non-empty value strings and skips entries that are not objects. For example,
     * [{"value":"the"},{}] gives ["the"], and a null or empty array gives an empty list.
     */
    private List<String> getListOfChoices(JSONArray array) {
        List<String> ret = new ArrayList<>();

        if (null == array || 0 == array.length()) {
            return ret;
        }

        for (int i = 0; i < array.length(); i++) {
            JSONObject obj = array.optJSONObject(i);
            if (null == obj)
                continue;

            String s = obj.optString("value");
            if (s.isEmpty())
                continue;

            ret.add(s);
        }

        return ret;
    }

    /**
     * Returns the stored count, first resetting it to 3 and stamping the current time when more
     * than a day has passed since the last reset.
     */
    private int getAvailableChecks() {
        SharedPreferences sPref = getActivity().getPreferences(Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sPref.edit();
        // With no stored time the default is 0, so the first call always sees a large gap and
        // resets the count.
        long lastTime = sPref.getLong("last_time", 0);
        long currentTime = System.currentTimeMillis();
        long timeDifference = currentTime - lastTime;
        // 86,400,000 fits in an int; the comparison below is strict, so exactly one day is not
        // enough for a reset.
        int MILLIS_IN_DAY = 24 * 60 * 60 * 1000;

        if (timeDifference > MILLIS_IN_DAY) {
            editor.putLong("last_time", System.currentTimeMillis());
            editor.putInt("checks", 3);
            // commit writes synchronously, so the reset count is stored before it is returned.
            editor.commit();
            return 3;
        }

        return sPref.getInt("checks", 3);
    }

    /**
     * Overwrites only the count and leaves last_time, so the daily reset schedule is unaffected.
     */
    private void setAvailableCheck(int n) {
        SharedPreferences sPref = getActivity().getPreferences(Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sPref.edit();
        editor.putInt("checks", n);
        editor.commit();
    }
}
