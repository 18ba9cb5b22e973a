/*
 * Request body for a phone password reset, with multiword properties mapped to snake_case JSON
 * keys by SerialName.
 */
package co.selmevia.owner.reset

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class PhoneResetRequest(
    @SerialName("tenant_code")
    val tenantCode: String?,

    @SerialName("login_id")
    val loginId: String,

    val phone: String,

    @SerialName("verification_token")
    val verificationToken: String,

    @SerialName("new_password")
    val newPassword: String,
)
