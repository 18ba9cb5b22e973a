package co.selmevia.owner.notices

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A page of owner notifications, with the cursor for the next page.
 */
@Serializable
data class NotificationList(
    val items: List<NotificationView> = emptyList(),
    @SerialName("next_cursor") val nextCursor: String? = null,
    @SerialName("has_more")    val hasMore: Boolean = false,
    @SerialName("as_of")       val asOf: String = "",
)
