/*
 * Keeps user-given aliases in a private SharedPreferences file, one string entry per fingerprint.
 * all() returns only non-blank string values, and put() trims its input first.
 */
package co.selmevia.owner.houses

import android.content.Context
import android.content.SharedPreferences

/**
 * Local, device-only store for scale-house aliases, keyed by the license
 * fingerprint.
 */
class AliasStore(context: Context) {
    private val prefs = context.getSharedPreferences("owner-house-alias", Context.MODE_PRIVATE)

    /** A snapshot of every non-blank alias, keyed by fingerprint. */
    fun all(): Map<String, String> =
        prefs.all.mapNotNull { (key, value) ->
            (value as? String)?.takeIf { it.isNotBlank() }?.let { key to it }
        }.toMap()

    /** Saves (or clears, when blank) the alias for one fingerprint. */
    fun put(fingerprint: String, alias: String) {
        val trimmed = alias.trim()
        prefs.edit().apply {
            // A blank alias removes the key instead of storing an empty string. The edit is
            // written asynchronously by apply().
            if (trimmed.isEmpty()) remove(fingerprint) else putString(fingerprint, trimmed)
        }.apply()
    }
}
