/*
 * Persists the access and refresh tokens in EncryptedSharedPreferences under an AES-256-GCM master
 * key. If creating the key or the prefs throws, prefs stays null, load returns null, and save and
 * clear do nothing.
 */
package co.selmevia.owner.auth

import android.content.Context
import android.content.SharedPreferences
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey

/**
 * 세션 토큰 보안 저장 — EncryptedSharedPreferences(AndroidKeyStore 마스터 키, AES-256-GCM).
 *
 * 키스토어/암호화 초기화 실패 시 [available]=false 이고, 읽기·쓰기는 아무 동작도 하지 않는다.
 */
class SessionStore(context: Context) : TokenStore {
    /**
     * Setup runs once at construction, so a failure is never retried by later calls.
     */
    private val prefs: SharedPreferences? = runCatching {
        val key = MasterKey.Builder(context)
            .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
            .build()
        EncryptedSharedPreferences.create(
            context,
            "tsc-owner-session",
            key,
            EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
            EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM,
        )
    }.getOrNull()

    val available: Boolean get() = prefs != null

    override fun load(): StoredTokens? {
        val store = prefs ?: return null
        // A missing access token means no session, whatever the refresh entry holds.
        val access = store.getString(KEY_ACCESS, null) ?: return null
        // A missing refresh token loads as an empty string instead of failing.
        val refresh = store.getString(KEY_REFRESH, "") ?: ""
        return StoredTokens(access = access, refresh = refresh)
    }

    override fun save(tokens: StoredTokens) {
        prefs?.edit()
            ?.putString(KEY_ACCESS, tokens.access)
            ?.putString(KEY_REFRESH, tokens.refresh)
            ?.apply()
    }

    override fun clear() {
        // Removes every key in this prefs file, not only the two token keys.
        prefs?.edit()?.clear()?.apply()
    }

    private companion object {
        const val KEY_ACCESS = "access"
        const val KEY_REFRESH = "refresh"
    }
}
