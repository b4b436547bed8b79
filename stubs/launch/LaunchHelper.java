package launch;

import android.app.Activity;

/** Stand-in for the ad SDK's launch step (its app-open ad): nothing to show here. */
public final class LaunchHelper {
    public static void onLaunch(Activity activity) {
    }
}
