/*
 * Stores the owner's theme choice in a private preferences file. It reads the value back through
 * OwnerThemeMode.of, so a missing or unknown stored string becomes SYSTEM.
 */
package co.selmevia.owner.settings

import android.content.Context
import android.content.SharedPreferences

/** 점주 앱 설정을 SharedPreferences에 저장한다. */
class OwnerPrefs(context: Context) {

    private val prefs = context.applicationContext
        .getSharedPreferences(FILE, Context.MODE_PRIVATE)

    var themeMode: OwnerThemeMode
        get() = OwnerThemeMode.of(prefs.getString(KEY_THEME, null))
        set(value) {
            prefs.edit().putString(KEY_THEME, value.wire).apply()
        }

    companion object {
        const val FILE = "tsc-owner-prefs"
        const val KEY_THEME = "theme_mode"
    }
}
