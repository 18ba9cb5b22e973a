/*
 * Holds a phone number and a nullable tenant code, serialized under the key tenant_code.
 */
package co.selmevia.owner.reset

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal data class PhoneVerifyBeginRequest(
    val phone: String,
    @SerialName("tenant_code") val tenantCode: String?,
)
