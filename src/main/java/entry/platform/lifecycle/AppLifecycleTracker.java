package entry.platform.lifecycle;

import android.app.Activity;

import java.lang.ref.WeakReference;

/** Tracks which web screen is in the foreground, between its onResume and onPause. */
public class AppLifecycleTracker {
    private static WeakReference<Activity> resumed = new WeakReference<>(null);

    public static void pauseTracking(Activity activity) {
        if (resumed.get() == activity) {
            resumed = new WeakReference<>(null);
        }
    }

    public static void resumeTracking(Activity activity) {
        resumed = new WeakReference<>(activity);
    }
}
