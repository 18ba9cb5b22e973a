package co.selmevia.owner.notices

/**
 * 직전 주기에서 본 알림 id 집합과 기준선 수립 여부.
 */
data class InboxWatch(
    val seen: Set<String> = emptySet(),
    val primed: Boolean = false,
)
