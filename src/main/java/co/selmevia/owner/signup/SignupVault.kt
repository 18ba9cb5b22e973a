/*
 * SignInFlow writes through this abstraction, and SignupStore implements it with
 * SharedPreferences.
 */
package co.selmevia.owner.signup

/** 대기·거절 현황을 저장하고 읽어 오는 자리. */
interface SignupVault {
    fun load(): PendingSignup?
    fun save(pending: PendingSignup?)
}
