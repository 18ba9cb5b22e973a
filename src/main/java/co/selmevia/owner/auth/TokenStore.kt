/*
 * Port for session tokens; SessionStore and InMemoryTokenStore implement it, and load yields null
 * when nothing is held.
 */
package co.selmevia.owner.auth

/** 세션 토큰 저장소 포트. */
interface TokenStore {
    fun load(): StoredTokens?
    fun save(tokens: StoredTokens)
    fun clear()
}
