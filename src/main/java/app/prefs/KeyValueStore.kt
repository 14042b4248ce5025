package app.prefs

/**
 * Key/value settings of the story screens; objects are kept as JSON.
 */
interface KeyValueStore {
    fun getString(key: String, default: String): String?
    fun putString(key: String, value: String)
    fun putObject(key: String, value: Any?)
    fun <T> getObject(key: String, type: Class<T>, default: T?): T?
    fun remove(key: String)
}
