package com.sdk.onboardlibrary;

import android.app.Activity;

/** Stand-in for the onboarding library: it has no pages here and goes straight on. */
public final class Onboarding {
    public static void show(Activity activity, Runnable onDone) {
        onDone.run();
    }
}
