/*
 * Request body holding just the fingerprint to claim, serialized by kotlinx.serialization.
 */
package co.selmevia.owner.houses

import kotlinx.serialization.Serializable

@Serializable
data class ClaimRequest(val fingerprint: String)
