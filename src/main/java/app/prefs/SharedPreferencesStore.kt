package app.prefs

import android.content.Context
import android.content.SharedPreferences
import app.ui.PrefsUtil
import com.google.gson.Gson

/**
 * KeyValueStore in the app's one preferences file (PrefsUtil.getPrefsName); objects go through Gson.
 */
class SharedPreferencesStore(context: Context) : KeyValueStore {

    private val prefs: SharedPreferences = PrefsUtil.getPrefs(context)
    private val gson = Gson()

    override fun getString(key: String, default: String): String? = prefs.getString(key, default)

    override fun putString(key: String, value: String) {
        prefs.edit().putString(key, value).apply()
    }

    override fun putObject(key: String, value: Any?) {
        prefs.edit().putString(key, gson.toJson(value)).apply()
    }

    override fun <T> getObject(key: String, type: Class<T>, default: T?): T? {
        val json = prefs.getString(key, null) ?: return default
        return gson.fromJson(json, type) ?: default
    }

    override fun remove(key: String) {
        prefs.edit().remove(key).apply()
    }
}
