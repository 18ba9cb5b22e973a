/*
 * Access and refresh token pair passed to and from TokenStore.
 */
package co.selmevia.owner.auth

data class StoredTokens(val access: String, val refresh: String)
