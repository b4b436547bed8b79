package ads;

import android.app.Activity;
import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the ad SDK's manager (no ad network is rebuilt here): it registers the ad ids,
 * "loads" a rewarded ad on preload and hands it out once.
 */
public final class AdsManager {
    private static final Map<String, String> sIds = new HashMap<>();
    private static boolean sRewardedLoaded;

    public static boolean isAvailable(Context context) {
        return true;
    }

    public static void setBannerId(String network, String id) {
        sIds.put(network + " banner", id);
    }

    public static void setInterstitialId(String network, String id) {
        sIds.put(network + " interstitial", id);
    }

    public static void setNativeId(String network, String id) {
        sIds.put(network + " native", id);
    }

    public static void setAppOpenId(String network, String id) {
        sIds.put(network + " app open", id);
    }

    public static void setRewardedId(String network, String id) {
        sIds.put(network + " rewarded", id);
    }

    public static void initNetwork(Context context, String network, Runnable onReady) {
        onReady.run();
    }

    /** No interstitial is ever shown here, so there is nothing to load. */
    public static void preloadInterstitial(Context context) {
    }

    public static void preloadRewarded(Context context) {
        sRewardedLoaded = sIds.containsKey("ADMOB rewarded");
    }

    public static boolean isRewardedAvailable() {
        return sRewardedLoaded;
    }

    /** Uses up the preloaded video, which "plays" at once, and grants its reward. */
    public static void showRewarded(Activity activity, boolean fullScreen, Runnable onReward) {
        if (sRewardedLoaded) {
            sRewardedLoaded = false;
            onReward.run();
        }
    }
}
