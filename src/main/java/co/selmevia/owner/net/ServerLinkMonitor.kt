/*
 * Holds three pieces of mutable state (consecutive failures, whether any answer has arrived, and
 * the current network) and derives the public state from them through judgeLink on every change.
 * Two coroutines started at construction drive probing. One mirrors the network flow and probes
 * whenever it comes back, and the other probes once and then retries with growing delays while
 * failures stay above zero. Callers can feed results in through reportSuccess and reportFailure,
 * or force a single probe with retryNow.
 */
package co.selmevia.owner.net

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * 링크 엔진 배선부 — 망 상태와 서버 프로브를 관찰해 [LinkState] 를 내보내고, 실패 시 백오프
 * 재시도를 조율한다.
 *
 * 판단 재료는 둘이다 — [networkUp] (망 상태 흐름, 복귀하면 즉시 재시도) 와
 * [probe] (서버 응답 확인). 실패 중에는 [retryDelayMs] 백오프로 자동 재시도한다.
 */
class ServerLinkMonitor(
    private val networkUp: Flow<Boolean>,
    private val probe: suspend () -> Boolean,
    private val scope: CoroutineScope,
) {
    private val failures = MutableStateFlow(0)
    private val everProbed = MutableStateFlow(false)
    /**
     * Starting true means the state shows CHECKING, not NO_NETWORK, until the network flow first
     * emits.
     */
    private val hasNetwork = MutableStateFlow(true) // 낙관적 시작
    private val retryInFlight = MutableStateFlow(false)

    /** 화면이 보여주는 링크 상태 (Eagerly — 시작 즉시 판단). */
    val state: StateFlow<LinkState> =
        combine(hasNetwork, failures, everProbed) { n, f, e -> judgeLink(n, f, e) }
            .stateIn(scope, SharingStarted.Eagerly, LinkState.CHECKING)

    /**
     * "재시도 중" 신호 — [retryNow] 로 시작한 재시도가 도는 동안 true, 프로브가 끝나면 false.
     * 탭이 먹혔음을 화면이 직접 보여줄 수 있다.
     */
    val retrying: StateFlow<Boolean> = retryInFlight.asStateFlow()

    init {
        // 망 복귀면 즉시 재시도 — 사용자가 버튼을 누를 때까지 끌지 않는다.
        scope.launch {
            networkUp.collect { up ->
                hasNetwork.value = up
                if (up) probeOnce()
            }
        }
        // 실패 중이면 백오프로 자동 재시도, 정상이면 조용히 쉰다.
        scope.launch {
            probeOnce() // 진입 즉시 1회 — "확인 중" 상태를 바로 넘긴다
            while (isActive) {
                // Returns at once while already failing, so the loop keeps cycling. After a
                // success resets the count, it suspends here until the next failure.
                failures.first { it > 0 } // 실패 중일 때까지 대기
                // Reads the count after waking, so three failures wait 15 seconds.
                delay(retryDelayMs(failures.value)) // 3s→5s→15s→30s
                if (hasNetwork.value) probeOnce() // 망이 없으면 두드리지 않는다
            }
        }
    }

    /** 우리 서버와 실제로 통신한 성공 보고. */
    fun reportSuccess() {
        everProbed.value = true
        failures.value = 0
    }

    /** 우리 서버 응답 실패 보고 — 실패 횟수가 0보다 커지면 백오프 루프가 깨어난다. */
    fun reportFailure() {
        everProbed.value = true
        failures.update { it + 1 }
    }

    /**
     * "다시 시도" — 백오프를 기다리지 않고 지금 한 번 더 두드린다.
     *
     * 진행 중에는 [retrying] 을 올려 두고, compareAndSet 으로 묶어 연타가 병렬 프로브로
     * 번지지 않게 한다.
     */
    fun retryNow() {
        // A second tap while a probe is running finds true and is dropped.
        if (!retryInFlight.compareAndSet(false, true)) return
        scope.launch {
            try {
                probeOnce()
            } finally {
                retryInFlight.value = false
            }
        }
    }

    private suspend fun probeOnce() {
        // A thrown exception counts as a failed probe, like a false result.
        val ok = runCatching { probe() }.getOrDefault(false)
        everProbed.value = true
        if (ok) failures.value = 0 else failures.update { it + 1 }
    }
}
