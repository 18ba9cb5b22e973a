/*
 * Holds the signup flow's pure decisions: which record to keep after a failed login, and the short
 * waiting label. The three code constants are compared against OwnerFailure.code in SignInFlow.
 */
package co.selmevia.owner.signup

/**
 * 가입 흐름의 판정을 모아 둔 곳.
 */
object SignupProgress {
    const val PENDING = "signup_pending"
    const val REJECTED = "signup_rejected"
    const val SUSPENDED = "account_suspended"

    /**
     * 로그인이 막힌 뒤의 가입 현황을 정한다 — 순수 함수라 서버 없이 검증된다.
     *
     * 막힌 이유마다 금고에 남기는 모양이 다르다:
     *
     * - `signup_pending`: 가입 신청은 접수됐는데 승인 전. 대기 현황을 남긴다.
     * - `signup_rejected`: 승인이 거절됐다. 거절 현황을 남긴다.
     *   두 경우 모두 같은 계정의 기존 기록이 있으면 신청 일자를 이어받는다.
     * - `account_suspended`: 가입 현황을 비운다.
     * - 그 밖의 이유: 기존 기록을 그대로 둔다.
     */
    fun afterLoginFailure(
        current: PendingSignup?,
        tenantCode: String,
        loginId: String,
        code: String,
        messageKo: String,
        todayEpochDay: Long,
    ): PendingSignup? = when (code) {
        SUSPENDED -> null
        REJECTED, PENDING -> {
            // Only loginId is compared, not tenant. With current applied on day 19000 and today
            // 19005, the same loginId keeps 19000, and any other loginId gets 19005.
            val appliedOn = if (current != null && current.loginId == loginId) {
                current.appliedOnEpochDay
            } else {
                todayEpochDay
            }
            PendingSignup(
                tenantCode = tenantCode,
                loginId = loginId,
                appliedOnEpochDay = appliedOn,
                status = if (code == REJECTED) SignupStatus.REJECTED else SignupStatus.WAITING,
                noticeKo = messageKo,
            )
        }
        else -> current
    }

    /** 신청 뒤 경과를 짧은 한 줄로 보여 준다. */
    fun waitingLabelKo(days: Long, rejected: Boolean = false): String = when {
        rejected -> "심사 완료"
        // rejected wins over days. Zero or negative days read as applied today, and days = 3 gives
        // "신청 후 3일째".
        days <= 0 -> "오늘 신청"
        else -> "신청 후 ${days}일째"
    }

    /** 로그인에 성공하면 대기 기록을 비운다. */
    fun cleared(): PendingSignup? = null
}
