package co.selmevia.owner.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * 계근 증빙 한 건 — 1차/2차 무게 + 순중량 + 공제 + 방향 + 계근 시각이 한 통에.
 */
@Serializable
data class Proof(
    val id: String,
    @SerialName("seq_no") val seq: Int,
    @SerialName("vehicle_no") val vehicle: String,
    @SerialName("first_weight") val first: String,
    @SerialName("second_weight") val second: String,
    @SerialName("net_weight") val net: String,
    val deduction: String,           // 공제는 항상 명시
    @SerialName("direction_label_ko") val direction: String,
    @SerialName("first_weighed_at") val firstAt: String,
    @SerialName("second_weighed_at") val secondAt: String,
    @SerialName("first_image_count") val firstImages: Int = 0,
    @SerialName("second_image_count") val secondImages: Int = 0,
    @SerialName("image_missing") val imageMissing: Boolean = false,
    @SerialName("scale_house_name") val scaleHouse: String = "미정 계근대",
    @SerialName("scale_house_code") val scaleCode: String = "",
    @SerialName("ticket_token") val ticketToken: String? = null,
    @SerialName("ticket_url") val ticketUrl: String? = null,
    @SerialName("certificate_url") val certificateUrl: String? = null,
    @SerialName("plate_check_ko") val plateCheckKo: String? = null,
    @SerialName("scale_fingerprint") val scaleFingerprint: String? = null,
    @SerialName("created_at") val createdAt: String? = null,
) {
    /** 공유용 URL — 증빙 인증서 우선, 계근권 fallback. */
    val shareUrl: String?
        get() = certificateUrl?.takeIf { it.isNotBlank() }
            ?: ticketUrl?.takeIf { it.isNotBlank() }
}
