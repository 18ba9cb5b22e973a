/*
 * Turns three facts (whether the phone has a network, how many probes have failed in a row, and
 * whether any probe has answered yet) into one LinkState, and maps a failure count to a retry
 * delay. The enum carries the user-facing Korean text and a trouble flag. judgeLink and
 * retryDelayMs are pure functions with no Android dependency, used by ServerLinkMonitor.
 */
package co.selmevia.owner.net

/**
 * 서버 링크 상태 엔진 (순수 로직).
 *
 * 핵심 규칙 하나 — **오프라인(`!hasNetwork`)은 우리 서버 장애가 아니므로 서버장애
 * ([SERVER_DOWN])로 판정하지 않는다.** 실패 횟수가 아무리 쌓여도 망이 없으면
 * [NO_NETWORK] 이다.
 *
 * Android 의존 0 — [ServerLinkMonitor] 가 이 위에서 관찰·백오프를 얹는다.
 * [SERVER_DOWN] 은 연속 실패가 [FAILURES_BEFORE_ALARM] 에 이를 때만 켜진다.
 */
enum class LinkState {
    CHECKING, // 첫 프로브 응답 전 — "확인 중"
    ONLINE, // 서버 응답 OK
    NO_NETWORK, // 휴대폰 자체가 안 붙음 — 서버장애로 판정하지 않는다
    SERVER_DOWN, // 망은 있는데 우리서버만 연속으로 안 붙음
    ;

    /** 연결에 문제가 있는 상태 — 망 끊김 또는 서버장애. */
    val isTrouble: Boolean get() = this == NO_NETWORK || this == SERVER_DOWN

    /** 한 줄 헤드라인 — 사용자에게 보여주는 평이한 한국어. */
    val headlineKo: String
        get() =
            when (this) {
                CHECKING -> "연결 확인 중"
                ONLINE -> "연결됨"
                NO_NETWORK -> "휴대폰 통신이 끊겼습니다"
                SERVER_DOWN -> "서버에 연결할 수 없습니다"
            }

    /** 사용자가 할 행동 한 줄 — 헤드라인 아래에 붙는 보조 문장. 정상일 땐 null. */
    val actionKo: String? get() =
        when (this) {
            CHECKING, ONLINE -> null
            NO_NETWORK -> "데이터 또는 와이파이를 켜 주세요."
            SERVER_DOWN -> "다시 연결하는 중입니다. 계속되면 사무실에 문의해 주세요."
        }
}

/**
 * 단일 순수 규칙 — 상태 조합만으로 링크 상태를 정한다.
 *
 * - [hasNetwork] 가 false 면 무조건 [LinkState.NO_NETWORK] (실패 횟수가 아무리 높아도 —
 *   오프라인은 우리서버 장애가 아니다)
 * - 첫 프로브 응답 전([everProbed] false)이면 [LinkState.CHECKING]
 * - [failures] ≥ [FAILURES_BEFORE_ALARM] 이면 [LinkState.SERVER_DOWN]
 * - 그 외 [LinkState.ONLINE]
 */
fun judgeLink(
    hasNetwork: Boolean,
    failures: Int,
    everProbed: Boolean,
): LinkState =
    when {
        // The network check comes first, so even with failures at 10 an offline phone reads
        // NO_NETWORK, never SERVER_DOWN.
        !hasNetwork -> LinkState.NO_NETWORK
        !everProbed -> LinkState.CHECKING
        // With the threshold at 2, one failure still reads ONLINE and the second in a row flips to
        // SERVER_DOWN.
        failures >= FAILURES_BEFORE_ALARM -> LinkState.SERVER_DOWN
        else -> LinkState.ONLINE
    }

/** 서버장애 알람을 거는 연속 실패 횟수 — 1회 요동으로 알람이 번쩍이는 걸 막는다. */
const val FAILURES_BEFORE_ALARM = 2

/**
 * 실패 n회 뒤 재시도까지 기다릴 지연(ms) — 백오프(3s→5s→15s→30s).
 * 매핑: [0→즉시] [1→3s] [2→5s] [3·4→15s] [5+→30s 캡].
 */
fun retryDelayMs(failures: Int): Long =
    when {
        // Negative counts also fall here and mean retry at once.
        failures <= 0 -> 0L
        failures == 1 -> 3_000L
        failures == 2 -> 5_000L
        // Reached only for 3 and 4, since 1 and 2 are matched above.
        failures <= 4 -> 15_000L
        else -> 30_000L
    }
