/*
 * Holds what the screen needs after a sign-in or signup attempt.
 */
package co.selmevia.owner.signup

data class SignInOutcome(
    val signedIn: Boolean,
    val messageKo: String,
    /** 로그인 뒤 금고에 남은 대기·거절 현황. */
    val pending: PendingSignup?,
)
