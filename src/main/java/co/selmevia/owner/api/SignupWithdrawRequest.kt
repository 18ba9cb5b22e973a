/*
 * Serializable credentials body: tenant and id serialize as tenant_code and login_id, and password
 * keeps its name.
 */
package co.selmevia.owner.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class SignupWithdrawRequest(
    @SerialName("tenant_code") val tenant: String,
    @SerialName("login_id") val id: String,
    val password: String,
)
