package app.core.util;

import android.os.Build;

/** The device's model and Android version (AppEnter's config check). */
public class DeviceUtils {

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }
}
