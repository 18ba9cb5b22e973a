/*
 * Lists the owner theme choices with their stored string and Korean label; isDark resolves a
 * choice against the system setting.
 */
package co.selmevia.owner.settings

/** 점주 화면의 테마 설정. [wire]는 저장되는 값이다. */
enum class OwnerThemeMode(val wire: String, val labelKo: String) {
    SYSTEM("system", "시스템"),
    LIGHT("light", "밝게"),
    DARK("dark", "어둡게"),
    ;

    /** SYSTEM이면 [systemDark]를 그대로 따른다. */
    fun isDark(systemDark: Boolean): Boolean = when (this) {
        SYSTEM -> systemDark
        LIGHT -> false
        DARK -> true
    }

    companion object {
        /**
         * Null or unrecognized wire values fall back to SYSTEM.
         */
        fun of(wire: String?): OwnerThemeMode = entries.firstOrNull { it.wire == wire } ?: SYSTEM
    }
}
