package co.selmevia.owner.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Pieteikšanās pieprasījums.*/
@Serializable
data class LoginRequest(
    @SerialName("tenant_code") val tenant: String,
    @SerialName("login_id")    val id: String,
    val password: String,
)
