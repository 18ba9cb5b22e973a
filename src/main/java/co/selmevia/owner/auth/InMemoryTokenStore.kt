/*
 * Holds tokens in one field for the instance's lifetime; save replaces them and clear drops them.
 */
package co.selmevia.owner.auth

/** 인메모리 토큰 저장소. */
class InMemoryTokenStore(private var tokens: StoredTokens? = null) : TokenStore {
    override fun load(): StoredTokens? = tokens
    override fun save(tokens: StoredTokens) {
        this.tokens = tokens
    }

    override fun clear() {
        tokens = null
    }
}
