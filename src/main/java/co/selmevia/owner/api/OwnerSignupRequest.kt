/*
 * Holds an owner signup payload for kotlinx serialization; phone and email may be left out and
 * then default to null.
 */
package co.selmevia.owner.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Three properties use different JSON keys, so id is read and written as login_id.
 */
@Serializable
data class OwnerSignupRequest(
    @SerialName("tenant_code") val tenant: String,
    @SerialName("company_code") val company: String,
    @SerialName("login_id") val id: String,
    val password: String,
    val name: String,
    val phone: String? = null,
    val email: String? = null,
)
