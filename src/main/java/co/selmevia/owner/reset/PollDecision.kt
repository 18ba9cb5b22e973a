/*
 * Models each status-poll outcome as a sealed interface, so a `when` over it covers waiting,
 * token-bearing success and stopping without an `else` branch.
 */
package co.selmevia.owner.reset

/**
 * 상태 폴링 결정.
 *  - Wait: 아직 — afterS 초 대기 후 재시도. checksLeft 는 남은 시도 횟수.
 *  - Verified: 확인 완료, 토큰 발급.
 *  - Stop: 폴링 종료. 사유(messageKo)를 사용자에게 안내.
 */
sealed interface PollDecision {
    data class Wait(val afterS: Int, val messageKo: String, val checksLeft: Int?) : PollDecision
    data class Verified(val token: String) : PollDecision
    data class Stop(val messageKo: String) : PollDecision
}
