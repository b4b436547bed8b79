package com.sdk.billinglibrary;

import android.app.Activity;
import android.content.Context;

/** Stand-in for the billing library: there is no store here, so the user stays unpaid. */
public final class Billing {
    /** Nothing here sets it: no purchase can complete. */
    private static boolean sPremium;

    public static void init(Context context, boolean debug, Runnable onReady) {
        onReady.run();
    }

    public static boolean isPremium() {
        return sPremium;
    }

    public static void openPurchase(Activity activity) {
    }

    public static void showPaywall(Activity activity) {
    }

    public static void schedulePaywall(Activity activity, long delay) {
    }
}
