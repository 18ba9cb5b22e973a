/*
 * Serializable body carrying a refresh token, sent under key refresh_token.
 */
package co.selmevia.owner.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class RefreshRequest(@SerialName("refresh_token") val refresh: String)
