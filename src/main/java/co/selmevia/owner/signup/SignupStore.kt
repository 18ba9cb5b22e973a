/*
 * Keeps a single PendingSignup in a private SharedPreferences file, one key per field. save(null)
 * empties the file, and load reports no record when the login key is absent. Writes use apply, so
 * later reads in the same process see them at once while the disk write happens in the background.
 */
package co.selmevia.owner.signup

import android.content.Context
import android.content.SharedPreferences

class SignupStore(context: Context) : SignupVault {
    private val prefs = context.getSharedPreferences("tsc-owner-signup", Context.MODE_PRIVATE)

    override fun save(pending: PendingSignup?) {
        if (pending == null) {
            // clear() drops every key in this preferences file, not just the five below.
            prefs.edit().clear().apply()
            return
        }
        prefs.edit()
            .putString(KEY_TENANT, pending.tenantCode)
            .putString(KEY_LOGIN, pending.loginId)
            .putLong(KEY_DAY, pending.appliedOnEpochDay)
            .putString(KEY_STATUS, pending.status.name)
            .putString(KEY_NOTICE, pending.noticeKo)
            .apply()
    }

    override fun load(): PendingSignup? {
        // The login key alone decides whether a record exists. Other missing fields load as an
        // empty string or day 0.
        val loginId = prefs.getString(KEY_LOGIN, null) ?: return null
        return PendingSignup(
            tenantCode = prefs.getString(KEY_TENANT, "") ?: "",
            loginId = loginId,
            appliedOnEpochDay = prefs.getLong(KEY_DAY, 0),
            // 알 수 없는 값이 남아 있어도 대기로 본다.
            status = runCatching { SignupStatus.valueOf(prefs.getString(KEY_STATUS, "") ?: "") }
                .getOrDefault(SignupStatus.WAITING),
            noticeKo = prefs.getString(KEY_NOTICE, "") ?: "",
        )
    }

    /**
     * These strings are the stored format; changing one leaves earlier saved values unreadable.
     */
    private companion object {
        const val KEY_TENANT = "tenant"
        const val KEY_LOGIN = "login"
        const val KEY_DAY = "applied_on"
        const val KEY_STATUS = "status"
        const val KEY_NOTICE = "notice"
    }
}
