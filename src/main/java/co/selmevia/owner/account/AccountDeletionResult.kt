/*
 * Both cases carry Korean text ready to show, so callers only branch on the type.
 */
package co.selmevia.owner.account

/** 탈퇴 결과(표시용 한국어). */
sealed interface AccountDeletionResult {
    data class Done(val messageKo: String) : AccountDeletionResult

    data class Failed(val messageKo: String) : AccountDeletionResult
}
