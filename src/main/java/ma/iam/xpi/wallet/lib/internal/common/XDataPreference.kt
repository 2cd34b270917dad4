/*
 * Reads and writes string settings in one private preferences file, which every instance opens by
 * the same name.
 */
package ma.iam.xpi.wallet.lib.internal.common

import android.content.Context
import android.content.SharedPreferences

/**
 * Small wrapper over the app's private SharedPreferences ("phoneNumber", "fullname", "adressip",
 * "deviceToken", ...).
 */
class XDataPreference(context: Context) {

    private val preferences: SharedPreferences =
            context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)

    /**
     * The elvis operator covers the platform type's nullability, so callers always get a non-null
     * string.
     */
    fun getString(key: String, default: String): String = preferences.getString(key, default) ?: default

    fun putString(key: String, value: String) {
        // apply writes the file in the background, but the new value can be read from memory at
        // once.
        preferences.edit().putString(key, value).apply()
    }

    companion object {
        const val PREFERENCES_NAME = "XDataPreference"
    }
}
