/*
 * Typed wrapper around one SharedPreferences file per app package. putPreference picks the editor
 * method from the runtime type of the value. getPreference picks the getter from the runtime type
 * of the default, so reads and writes must use matching types.
 */
package app.ui;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsUtil {
    public static String getPrefsName(Context context) {
        // For a package a.b the file is named "a.b_prefs", the same file every method here opens.
        return context.getPackageName() + "_prefs";
    }

    public static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(getPrefsName(context), Context.MODE_PRIVATE);
    }

    public static boolean contains(Context context, String key) {
        return getPrefs(context).contains(key);
    }

    // 保存偏好设置

    public static void putPreference(Context context, String key, Object value) {
        SharedPreferences sharedPref = context.getSharedPreferences(
                getPrefsName(context), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        // A null value passes every instanceof test and reaches value.toString(), which throws
        // NullPointerException.
        if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else {
            // Other types, such as Double, are saved as their string form. For example, 1.5 is
            // stored as "1.5", and getPreference cannot read it back with a Double default because
            // it has no Double branch.
            editor.putString(key, value.toString());
        }
        // apply writes asynchronously without reporting failure, so callers cannot tell whether
        // the value reached disk.
        editor.apply();
    }

    // 读取偏好设置

    public static Object getPreference(Context context, String key, Object defaultValue) {
        SharedPreferences sharedPref = context.getSharedPreferences(getPrefsName(context), Context.MODE_PRIVATE);
        // SharedPreferences throws ClassCastException if the key holds a different type than the
        // default asks for, such as a string read with an Integer default.
        if (defaultValue instanceof String) {
            return sharedPref.getString(key, (String) defaultValue);
        } else if (defaultValue instanceof Integer) {
            return sharedPref.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Boolean) {
            return sharedPref.getBoolean(key, (Boolean) defaultValue);
        } else if (defaultValue instanceof Float) {
            return sharedPref.getFloat(key, (Float) defaultValue);
        } else if (defaultValue instanceof Long) {
            return sharedPref.getLong(key, (Long) defaultValue);
        }
        // Reached when the default is null or of a type with no branch above.
        return null;
    }

}
