package ads;

import android.app.Activity;
import android.view.ViewGroup;

/** Stand-in for the ad SDK's helper: there is no ad network here, so there is nothing to show. */
public final class AdsHelper {
    public static void loadAds(Activity activity) {
    }

    public static void refreshAds(Activity activity) {
    }

    public static void showBanner(Activity activity, ViewGroup container) {
    }
}
