/*
 * Immutable screen state for resetting a password through phone SMS verification, moving from the
 * form stage to verifying and then to the new password stage. Every transition returns a new
 * value, and the server's begin response seeds verification. Polling runs only after the message
 * app is opened and stops once blocked is set. A companion Saver stores the whole state as JSON so
 * it survives process death.
 */
package co.selmevia.owner.reset

import androidx.compose.runtime.saveable.Saver
import kotlinx.serialization.Serializable
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

/** 전화 문자 인증 흐름을 굴리는 화면 상태. */
@Serializable
data class PhoneResetState(
    val stage: PhoneResetStage = PhoneResetStage.FORM,
    val phone: String = "",
    val verificationId: String = "",
    val code: String = "",
    /** 코드를 받을 전화번호. sms: 링크의 수신자 */
    val sendTo: String = "",
    /** 서버가 내려준 sms: 링크 */
    val smsUri: String = "",
    val headlineKo: String = "",
    val guideKo: String = "",
    val pollIntervalS: Int = 3,
    /** 다음 자동 확인까지 남은 초 — 카운트다운 표시용 */
    val nextCheckInS: Int = 3,
    val checksLeft: Int? = null,
    val sent: Boolean = false,
    /** 막히면 자동 확인을 멈춘다 */
    val blocked: Boolean = false,
    val token: String = "",
    val messageKo: String = "",
) {
    /** 지금 자동으로 확인 중인가 */
    val polling: Boolean get() = stage == PhoneResetStage.VERIFYING && sent && !blocked

    /** 메시지 앱을 실제로 열 수 있는 상태인가 */
    val canOpenSms: Boolean
        get() = stage == PhoneResetStage.VERIFYING &&
            !blocked && code.isNotBlank() && (sendTo.isNotBlank() || smsUri.isNotBlank())

    /**
     * Builds a fresh state instead of copying, so sent, blocked, token and message go back to
     * their defaults. The interval is clamped to at least 1: a server value of 0 gives
     * pollIntervalS = nextCheckInS = 1. Null sendTo or smsUri becomes an empty string, which
     * canOpenSms treats as absent.
     */
    fun begun(phone: String, begin: PhoneVerifyBegin) = PhoneResetState(
        stage = PhoneResetStage.VERIFYING,
        phone = phone,
        verificationId = begin.verificationId,
        code = begin.code,
        sendTo = begin.sendTo.orEmpty(),
        smsUri = begin.smsUri.orEmpty(),
        headlineKo = begin.headlineKo,
        guideKo = begin.guideKo,
        pollIntervalS = begin.pollIntervalS.coerceAtLeast(1),
        nextCheckInS = begin.pollIntervalS.coerceAtLeast(1),
        checksLeft = begin.maxChecks,
    )

    /** 메시지 앱이 열렸다 — 자동 확인이 이 시점부터 돈다 */
    fun smsOpened() = copy(
        sent = true,
        messageKo = "문자를 보낸 뒤 이 화면으로 돌아와 주세요.",
    )

    /** 한 번의 조용한 서버 확인 결과를 흡수한다 */
    fun checked(check: PhoneVerifyCheck): PhoneResetState {
        // Wait keeps the previous checksLeft when the decision's value is null and keeps the
        // previous message when the new one is blank. Stop sets blocked, which turns polling off.
        return when (val decision = PhonePolling.decide(check, pollIntervalS)) {
            is PollDecision.Verified -> copy(
                stage = PhoneResetStage.NEW_PASSWORD,
                token = decision.token,
                messageKo = "",
            )
            is PollDecision.Wait -> copy(
                nextCheckInS = decision.afterS,
                checksLeft = decision.checksLeft ?: checksLeft,
                messageKo = decision.messageKo.ifBlank { messageKo },
            )
            is PollDecision.Stop -> copy(
                blocked = true,
                messageKo = decision.messageKo,
            )
        }
    }

    /** 확인 호출 자체가 실패 — 직전 확인의 진행 상태(checksLeft 등)는 보존 */
    fun checkFailed(error: Throwable): PhoneResetState {
        val message = ResetRules.failureKo(error)
        // blocked stays true once set: a later error that allows further polling never clears it.
        return copy(
            // 계속 확인해도 되는 오류가 아니면 멈춘다.
            blocked = blocked || !ResetRules.keepsPollingAfter(error),
            messageKo = message,
        )
    }

    /** 첫 단계(본인 확인 전)의 실패 — 메시지만 바꾼다 */
    fun failed(error: Throwable): PhoneResetState = copy(
        messageKo = ResetRules.failureKo(error),
    )

    /**
     * Replaces only the message, leaving the stage and polling flags as they are.
     */
    fun withMessage(messageKo: String) = copy(messageKo = messageKo)

    companion object {
        // ignoreUnknownKeys lets restore skip keys in saved JSON that this class does not declare.
        private val json = Json { ignoreUnknownKeys = true }

        /** 프로세스 종료를 넘겨 살아남는 직렬화. 손상되면 null로 떨어진다. */
        val Saver: Saver<PhoneResetState, String> = Saver(
            save = { json.encodeToString(it) },
            restore = { runCatching { json.decodeFromString<PhoneResetState>(it) }.getOrNull() },
        )
    }
}
