/*
 * Reply to a phone password reset; ok defaults to true when the JSON omits it.
 */
package co.selmevia.owner.reset

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class PhoneResetReply(
    val ok: Boolean = true,

    @SerialName("login_id")
    val loginId: String = "",
)
