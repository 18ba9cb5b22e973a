/*
 * Holds an access and refresh token pair; neither field has a default, so decoding fails when
 * either JSON key is missing.
 */
package co.selmevia.owner.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class Tokens(
    @SerialName("access_token") val access: String,
    @SerialName("refresh_token") val refresh: String,
)
