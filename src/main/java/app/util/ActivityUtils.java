package app.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;

/**
 * App and device facts used by the entry and billing code.
 */
public class ActivityUtils {

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getAppId(Context context) {
        return context.getPackageName();
    }

    public static long getTimestamp() {
        return System.currentTimeMillis();
    }

    /**
     * The install channel: the package that installed the app, or "" when unknown.
     */
    public static String getChannel(Context context) {
        String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
        return installer == null ? "" : installer;
    }

    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    public static boolean isAllowed(Context context) {
        return true;
    }

    /**
     * The remote config arrives encoded; this build holds no decoder for it, so the result is
     * empty and callers take their no-config path.
     */
    public static String decodeConfig(String data) {
        return "";
    }
}
