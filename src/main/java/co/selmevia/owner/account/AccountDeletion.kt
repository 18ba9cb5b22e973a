/*
 * Turns an account-deletion call into a message ready to show. requestAccountDeletion runs the
 * supplied call and passes its response to deletionResultOf. Any thrown failure becomes Failed.
 * canSubmitDeletion enables submit only when a password is entered and no call is in progress.
 */
package co.selmevia.owner.account

import co.selmevia.owner.api.AccountDeleteResponse
import co.selmevia.owner.api.OwnerFailure
import java.util.concurrent.CancellationException

/** 탈퇴 안내. */
val OWNER_DELETION_NOTICE_KO =
    listOf(
        "탈퇴하면 계정과 개인정보(휴대폰 번호·이메일 등)가 삭제되며 되돌릴 수 없습니다.",
        "회사의 계근 기록은 거래 증빙이라 삭제되지 않고 회사 자료로 남습니다.",
    )

const val ACCOUNT_DELETED_KO = "회원 탈퇴가 완료되었습니다."

private const val OFFLINE_KO = "서버에 연결하지 못했습니다. 통신 상태를 확인하세요."

/** 탈퇴 버튼 활성화 — 비밀번호를 입력했고 호출 중이 아닐 때만. */
fun canSubmitDeletion(password: String, busy: Boolean): Boolean = password.isNotEmpty() && !busy

/** 응답 → 표시 결과 매핑. */
fun deletionResultOf(
    response: AccountDeleteResponse,
    doneKo: String = ACCOUNT_DELETED_KO,
): AccountDeletionResult =
    if (response.deleted) {
        // A blank server message falls back to doneKo, so callers can override the success text.
        AccountDeletionResult.Done(response.messageKo.ifBlank { doneKo })
    } else {
        AccountDeletionResult.Failed(
            response.messageKo.ifBlank { "회원 탈퇴를 처리하지 못했습니다. 잠시 후 다시 시도해 주세요." },
        )
    }

/**
 * 서버 탈퇴 호출 → 표시 결과. 서버 실패 사유는 그대로, 그 밖의 예외는 통신 오류 메시지로
 * 매핑한다. 단 CancellationException(취소)은 재전파해 구조적 동시성을 보존한다.
 */
suspend fun requestAccountDeletion(
    doneKo: String = ACCOUNT_DELETED_KO,
    call: suspend () -> AccountDeleteResponse,
): AccountDeletionResult =
    try {
        deletionResultOf(call(), doneKo)
    } catch (e: CancellationException) {
        // This catch must come before the generic Exception catch, which would otherwise swallow
        // cancellation as a connection failure.
        throw e
    } catch (failure: OwnerFailure) {
        // 서버가 준 한국어 사유를 그대로 표시한다.
        AccountDeletionResult.Failed(failure.messageKo)
    } catch (e: Exception) {
        // Any other exception, including network errors, shows the fixed connection message.
        AccountDeletionResult.Failed(OFFLINE_KO)
    }
