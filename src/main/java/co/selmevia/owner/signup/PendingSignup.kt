package co.selmevia.owner.signup

/** 가입 신청 한 건. 날짜는 epochDay로 둔다. */
data class PendingSignup(
    val tenantCode: String,
    val loginId: String,
    /** 신청한 날 (epoch-day, LocalDate.toEpochDay()). */
    val appliedOnEpochDay: Long,
    val status: SignupStatus = SignupStatus.WAITING,
    /** 안내 문구. */
    val noticeKo: String = "",
) {
    /** 신청 후 오늘까지 며칠 지났는가. 음수면 0. */
    fun waitingDays(todayEpochDay: Long): Long =
        (todayEpochDay - appliedOnEpochDay).coerceAtLeast(0)
}
