package co.selmevia.owner.notices

/**
 * 공지사항 카테고리. [of] 는 알 수 없는 값을 일반 공지로 대체한다.
 */
enum class NoticeCategory(val wire: String, val labelKo: String) {
    GENERAL("general", "안내"),
    MAINTENANCE("maintenance", "점검"),
    UPDATE("update", "업데이트"),
    URGENT("urgent", "긴급");

    companion object {
        fun of(wire: String): NoticeCategory =
            entries.firstOrNull { it.wire == wire } ?: GENERAL
    }
}
