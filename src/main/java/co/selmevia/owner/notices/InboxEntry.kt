/*
 * Builds one unified inbox entry from either a notice view or a notification view; each factory
 * fixes the box and a source-prefixed key, carrying title and read flag across unchanged.
 */
package co.selmevia.owner.notices

/**
 * 소식다발 통합 항목(key 는 박스별 네임스페이스 — 양쪽 id 가 서로 충돌하지 않도록
 * "notice:"/"notification:" 접두사를 붙인다). 두 쪽 모두 생성 시점의 read 스냅샷을 싣는다.
 */
data class InboxEntry(
    val key: String,
    val box: InboxBox,
    val title: String,
    val read: Boolean,
) {
    companion object {
        fun of(notice: NoticeView) =
            InboxEntry("notice:${notice.id}", InboxBox.NOTICES, notice.title, notice.read)
        fun of(notification: NotificationView) = InboxEntry(
            "notification:${notification.id}",
            InboxBox.NOTIFICATIONS,
            notification.title,
            notification.read,
        )
    }
}
