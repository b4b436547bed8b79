package interstitial;

import android.app.Activity;

/** Stand-in for the ad SDK's interstitials: no ad to show, so the follow-up runs at once. */
public final class InterstitialHelper {
    public static void show(Activity activity, boolean force, Runnable onClosed) {
        if (onClosed != null) {
            onClosed.run();
        }
    }
}
