package co.selmevia.owner.reset

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * 인증 확인 응답.
 */
@Serializable
data class PhoneVerifyCheck(
    val status: String,
    @SerialName("reason_ko") val reasonKo: String = "",
    @SerialName("verification_token") val verificationToken: String? = null,
    @SerialName("checks_left") val checksLeft: Int? = null,
    @SerialName("retry_after_s") val retryAfterS: Int = 0,
)
