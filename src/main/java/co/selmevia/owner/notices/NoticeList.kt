/*
 * Describes one serializable page of notices; keys missing from the input take defaults, so
 * nextCursor stays null and hasMore false.
 */
package co.selmevia.owner.notices

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class NoticeList(
    val items: List<NoticeView> = emptyList(),
    @SerialName("next_cursor") val nextCursor: String? = null,
    @SerialName("has_more") val hasMore: Boolean = false,
    @SerialName("as_of") val asOf: String = "",
)
