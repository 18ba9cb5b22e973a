/*
 * Maps one poll response to the next step with no stored state: Verified with the token, Wait with
 * a delay in seconds plus the reason and checks left, or Stop with a message to show.
 */
package co.selmevia.owner.reset

import kotlin.ranges.coerceAtLeast

/**
 * 폴링 다음 수의 순수 결정 로직.
 *
 *  - status=waiting → retry_after_s 와 폴링 간격(초) 중 **큰 값**으로 재폴링. 남은 확인 횟수가 0 이면 중지.
 *  - status=verified → 결과(토큰) 회수 후 폴링 종료.
 *  - 그 밖의 상태 → reason_ko(비었으면 기본 안내)를 보여 주고 중지.
 */
object PhonePolling {
    fun decide(check: PhoneVerifyCheck, pollIntervalS: Int): PollDecision {
        // Zero or negative intervals become 1, so Wait never asks for a delay below one second.
        val interval = pollIntervalS.coerceAtLeast(1)
        return when (check.status) {
            "verified" -> {
                // A blank token counts as missing, which keeps the flow waiting instead of
                // reporting success.
                val token = check.verificationToken?.takeIf { it.isNotBlank() }
                if (token != null) PollDecision.Verified(token)
                // verified 인데 토큰이 없으면 계속 대기.
                else PollDecision.Wait(interval, check.reasonKo, check.checksLeft)
            }
            "waiting" -> {
                // 남은 확인 횟수가 0 이면 여기서 멈춤.
                if (check.checksLeft == 0) {
                    PollDecision.Stop("확인 횟수를 모두 썼습니다. 처음부터 다시 인증 문자를 받아 주세요.")
                } else {
                    // Takes the longer delay, so interval 5 with retry_after 2 waits 5 seconds,
                    // while retry_after 8 waits 8.
                    PollDecision.Wait(maxOf(interval, check.retryAfterS), check.reasonKo, check.checksLeft)
                }
            }
            else -> PollDecision.Stop(
                check.reasonKo?.takeIf { it.isNotBlank() }
                    ?: "지금은 문자 인증을 쓸 수 없습니다. 이메일로 찾거나 관리자에게 문의하세요.",
            )
        }
    }
}
