/*
 * Wraps the server calls for login, signup and withdrawal, and keeps the device's pending or
 * rejected signup record in step with each result through the injected vault. Each login result,
 * and each accepted signup, goes through remember before it is returned, so the record in the
 * SignInOutcome matches what is stored. A login failure with a server code is passed to
 * SignupProgress.afterLoginFailure to pick the new record. Any other exception returns the
 * caller's current record without writing it. The day source is a parameter, so the caller can fix
 * the applied date.
 */
package co.selmevia.owner.signup

import co.selmevia.owner.account.AccountDeletionResult
import co.selmevia.owner.account.requestAccountDeletion
import co.selmevia.owner.api.OwnerApi
import co.selmevia.owner.api.OwnerFailure
import co.selmevia.owner.api.OwnerSignupRequest
import java.time.LocalDate

/**
 * 로그인 판정과 기억과 탈퇴를 한 번에 수행한다.
 *
 * 서버와 금고 둘 다 주입받는다. 화면은 결과만 받는다.
 */
class SignInFlow(
    private val api: OwnerApi,
    private val vault: SignupVault,
    /** 「오늘」(epoch day)을 어디서 볼지는 주입한다. */
    private val today: () -> Long = { LocalDate.now().toEpochDay() },
) {
    /** 금고에 남아 있는 대기·거절 현황을 읽는다. */
    fun restore(): PendingSignup? = vault.load()

    /** 대기·거절 현황을 비운다. */
    fun forget(): PendingSignup? {
        // Saving null clears the stored record, and returning null gives the caller the value to
        // hold in the same step.
        vault.save(null)
        return null
    }

    /** 로그인한다. 성공하면 대기 기록을 비우고, 막히면 막힌 이유에 따라 현황을 남긴다. */
    suspend fun login(
        tenant: String,
        loginId: String,
        password: String,
        current: PendingSignup?,
    ): SignInOutcome {
        try {
            api.login(tenant, loginId, password)
            // cleared() is always null, so a successful login wipes the vault; the message is
            // empty on success.
            return SignInOutcome(true, "", remember(SignupProgress.cleared()))
        } catch (e: OwnerFailure) {
            // The record is recomputed from the failure code and saved. For example,
            // signup_rejected for the same loginId keeps the earlier applied day but switches the
            // status to REJECTED.
            return SignInOutcome(
                signedIn = false,
                messageKo = e.messageKo,
                pending = remember(
                    SignupProgress.afterLoginFailure(
                        current, tenant, loginId, e.code, e.messageKo, todayEpochDay = today(),
                    ),
                ),
            )
        } catch (e: Exception) {
            // A non-OwnerFailure exception leaves the vault untouched and hands back current, so a
            // connection error does not erase a stored record.
            return SignInOutcome(false, "서버에 연결하지 못했습니다. 통신 상태를 확인하세요.", current)
        }
    }

    /** 회원가입을 신청한다. 접수되면 대기 현황을 남긴다. */
    suspend fun signup(
        tenant: String,
        companyCode: String,
        loginId: String,
        password: String,
        name: String,
        phone: String = "",
        email: String = "",
        current: PendingSignup? = null,
    ): SignInOutcome {
        try {
            val resp = api.register(
                OwnerSignupRequest(
                    tenant,
                    companyCode,
                    loginId,
                    password,
                    name,
                    phone.trim().ifEmpty { null },
                    email.trim().ifEmpty { null },
                ),
            )
            // The server's message_ko is used when present; a missing or null entry falls back to
            // the default notice.
            val notice = resp["message_ko"] as String?
                ?: "가입 신청이 접수되었습니다. 관리자 승인 후 로그인할 수 있습니다."
            // A new record dated today is saved whatever current held, replacing any earlier
            // applicant's record.
            return SignInOutcome(
                signedIn = false,
                messageKo = notice,
                pending = remember(
                    PendingSignup(
                        tenantCode = tenant,
                        loginId = loginId,
                        appliedOnEpochDay = today(),
                        noticeKo = notice,
                    ),
                ),
            )
        } catch (e: OwnerFailure) {
            // A refused application keeps current and writes nothing to the vault.
            return SignInOutcome(false, e.messageKo, current)
        } catch (e: Exception) {
            return SignInOutcome(false, "서버에 연결하지 못했습니다. 통신 상태를 확인하세요.", current)
        }
    }

    /**
     * 가입 신청을 취소하고 계정 정보를 지운다.
     * 성공하면 지금 들고 있던 대기·거절 기록도 함께 비운다.
     */
    suspend fun withdraw(tenant: String, loginId: String, password: String): AccountDeletionResult {
        val deleted = requestAccountDeletion("가입 신청을 취소하고 정보를 삭제했습니다.") {
            api.withdrawSignup(tenant, loginId, password)
        }
        // Only a Done result clears the vault; any other result leaves the stored record as it
        // was.
        if (deleted is AccountDeletionResult.Done) vault.save(null)
        return deleted
    }

    /** 금고에 쓰고 같은 값을 돌려준다. */
    private fun remember(pending: PendingSignup?): PendingSignup? {
        // The vault is written before returning, so the value the screen receives is the stored
        // one.
        vault.save(pending)
        return pending
    }
}
