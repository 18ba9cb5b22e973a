/*
 * Reply to starting a phone verification: the id to poll, the code to text and where to text it.
 */
package co.selmevia.owner.reset

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** 문자 인증 시작 응답. */
@Serializable
data class PhoneVerifyBegin(
    @SerialName("verification_id") val verificationId: String,
    val code: String,
    @SerialName("send_to") val sendTo: String? = null,
    @SerialName("sms_uri") val smsUri: String? = null,
    @SerialName("headline_ko") val headlineKo: String = "",
    @SerialName("guide_ko") val guideKo: String = "",
    @SerialName("poll_interval_s") val pollIntervalS: Int = 3,
    @SerialName("max_checks") val maxChecks: Int? = null,
)
