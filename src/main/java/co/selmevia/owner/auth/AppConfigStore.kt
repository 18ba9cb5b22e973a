/*
 * Caches the last received bootstrap config in private SharedPreferences as a comma-joined code
 * list plus a default code. Save skips configs not marked received, and load rebuilds a config
 * from the two entries.
 */
package co.selmevia.owner.auth

import android.content.Context
import android.content.SharedPreferences
import co.selmevia.owner.api.MobileAppConfig

/**
 * 마지막 성공 부트스트랩 응답 캐시 — 일반 SharedPreferences.
 * 캐시가 없으면 빈 설정을 돌려주고, 수신 성공한 설정만 저장한다.
 */
class AppConfigStore(context: Context) : AppConfigVault {
    private val prefs =
        context.getSharedPreferences("tsc-owner-app-config", Context.MODE_PRIVATE)

    override fun load(): MobileAppConfig {
        val codes = prefs.getString(KEY_CODES, "")
            .orEmpty()
            .split(SEPARATOR)
            .filter { it.isNotBlank() }
        // With no stored codes, the empty default config is returned and any stored default is
        // ignored.
        if (codes.isEmpty()) return MobileAppConfig()
        // A blank stored default falls back to the first code; for example, "prod,demo" with no
        // default gives "prod".
        val default = prefs.getString(KEY_DEFAULT, "").orEmpty().ifBlank { codes.first() }
        return MobileAppConfig(tenantCodes = codes, defaultTenantCode = default)
    }

    override fun save(config: MobileAppConfig) {
        // 미수신 응답은 이전 캐시를 덮어쓰지 않는다.
        if (!config.received) return
        prefs.edit()
            .putString(KEY_CODES, config.tenantCodes.joinToString(SEPARATOR))
            .putString(KEY_DEFAULT, config.defaultTenantCode)
            .apply()
    }

    private companion object {
        const val KEY_CODES = "tenant_codes"
        const val KEY_DEFAULT = "default_tenant_code"
        const val SEPARATOR = ","
    }
}
