package com.zenrarel.spelling.application;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.view.View;

import com.sdk.billinglibrary.Billing;

import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** What the tests share: the app's start, waiting for its background work, and a paid user. */
final class Screens {

    static MainActivity launch() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Opens a page through its drawer entry, as a user would, and gives the page's view. */
    static View openPage(MainActivity activity, int drawerEntry, int page) {
        activity.findViewById(drawerEntry).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return activity.getSupportFragmentManager().findFragmentByTag("f" + page).requireView();
    }

    static String clipboard(Context context) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        return clipboard.getPrimaryClip().getItemAt(0).getText().toString();
    }

    /** Runs the main looper until the condition holds, as work from other threads arrives. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** The billing stand-in answers unpaid; only tests make a paid user, through its field. */
    static void setPaid(boolean paid) throws ReflectiveOperationException {
        java.lang.reflect.Field premium = Billing.class.getDeclaredField("sPremium");
        premium.setAccessible(true);
        premium.setBoolean(null, paid);
    }
}
