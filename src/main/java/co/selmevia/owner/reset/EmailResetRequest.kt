/*
 * Serializable reset request carrying a login id and a nullable tenant code under snake_case wire
 * names.
 */
package co.selmevia.owner.reset

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class EmailResetRequest(
    @SerialName("tenant_code") val tenantCode: String?,
    @SerialName("login_id") val loginId: String,
)
