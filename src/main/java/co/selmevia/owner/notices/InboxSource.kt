/*
 * Declares suspending inbox operations for unread counts, cursor-paged notification and notice
 * lists, single-item read marks and a bulk read, each result wrapped in Inbox.
 */
package co.selmevia.owner.notices

/** 알림센터의 IO 를 추상화한다. */
interface InboxSource {
    suspend fun summary(): Inbox<InboxSummary>
    suspend fun notifications(cursor: String? = null, limit: Int = DEFAULT_LIMIT): Inbox<NotificationList>
    suspend fun notices(cursor: String? = null, limit: Int = DEFAULT_LIMIT): Inbox<NoticeList>
    suspend fun markNotificationRead(id: String): Inbox<Unit>
    suspend fun markNoticeRead(id: String): Inbox<Unit>
    suspend fun readAll(box: InboxBox, until: String? = null): Inbox<Int>
    /**
     * Page size used when callers omit limit.
     */
    companion object { const val DEFAULT_LIMIT = 50 }
}
