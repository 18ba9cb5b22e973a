/*
 * Fetches the public bootstrap config with bounded retries: each attempt that returns null or
 * throws counts as a failure and is followed by a growing wait from appConfigBackoffMs. Once every
 * attempt fails, the fallback is returned; with attempts of 0 or less, fetch is never called.
 */
package co.selmevia.owner.auth

import co.selmevia.owner.api.MobileAppConfig
import kotlinx.coroutines.delay

/** 앱 기동 시 공개 부트스트랩 시도 횟수 (총 4회, 백오프 1초·3초·9초). */
const val APP_CONFIG_ATTEMPTS = 4

/**
 * 공개 부트스트랩(`app-config`)을 실패 시 제한적으로 재시도한다.
 *
 * - 시도 간 백오프: 1초 → 3초 → 9초 (attempt 0-index), 총 4회 시도.
 * - [fetch]가 null 또는 예외를 내면 재시도, 모든 시도가 실패하면 [fallback] 반환.
 * - 예외도 null처럼 "실패"로 삼킨다.
 * - 재시도 대기는 [delayMs] 주입으로 대체 가능.
 */
suspend fun loadAppConfig(
    fetch: suspend () -> MobileAppConfig?,
    fallback: MobileAppConfig = MobileAppConfig(),
    attempts: Int = APP_CONFIG_ATTEMPTS,
    delayMs: suspend (Long) -> Unit = { delay(it) },
): MobileAppConfig {
    repeat(attempts) { attempt ->
        val result = runCatching { fetch() }.getOrNull()
        if (result != null) return result
        // No wait follows the final attempt, so 4 attempts wait 1000, 3000 and 9000 ms.
        if (attempt < attempts - 1) delayMs(appConfigBackoffMs(attempt))
    }
    return fallback
}

/** *n*번째(0-index) 실패 후 대기 시간(ms): 1초 → 3초 → 9초. */
fun appConfigBackoffMs(attempt: Int): Long {
    var delay = 1_000L
    repeat(attempt) { delay *= 3 }
    return delay
}
