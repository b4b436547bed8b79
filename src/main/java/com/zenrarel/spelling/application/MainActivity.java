/*
 * Main screen: four tool pages in a ViewPager2 with tabs, a navigation drawer and a toolbar title,
 * plus static text-to-speech, clipboard and rotation helpers that other classes call. onCreate
 * binds the views, then stores the clipboard service and a new TextToSpeech in static fields, then
 * wires the pager and the drawer. The static helpers depend on those fields, so they work only
 * after onCreate has run. Interstitials appear on page switches, on back and on a drawer item.
 * Banners and the paywall are shown only while Billing.isPremium() is false.
 */
package com.zenrarel.spelling.application;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.sdk.billinglibrary.Billing;
import com.sdk.onboardlibrary.Onboarding;

import java.util.Locale;

import ads.AdsHelper;

import interstitial.InterstitialHelper;

import launch.LaunchHelper;

public class MainActivity extends AppCompatActivity {
    private static ClipboardManager mClipboard;
    private static TextToSpeech mTTS;
    /**
     * Counts page selections so that every third one shows an interstitial.
     */
    private int mTabsSwitched = 0;
    private DrawerLayout mDrawer;
    private TabLayout mTabLayout;
    private TextView mToolbarText;
    private ViewPager2 mViewPager;

    static class TabPagerAdapter extends FragmentStateAdapter {
        TabPagerAdapter(@NonNull FragmentActivity fa) {
            super(fa);
        }

        @NonNull
        @Override
        public Fragment createFragment(int i) {
            // Index 0 and any index outside 1 to 3 fall through to the pronunciation page.
            switch (i) {
                case 1:
                    return new FragmentGrammar();
                case 2:
                    return new FragmentTranslator();
                case 3:
                    return new FragmentRecognizer();
                default:
                    return new FragmentPronunciation();
            }
        }

        @Override
        public int getItemCount() {
            // Must match the tab cases 0 to 3 in setupViewPager and the toolbar titles in
            // onPageSelected.
            return 4;
        }
    }

    /**
     * Stops any speech in progress before the language changes. Does nothing if onCreate has not
     * created the engine.
     */
    public static void changeTTSLocale(Locale locale) {
        if (mTTS != null) {
            mTTS.stop();
            mTTS.setLanguage(locale);
        }
    }

    /**
     * With repeatForever the view spins without end about its own centre (0.5 pivots relative to
     * itself).
     */
    public static Animation rotate(View v, int degrees, int durationMillis, boolean repeatForever) {
        if (repeatForever) {
            // Rotates from 0 to degrees, then restarts at 0 on each repeat. Fill before and after
            // keep the transform applied outside the running time.
            RotateAnimation rotateAnimation = new RotateAnimation(0.0f, degrees,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            rotateAnimation.setDuration(durationMillis);
            rotateAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
            rotateAnimation.setRepeatCount(Animation.INFINITE);
            rotateAnimation.setFillAfter(true);
            rotateAnimation.setFillBefore(true);
            v.startAnimation(rotateAnimation);
            return rotateAnimation;
        }
        // The view's rotation property grows by degrees each call, so two calls of 90 leave it at
        // 180. The property animator starts on its own without an explicit start.
        v.animate().rotationBy(degrees).setInterpolator(new AccelerateDecelerateInterpolator())
                .setDuration(durationMillis);
        return v.getAnimation();
    }

    /**
     * mClipboard is assigned in onCreate, so calling this earlier throws a NullPointerException.
     */
    public static void setClipboard(String text) {
        ClipData clip = ClipData.newPlainText("Copied Text", text);
        mClipboard.setPrimaryClip(clip);
    }

    /**
     * Each drawer item jumps to its pager index: grammar 1, translator 2, pronunciation 0,
     * recognizer 3. The spell-check item only shows an interstitial and neither closes the drawer
     * nor changes page.
     */
    private void setupDrawer() {
        mDrawer = findViewById(R.id.drawer_layout);
        findViewById(R.id.navigation_drawer_menu).setOnClickListener(v -> {
            if (mDrawer.isOpen()) mDrawer.close();
            else mDrawer.open();
        });
        findViewById(R.id.navigation_drawer_close).setOnClickListener(v -> mDrawer.close());
        findViewById(R.id.navigation_drawer_spell_check).setOnClickListener(v -> InterstitialHelper.show(this, false, null));
        findViewById(R.id.navigation_drawer_grammar_check).setOnClickListener(v -> {
            mDrawer.close();
            mViewPager.setCurrentItem(1, true);
        });
        findViewById(R.id.navigation_drawer_translator).setOnClickListener(v -> {
            mDrawer.close();
            mViewPager.setCurrentItem(2, true);
        });
        findViewById(R.id.navigation_drawer_pronunciation_check).setOnClickListener(v -> {
            mDrawer.close();
            mViewPager.setCurrentItem(0, true);
        });
        findViewById(R.id.navigation_drawer_speech_recognizer).setOnClickListener(v -> {
            mDrawer.close();
            mViewPager.setCurrentItem(3, true);
        });
    }

    private void setupViewPager() {
        final TabPagerAdapter adapter = new TabPagerAdapter(this);
        mViewPager.setAdapter(adapter);
        // Swiping is off, so pages change only through tabs or drawer items.
        mViewPager.setUserInputEnabled(false);
        // attach() creates one tab per adapter item, so the margin loop below finds the four tabs
        // only because it runs after this call.
        new TabLayoutMediator(mTabLayout, mViewPager, (tab, i) -> {
            switch (i) {
                case 0:
                    tab.setIcon(R.drawable.ic_tab_info);
                    tab.setText(R.string.tab_spell);
                    return;
                case 1:
                    tab.setIcon(R.drawable.ic_tab_grammar);
                    tab.setText(R.string.tab_grammar);
                    return;
                case 2:
                    tab.setIcon(R.drawable.ic_tab_languages);
                    tab.setText(R.string.tab_translator);
                    return;
                case 3:
                    tab.setIcon(R.drawable.ic_tab_voice);
                    tab.setText(R.string.tab_pronunciation);
            }
        }).attach();
        mViewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int i) {
                mTabsSwitched++;
                // With the counter at 3, 6, 9 and so on, an interstitial is shown, e.g. the third
                // selection gives 3 % 3 == 0.
                if (mTabsSwitched % 3 == 0) InterstitialHelper.show(MainActivity.this, true, null);
                switch (i) {
                    case 0:
                        mToolbarText.setText(R.string.toolbar_title_main);
                        break;
                    case 1:
                        mToolbarText.setText(R.string.toolbar_title_grammar);
                        break;
                    case 2:
                        mToolbarText.setText(R.string.toolbar_title_translator);
                        break;
                    case 3:
                        mToolbarText.setText(R.string.toolbar_title_recognizer);
                        break;
                }
                // For non-premium users, ads are loaded and refreshed again on every page change.
                if (!Billing.isPremium()) {
                    AdsHelper.loadAds(MainActivity.this);
                    AdsHelper.refreshAds(MainActivity.this);
                }
            }
        });
        // Remove the bottom margin of the first child in each tab's view
        for (int i = 0; i < mTabLayout.getTabCount(); i++) {
            View tabChild = mTabLayout.getTabAt(i).view.getChildAt(0);
            // The cast assumes the tab's first child uses LinearLayout params and throws
            // ClassCastException otherwise.
            LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) tabChild.getLayoutParams();
            p.bottomMargin = 0;
            tabChild.setLayoutParams(p);
        }
    }

    public static void speakTTS(String text, Runnable onStart, Runnable onDone) {
        // Returns silently for null text or before onCreate has made the engine, so neither
        // callback runs.
        if (text == null || mTTS == null) {
            return;
        }
        // Each call replaces the listener, so only the latest caller's callbacks fire. onError is
        // empty, so onDone is not run when speech fails.
        mTTS.setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override
            public void onDone(String utteranceId) {
                if (onDone != null) {
                    onDone.run();
                }
            }

            @Override
            public void onError(String utteranceId) {
            }

            @Override
            public void onStart(String utteranceId) {
                if (onStart != null) {
                    onStart.run();
                }
            }
        });
        // QUEUE_FLUSH drops any speech already queued. Every utterance uses the same id "1".
        mTTS.speak(text, TextToSpeech.QUEUE_FLUSH, null, "1");
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first. Otherwise the exit is given to the interstitial helper
        // as its callback.
        if (mDrawer.isDrawerOpen(GravityCompat.START)) {
            mDrawer.closeDrawer(GravityCompat.START);
        } else {
            InterstitialHelper.show(this, true, super::onBackPressed);
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_main);
        mViewPager = findViewById(R.id.pager);
        mTabLayout = findViewById(R.id.tabs_layout);
        mToolbarText = findViewById(R.id.toolbar_text);
        mClipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        // The init listener ignores its status, so speakTTS does not know whether the engine
        // finished starting.
        mTTS = new TextToSpeech(this, (i) -> {
        });
        // The pager setup and the drawer clicks use mViewPager, mTabLayout and mToolbarText, so
        // those must be assigned above first.
        setupViewPager();
        setupDrawer();
        findViewById(R.id.toolbar_menu).setOnClickListener(v -> startActivity(new Intent(this, ActivitySettings.class)));
        // After onboarding, non-premium users get the launch helper, then the paywall at once,
        // then a paywall scheduled with 30L.
        Onboarding.show(this, () -> {
            if (!Billing.isPremium()) {
                LaunchHelper.onLaunch(this);
                Billing.showPaywall(this);
                Billing.schedulePaywall(this, 30L);
            }
        });
    }

    @Override
    protected void onDestroy() {
        if (mTTS != null) {
            // Stopping before shutdown ends any speech in progress before the engine is released.
            mTTS.stop();
            mTTS.shutdown();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The toolbar home button opens the drawer from the start edge.
        if (menuItem.getItemId() == android.R.id.home) {
            mDrawer.openDrawer(GravityCompat.START);
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onResume() {
        super.onResume();
        // On every resume, non-premium users get ads reloaded and a banner placed in the
        // main_reklama container.
        if (!Billing.isPremium()) {
            AdsHelper.loadAds(this);
            AdsHelper.refreshAds(this);
            AdsHelper.showBanner(this, (ViewGroup) findViewById(R.id.main_reklama));
        }
    }
}
