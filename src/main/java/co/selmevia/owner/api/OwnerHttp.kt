/*
 * Builds the Ktor client for the owner API with an HttpSend interceptor that attaches the stored
 * access token, reports reachability, and on a 401 asks renew for a token and replays the request
 * once. renew runs under a mutex and reads and writes the shared TokenStore through adopt and
 * signOut. Concurrent 401s therefore refresh one at a time, and later waiters reuse the token the
 * first one stored.
 */
package co.selmevia.owner.api

import co.selmevia.owner.auth.StoredTokens
import co.selmevia.owner.auth.TokenStore
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.engine.HttpClientEngine
import io.ktor.client.engine.android.Android
import io.ktor.client.plugins.HttpSend
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.plugins.plugin
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpStatusCode
import io.ktor.http.contentType
import io.ktor.serialization.kotlinx.json.json
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.serialization.json.Json

/**
 * Owner API용 Ktor 클라이언트 — JSON(kotlinx.serialization) + Bearer 토큰 +
 * **자동 access 토큰 갱신**을 담당한다.
 *
 * 자동 갱신: 어떤 요청이든 401이면 저장된 refresh 토큰으로 `/console/auth/refresh`를
 * 한 번 호출해 새 페어를 저장하고, 원 요청을 새 access로 재시도한다. 동시에 난 여러 개의
 * 401이 갱신을 한 번만 돌도록 갱신 호출은 Mutex로 직렬화한다 — 대기 중 다른 요청이 저장된
 * 새 토큰을 보면(자신이 썼던 것과 다르면) 곧장 재시도한다. refresh 자체가 실패하면 세션이
 * 끝난 것이므로 토큰을 비운다. 응답을 받았는지 여부는 [onReachable]로 알린다.
 */
class OwnerHttp(
    base: String,
    private val store: TokenStore,
    engine: HttpClientEngine = Android.create(),
    private val onReachable: (Boolean) -> Unit = {},
) {
    // Trailing slashes are trimmed so joining root with REFRESH_PATH never produces a double
    // slash.
    val root = base.trimEnd('/')

    private val renewMutex = Mutex()

    val client = HttpClient(engine) {
        install(ContentNegotiation) { json(Json { ignoreUnknownKeys = true }) }
    }.also { http ->
        http.plugin(HttpSend).intercept { request ->
            // access 토큰 부착 (호출부가 이미 Authorization을 넣었으면 그대로 둔다)
            val sent = access()
            // sent keeps the exact access token that went out, so renew can tell whether another
            // call already refreshed it.
            sent?.let { t ->
                if (request.headers[HttpHeaders.Authorization] == null) {
                    request.headers[HttpHeaders.Authorization] = "Bearer $t"
                }
            }
            val call = try {
                execute(request).also { onReachable(true) }
            } catch (t: Exception) {
                // 응답을 못 받음 — 도달 불가로 알리고 호출부로 그대로 던진다
                onReachable(false)
                throw t
            }
            // Responses other than 401, including other errors, return untouched for the caller to
            // judge.
            if (call.response.status != HttpStatusCode.Unauthorized) return@intercept call
            // refresh 자신의 401은 갱신 시도를 걸지 않는다(무한 루프 방지: 호출부로 그대로 전파)
            if (request.url.buildString().endsWith(REFRESH_PATH)) return@intercept call

            // A null from renew (no session, blank refresh token or failed refresh) hands back the
            // original 401 call.
            val renewed = renew(failed = sent) ?: return@intercept call
            request.headers[HttpHeaders.Authorization] = "Bearer $renewed"
            // The request is replayed only once; a second 401 goes straight back to the caller.
            execute(request)
        }
    }

    fun access(): String? = store.load()?.access

    // Being signed in only means a stored pair exists, whether or not its access token is still
    // accepted.
    val signedIn: Boolean
        get() = store.load() != null

    /** 새 토큰 페어를 채택한다(갱신 직후와 동일 경로로 저장). */
    fun adopt(tokens: Tokens) = store.save(StoredTokens(tokens.access, tokens.refresh))

    /** 로그아웃 — 저장된 세션을 비운다. */
    fun signOut() = store.clear()

    /**
     * 실제로 보낸 access([failed])로 401이 났다면 토큰을 갱신한다. 이미 다른 호출이
     * 갱신해 둔 새 토큰이 있으면(≠ failed) 곧장 그것을 돌려준다 — 재시도에 바로 쓸 값.
     * 갱신 실패(refresh 거절/만료/네트워크)면 세션을 비우고 null을 돌려준다.
     */
    suspend fun renew(failed: String? = null): String? = renewMutex.withLock {
        // With no stored tokens there is nothing to refresh.
        val current = store.load() ?: return@withLock null
        // 내가 보냈던 access가 그대로일 때만(=아직 아무도 안 갱신) 갱신 호출을 한다.
        // 내가 실패한 직후 다른 코루틴이 새 access를 채택해 둔 상태면 그것으로 바로 재시도한다.
        if (failed != null && current.access != failed) return@withLock current.access
        // A blank refresh token can't be exchanged; returning null here leaves the stored pair as
        // it is.
        if (current.refresh.isBlank()) return@withLock null

        val result = runCatching {
            // This request passes through the same interceptor, and the refresh-path exemption
            // there also keeps it from re-entering renew and suspending forever on this
            // non-reentrant mutex.
            client.post("$root$REFRESH_PATH") {
                contentType(ContentType.Application.Json)
                setBody(RefreshRequest(current.refresh))
            }.body<AuthResponse>()
        }
        // Any exception from the post or from decoding lands in onFailure. On success the new pair
        // is stored before its access token is returned, so waiting coroutines see a changed token
        // and skip their own refresh.
        result.fold(
            onSuccess = { auth ->
                adopt(auth.tokens)
                auth.tokens.access
            },
            onFailure = {
                // refresh 거절/만료 또는 네트워크 실패 모두 — 저장된 세션을 비운다
                signOut()
                null
            },
        )
    }

    private companion object {
        /** 갱신 엔드포인트 — 여기 401은 재시도 루프를 만들지 않는다 */
        const val REFRESH_PATH = "/console/auth/refresh"
    }
}
