package co.selmevia.owner.notices

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * 공지 한 건과 읽음 여부.
 */
@Serializable
data class NoticeView(
    val id: String = "",
    val category: String = "",
    @SerialName("category_ko") val categoryKo: String = "",
    val title: String = "",
    val body: String = "",
    val pinned: Boolean = false,
    @SerialName("published_at") val publishedAt: String = "",
    val read: Boolean = false,
) {
    /** 긴급 공지 여부. */
    val urgent: Boolean get() = NoticeCategory.of(category) == NoticeCategory.URGENT
    /** 한국어 라벨 — categoryKo 가 있으면 그것, 비어 있으면 NoticeCategory 의 라벨. */
    val labelKo: String get() = categoryKo.ifBlank { NoticeCategory.of(category).labelKo }
}
