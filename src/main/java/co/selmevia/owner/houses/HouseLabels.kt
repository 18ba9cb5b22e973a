/*
 * Builds the display strings for scale houses: a title, a " · "-joined subtitle of status facts,
 * and the set of fingerprints whose resolved names collide. Aliases are trimmed, and blank ones
 * fall back to displayName. duplicatedFingerprints resolves names the same way titleOf does, so
 * its result can supply titleOf's duplicated flag.
 */
package co.selmevia.owner.houses

internal object HouseLabels {
    fun titleOf(
        house: ScaleHouse,
        alias: String?,
        duplicated: Boolean,
    ): String {
        val base = alias?.trim()?.takeIf { it.isNotEmpty() } ?: house.displayName
        // For example, two houses both aliased "Yard" with shortCodes A1 and B2 become "Yard · A1"
        // and "Yard · B2".
        return if (duplicated && house.shortCode.isNotBlank()) {
            "$base · ${house.shortCode}"
        } else {
            base
        }
    }

    fun subtitleOf(
        house: ScaleHouse,
        alias: String?,
    ): String {
        val parts = mutableListOf<String>()
        // An alias equal to displayName after trimming adds no site-name part.
        if (!alias.isNullOrBlank() && alias.trim() != house.displayName) {
            parts += "현장 이름 ${house.displayName}"
        }
        if (house.shortCode.isNotBlank()) parts += "지문 ${house.shortCode}"
        if (!house.registered) parts += "자료 준비 중"
        house.expiresOn?.takeIf { it.isNotBlank() }?.let { parts += "만료 $it" }
        return parts.joinToString(" · ")
    }

    fun duplicatedFingerprints(
        houses: List<ScaleHouse>,
        aliases: Map<String, String>,
    ): Set<String> {
        fun displayOf(house: ScaleHouse) =
            aliases[house.fingerprint]?.trim()?.takeIf { it.isNotEmpty() } ?: house.displayName
        val counts = houses.groupingBy { displayOf(it) }.eachCount()
        // Every house in a group of two or more sharing a resolved name is included, not just the
        // later ones.
        return houses.filter { (counts[displayOf(it)] ?: 0) > 1 }
            .map { it.fingerprint }
            .toSet()
    }
}
