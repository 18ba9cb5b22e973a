package co.selmevia.owner.notices

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** 읽지 않은 공지/알림 집계. */
@Serializable
data class InboxSummary(
    @SerialName("unread_notices") val unreadNotices: Int = 0,
    @SerialName("unread_notifications") val unreadNotifications: Int = 0,
    @SerialName("total_unread") val totalUnread: Int = 0,
)
