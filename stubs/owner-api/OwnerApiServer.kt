/*
 * Stand-in for the owner API, which cannot be had here: a small server on the JDK's HttpServer
 * that keeps its state in memory, seeded from seed.json beside this file, and computes every
 * answer from that state and the request, with the app's own request and response classes.
 * Errors carry the {code, detail, title} body the app reads. Access tokens live for
 * owner.api.access.seconds (default 900). Two calls exist only here, for a run to play outside
 * parts: POST /stub/phone-verification/{id}/sent (the owner's phone sent the code) and
 * POST /stub/weighings (a scale house finished a weighing).
 */
package ownerapi

import co.selmevia.owner.analytics.AnalyticsOverview
import co.selmevia.owner.analytics.AnalyticsPair
import co.selmevia.owner.analytics.AnalyticsPoint
import co.selmevia.owner.analytics.AnalyticsSeries
import co.selmevia.owner.analytics.TareAlert
import co.selmevia.owner.api.AccountDeleteRequest
import co.selmevia.owner.api.AccountDeleteResponse
import co.selmevia.owner.api.AuthResponse
import co.selmevia.owner.api.LoginRequest
import co.selmevia.owner.api.MobileAppConfig
import co.selmevia.owner.api.OwnerSignupRequest
import co.selmevia.owner.api.ProblemBody
import co.selmevia.owner.api.Proof
import co.selmevia.owner.api.RefreshRequest
import co.selmevia.owner.api.SignupWithdrawRequest
import co.selmevia.owner.api.Stats
import co.selmevia.owner.api.StatsBreakdown
import co.selmevia.owner.api.StatsBucket
import co.selmevia.owner.api.Tokens
import co.selmevia.owner.houses.ClaimRequest
import co.selmevia.owner.houses.ClaimResult
import co.selmevia.owner.houses.ScaleHouse
import co.selmevia.owner.notices.InboxSummary
import co.selmevia.owner.notices.NoticeList
import co.selmevia.owner.notices.NoticeView
import co.selmevia.owner.notices.NotificationList
import co.selmevia.owner.notices.NotificationView
import co.selmevia.owner.notices.ReadAllResult
import co.selmevia.owner.reset.EmailResetReply
import co.selmevia.owner.reset.EmailResetRequest
import co.selmevia.owner.reset.PhoneResetReply
import co.selmevia.owner.reset.PhoneResetRequest
import co.selmevia.owner.reset.PhoneVerifyBegin
import co.selmevia.owner.reset.PhoneVerifyCheck
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.LocalDate
import java.time.LocalDateTime
import java.util.UUID
import kotlin.math.abs
import kotlin.math.sqrt
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/**
 * Seed and its row classes are decoded from the JSON file by load and copied into mutable lists
 * that the server then changes in place, while every request is answered under a lock on the
 * server and routed by path alone, without checking the HTTP method. A Refusal becomes its own
 * status with a problem body, and any other exception becomes 422. Login issues a random access
 * token with an expiry plus a refresh token; renew removes the refresh token it uses, so each
 * works once. Phone reset runs beginPhone, then phoneSent, then checkPhone for a token that
 * resetByPhone consumes. Weighing and notice dates count back from today, recomputed on each
 * request.
 */
@Serializable
data class Seed(
    val tenants: List<String>,
    @SerialName("default_tenant") val defaultTenant: String,
    val accounts: List<SeedAccount>,
    val houses: List<SeedHouse>,
    val weighings: List<SeedWeighing>,
    val notices: List<SeedNotice>,
    val notifications: List<SeedNotification>,
)

@Serializable
data class SeedAccount(
    val tenant: String,
    @SerialName("login_id") val loginId: String,
    var password: String,
    val name: String = "",
    val phone: String = "",
    val email: String = "",
    val company: String = "",
    /** active, signup_pending, signup_rejected or account_suspended. */
    val status: String = "active",
)

@Serializable
data class SeedHouse(
    val id: String,
    val code: String,
    val name: String,
    val fingerprint: String,
    @SerialName("short_code") val shortCode: String,
    @SerialName("license_key") val licenseKey: String,
    @SerialName("expires_on") val expiresOn: String? = null,
    /** "tenant/login_id" of the owner, or null while the licence is unclaimed. */
    var owner: String? = null,
)

@Serializable
data class SeedWeighing(
    val id: String,
    val house: String,
    val vehicle: String,
    val customer: String = "",
    val product: String = "",
    /** inbound or outbound. */
    val direction: String,
    val first: Int,
    val second: Int,
    val deduction: Int = 0,
    /** Days before today, and the clock time, of the second weighing. */
    @SerialName("days_ago") val daysAgo: Int,
    val time: String = "10:00",
    val voided: Boolean = false,
)

@Serializable
data class SeedNotice(
    val id: String,
    val category: String,
    val title: String,
    val body: String,
    val pinned: Boolean = false,
    @SerialName("days_ago") val daysAgo: Int,
)

@Serializable
data class SeedNotification(
    val id: String,
    val owner: String,
    val label: String,
    val title: String,
    val body: String,
    @SerialName("days_ago") val daysAgo: Int,
)

/** A refused call: its status and the problem body. */
class Refusal(val status: Int, val code: String, val detail: String) : Exception(detail)

private class Verification(
    val id: String, val tenant: String, val phone: String, val code: String,
    var checks: Int = 0, var sent: Boolean = false, var token: String? = null,
)

class OwnerApiServer(seed: Seed, private val accessSeconds: Long = 900) {
    private val json = Json { ignoreUnknownKeys = true; encodeDefaults = true }
    private val tenants = seed.tenants
    private val defaultTenant = seed.defaultTenant
    val accounts = seed.accounts.toMutableList()
    val houses = seed.houses.toMutableList()
    val weighings = seed.weighings.toMutableList()
    private val notices = seed.notices
    val notifications = seed.notifications.toMutableList()
    /** Read notice ids and notification ids by owner. */
    val read = mutableMapOf<String, MutableSet<String>>()
    /** Addresses that a reset e-mail went to, in order. */
    val resetMails = mutableListOf<String>()
    private val access = mutableMapOf<String, Pair<String, Long>>()
    private val refresh = mutableMapOf<String, String>()
    private val verifications = mutableMapOf<String, Verification>()
    private var server: HttpServer? = null

    val port: Int get() = server!!.address.port

    fun start(port: Int = 0): OwnerApiServer = apply {
        server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0).apply {
            createContext("/") { exchange -> synchronized(this@OwnerApiServer) { answer(exchange) } }
            start()
        }
    }

    fun stop() = server?.stop(0)

    private fun key(tenant: String, loginId: String) = "$tenant/$loginId"

    private fun SeedAccount.key() = key(tenant, loginId)

    private fun answer(exchange: HttpExchange) {
        val (status, body) = try {
            200 to route(exchange)
        } catch (refusal: Refusal) {
            refusal.status to json.encodeToString(ProblemBody(refusal.detail, refusal.code, refusal.code))
        } catch (e: Exception) {
            422 to json.encodeToString(ProblemBody(e.message ?: "bad request", "bad_request", "bad_request"))
        }
        val bytes = body.toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    private fun route(exchange: HttpExchange): String {
        val path = exchange.requestURI.rawPath
        val query = exchange.requestURI.rawQuery.orEmpty().split("&").filter { "=" in it }
            .associate { it.substringBefore("=") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }
        val text = exchange.requestBody.readBytes().decodeToString()
        val owner by lazy { owner(exchange.requestHeaders.getFirst("Authorization")) }
        val parts = path.trim('/').split("/")
        return when {
            path == "/mobile/app-config" -> json.encodeToString(MobileAppConfig(tenants, defaultTenant))
            path == "/console/auth/login" -> json.encodeToString(login(json.decodeFromString(text)))
            path == "/console/auth/refresh" -> json.encodeToString(renew(json.decodeFromString<RefreshRequest>(text)))
            path == "/console/auth/owner-register" -> json.encodeToString(register(json.decodeFromString(text)))
            path == "/console/auth/signup/withdraw" -> json.encodeToString(withdraw(json.decodeFromString(text)))
            path == "/console/auth/me/delete" ->
                json.encodeToString(deleteAccount(owner, json.decodeFromString<AccountDeleteRequest>(text).password))
            path == "/owner/weighings" -> json.encodeToString(proofs(owner, query["scale_house_id"]))
            path == "/owner/statistics" -> json.encodeToString(stats(owner, query["period"] ?: "week"))
            path == "/owner/scale-houses" -> json.encodeToString(houses.filter { it.owner == owner }.map { it.view() })
            path == "/owner/licenses/claim" -> json.encodeToString(claim(owner, json.decodeFromString<ClaimRequest>(text).fingerprint))
            path == "/owner/analytics/overview" ->
                json.encodeToString(overview(owner, query["days"]!!.toInt(), query["scale_house_id"]))
            path == "/owner/analytics/series" ->
                json.encodeToString(series(owner, query["key"]!!, query["days"]!!.toInt(), query["scale_house_id"]))
            path == "/owner/inbox/summary" -> json.encodeToString(summary(owner))
            path == "/owner/notices" -> json.encodeToString(noticeList(owner, query["cursor"], query["limit"]))
            path == "/owner/notifications" -> json.encodeToString(notificationList(owner, query["cursor"], query["limit"]))
            path == "/owner/inbox/read-all" -> json.encodeToString(readAll(owner, query["box"]!!, query["until"]))
            parts.size == 4 && parts[0] == "owner" && parts[3] == "read" -> markRead(owner, parts[1], parts[2])
            path == "/auth/phone-verification" -> json.encodeToString(beginPhone(text))
            parts.size == 4 && parts[1] == "phone-verification" && parts[3] == "check" ->
                json.encodeToString(checkPhone(parts[2]))
            path == "/auth/password-reset/phone" -> json.encodeToString(resetByPhone(json.decodeFromString(text)))
            path == "/auth/password-reset/email" -> json.encodeToString(resetByEmail(json.decodeFromString(text)))
            parts.size == 4 && parts[0] == "stub" && parts[3] == "sent" -> { phoneSent(parts[2]); "{}" }
            path == "/stub/weighings" -> { weighings += json.decodeFromString<SeedWeighing>(text); "{}" }
            else -> throw Refusal(404, "not_found", "없는 경로입니다: $path")
        }
    }

    // --- sessions ---

    private fun issue(owner: String): AuthResponse {
        val tokens = Tokens(UUID.randomUUID().toString(), UUID.randomUUID().toString())
        access[tokens.access] = owner to System.currentTimeMillis() + accessSeconds * 1000
        refresh[tokens.refresh] = owner
        return AuthResponse(tokens)
    }

    private fun owner(header: String?): String {
        val (owner, until) = access[header?.removePrefix("Bearer ")]
            ?: throw Refusal(401, "token_invalid", "다시 로그인해 주세요.")
        if (System.currentTimeMillis() > until) throw Refusal(401, "token_expired", "로그인이 만료되었습니다.")
        return owner
    }

    /** Ends every access token now, as if their lifetime had passed. */
    fun expireAccess() = access.replaceAll { _, (owner, _) -> owner to 0L }

    private fun login(request: LoginRequest): AuthResponse {
        val account = accounts.firstOrNull { it.tenant == request.tenant && it.loginId == request.id }
        // 403, not 401: the JDK's HttpURLConnection, which the app uses under Robolectric, cannot
        // read a 401 answer to a POST.
        if (account == null || account.password != request.password) {
            throw Refusal(403, "invalid_credentials", "아이디 또는 비밀번호가 올바르지 않습니다.")
        }
        when (account.status) {
            "signup_pending" -> throw Refusal(403, "signup_pending", "가입 신청이 아직 승인되지 않았습니다.")
            "signup_rejected" -> throw Refusal(403, "signup_rejected", "가입 신청이 반려되었습니다.")
            "account_suspended" -> throw Refusal(403, "account_suspended", "이용이 정지된 계정입니다. 관리자에게 문의하세요.")
        }
        return issue(account.key())
    }

    private fun renew(request: RefreshRequest): AuthResponse {
        val owner = refresh.remove(request.refresh) ?: throw Refusal(401, "refresh_invalid", "다시 로그인해 주세요.")
        return issue(owner)
    }

    private fun register(request: OwnerSignupRequest): Map<String, String> {
        if (request.tenant !in tenants) throw Refusal(422, "unknown_tenant", "알 수 없는 접속 환경입니다.")
        if (listOf(request.company, request.id, request.password, request.name).any { it.isBlank() }) {
            throw Refusal(422, "missing_field", "필수 항목을 입력해 주세요.")
        }
        if (accounts.any { it.tenant == request.tenant && it.loginId == request.id }) {
            throw Refusal(409, "login_id_taken", "이미 쓰이는 아이디입니다.")
        }
        accounts += SeedAccount(
            request.tenant, request.id, request.password, request.name,
            request.phone.orEmpty(), request.email.orEmpty(), request.company, "signup_pending",
        )
        return mapOf("message_ko" to "${request.name}님의 가입 신청을 받았습니다. 관리자 승인 후 로그인할 수 있습니다.")
    }

    private fun withdraw(request: SignupWithdrawRequest): AccountDeleteResponse {
        val account = accounts.firstOrNull { it.tenant == request.tenant && it.loginId == request.id }
        if (account == null || account.password != request.password) {
            throw Refusal(403, "invalid_credentials", "아이디 또는 비밀번호가 올바르지 않습니다.")
        }
        if (account.status == "active") throw Refusal(409, "already_active", "이미 승인된 계정입니다.")
        accounts -= account
        return AccountDeleteResponse(true, "가입 신청을 취소하고 정보를 삭제했습니다.")
    }

    private fun deleteAccount(owner: String, password: String): AccountDeleteResponse {
        val account = accounts.first { it.key() == owner }
        if (account.password != password) throw Refusal(403, "wrong_password", "비밀번호가 올바르지 않습니다.")
        accounts -= account
        houses.filter { it.owner == owner }.forEach { it.owner = null }
        access.values.removeAll { it.first == owner }
        refresh.values.removeAll { it == owner }
        return AccountDeleteResponse(true, "계정을 삭제했습니다.")
    }

    // --- houses and weighings ---

    private fun SeedHouse.view() = ScaleHouse(id, code, name, "", fingerprint, shortCode, licenseKey, expiresOn, true)

    private fun claim(owner: String, fingerprint: String): ClaimResult {
        val house = houses.firstOrNull { it.fingerprint == fingerprint.trim().uppercase() }
            ?: throw Refusal(404, "unknown_fingerprint", "등록되지 않은 계근대 식별값입니다.")
        if (house.owner != null) throw Refusal(409, "already_claimed", "이미 다른 계정에 등록된 계근대입니다.")
        house.owner = owner
        return ClaimResult(house.licenseKey, house.name, house.shortCode, house.expiresOn)
    }

    private fun SeedWeighing.day(): LocalDate = LocalDate.now().minusDays(daysAgo.toLong())

    private fun SeedWeighing.at() = "${day()}T$time:00"

    private fun SeedWeighing.net() = abs(first - second) - deduction

    private fun SeedWeighing.tare() = minOf(first, second)

    private fun SeedWeighing.directionKo() = if (direction == "inbound") "입고" else "출고"

    /** The owner's weighings, newest first, on one of the owner's houses or on all of them. */
    private fun owned(owner: String, houseId: String?, days: Int? = null): List<SeedWeighing> {
        val mine = houses.filter { it.owner == owner && (houseId.isNullOrBlank() || it.id == houseId) }.map { it.id }
        val since = days?.let { LocalDate.now().minusDays(it.toLong() - 1) }
        return weighings.filter { it.house in mine && (since == null || !it.day().isBefore(since)) }
            .sortedByDescending { it.at() }
    }

    private fun proofs(owner: String, houseId: String?) = owned(owner, houseId).filter { !it.voided }.mapIndexed { i, w ->
        val house = houses.first { it.id == w.house }
        Proof(
            id = w.id, seq = i + 1, vehicle = w.vehicle, first = "${w.first}", second = "${w.second}",
            net = "${w.net()}", deduction = "${w.deduction}", direction = w.directionKo(),
            firstAt = w.at(), secondAt = w.at(), scaleHouse = house.name, scaleCode = house.code,
            ticketUrl = "http://127.0.0.1:$port/tickets/${w.id}", scaleFingerprint = house.fingerprint, createdAt = w.at(),
        )
    }

    private fun breakdown(list: List<SeedWeighing>, total: Int, by: (SeedWeighing) -> String) =
        list.groupBy(by).map { (name, ws) ->
            val net = ws.sumOf { it.net() }
            StatsBreakdown(name, ws.size, "$net", pct(net, total))
        }.sortedByDescending { it.net.toInt() }

    private fun pct(part: Int, whole: Int) = if (whole == 0) "0" else "%.1f".format(part * 100.0 / whole)

    private fun change(now: Int, before: Int) = if (before == 0) null else "%.1f".format((now - before) * 100.0 / before)

    private fun stats(owner: String, period: String): Stats {
        val days = if (period == "month") 30 else 7
        val all = owned(owner, null, days * 2)
        val start = LocalDate.now().minusDays(days - 1L)
        val (current, previous) = all.partition { !it.day().isBefore(start) }
        val live = current.filter { !it.voided }
        val before = previous.filter { !it.voided }
        val total = live.sumOf { it.net() }
        val daily = (0 until days).map { start.plusDays(it.toLong()) }.map { day ->
            val ws = live.filter { it.day() == day }
            StatsBucket("$day", "${day.monthValue}/${day.dayOfMonth}", ws.size, "${ws.sumOf { it.net() }}")
        }
        val busiest = daily.maxByOrNull { it.count }?.takeIf { it.count > 0 }
        return Stats(
            count = live.size,
            inbound = live.count { it.direction == "inbound" },
            outbound = live.count { it.direction == "outbound" },
            totalNet = "$total",
            averageNet = if (live.isEmpty()) "0" else "${total / live.size}",
            totalDeduction = "${live.sumOf { it.deduction }}",
            start = "$start", end = "${LocalDate.now()}",
            inboundNet = "${live.filter { it.direction == "inbound" }.sumOf { it.net() }}",
            outboundNet = "${live.filter { it.direction == "outbound" }.sumOf { it.net() }}",
            voidedCount = current.size - live.size,
            previousCount = before.size,
            previousNet = "${before.sumOf { it.net() }}",
            countChangePct = change(live.size, before.size),
            netChangePct = change(total, before.sumOf { it.net() }),
            busiestDay = busiest?.label.orEmpty(), busiestDayCount = busiest?.count ?: 0,
            daily = daily,
            byProduct = breakdown(live, total) { it.product },
            byCustomer = breakdown(live, total) { it.customer },
            byVehicle = breakdown(live, total) { it.vehicle },
        )
    }

    // --- analytics ---

    private fun SeedWeighing.pairKey() = listOf(vehicle, customer, product, direction).joinToString("|")

    private fun grade(z: Double?, count: Int) = when {
        z == null || count < 3 -> "unknown"
        abs(z) >= 3 -> "alert"
        abs(z) >= 2 -> "watch"
        else -> "normal"
    }

    private fun label(level: String) =
        mapOf("alert" to "확인 필요", "watch" to "주의", "normal" to "평소", "unknown" to "판단 보류")[level]!!

    private class Figures(values: List<Int>) {
        val mean = values.average()
        val stdev = sqrt(values.sumOf { (it - mean) * (it - mean) } / values.size)
        val median = values.sorted().let { s -> if (s.size % 2 == 1) s[s.size / 2].toDouble() else (s[s.size / 2 - 1] + s[s.size / 2]) / 2.0 }
        val trend = if (values.size < 2) 0.0 else values.indices.map { it.toDouble() }.let { xs ->
            val mx = xs.average()
            xs.indices.sumOf { (xs[it] - mx) * (values[it] - mean) } / xs.sumOf { (it - mx) * (it - mx) }
        }
        fun z(value: Int) = if (stdev == 0.0) 0.0 else (value - mean) / stdev
    }

    private fun Double.f() = "%.1f".format(this)

    private fun pair(key: String, ws: List<SeedWeighing>): AnalyticsPair {
        val live = ws.filter { !it.voided }.sortedBy { it.at() }
        val values = live.map { it.net() }
        val fig = Figures(values)
        val last = live.last()
        val z = if (live.size < 2) null else fig.z(last.net())
        val level = grade(z, live.size)
        return AnalyticsPair(
            key = key, vehicle = last.vehicle, customer = last.customer, product = last.product,
            directionLabel = last.directionKo(), count = live.size, voidedCount = ws.size - live.size,
            mean = fig.mean.f(), median = fig.median.f(), stdev = fig.stdev.f(), min = "${values.min()}",
            max = "${values.max()}", cvPct = if (fig.mean == 0.0) "0" else (fig.stdev * 100 / fig.mean).f(),
            trend = fig.trend.f(), lastAt = last.at(), lastNet = "${last.net()}",
            lastDelta = (last.net() - fig.mean).f(),
            lastDeltaPct = if (fig.mean == 0.0) "0" else ((last.net() - fig.mean) * 100 / fig.mean).f(),
            lastZ = z?.f(), level = level, levelLabel = label(level),
            summary = "평균 ${fig.mean.f()} kg, 최근 ${last.net()} kg", basis = "평균에서 표준편차의 몇 배 떨어졌는지로 판단합니다.",
        )
    }

    private fun tareAlert(vehicle: String, ws: List<SeedWeighing>): TareAlert {
        val live = ws.filter { !it.voided }.sortedBy { it.at() }
        val fig = Figures(live.map { it.tare() })
        val last = live.last().tare()
        val deltaPct = if (fig.mean == 0.0) 0.0 else (last - fig.mean) * 100 / fig.mean
        val level = when {
            live.size < 3 -> "unknown"
            abs(deltaPct) >= 5 -> "alert"
            abs(deltaPct) >= 2 -> "watch"
            else -> "normal"
        }
        return TareAlert(
            vehicle, live.size, fig.mean.f(), fig.stdev.f(), "$last", (last - fig.mean).f(), deltaPct.f(),
            level = level, levelLabel = label(level), note = "최근 공차가 평소보다 ${(last - fig.mean).f()} kg 다릅니다.",
        )
    }

    private fun overview(owner: String, days: Int, houseId: String?): AnalyticsOverview {
        val ws = owned(owner, houseId, days)
        val pairs = ws.groupBy { it.pairKey() }.filter { (_, list) -> list.any { !it.voided } }
            .map { (key, list) -> pair(key, list) }.sortedByDescending { it.lastAt }
        val tares = ws.groupBy { it.vehicle }.filter { (_, list) -> list.any { !it.voided } }
            .map { (vehicle, list) -> tareAlert(vehicle, list) }
        return AnalyticsOverview(
            start = "${LocalDate.now().minusDays(days - 1L)}", end = "${LocalDate.now()}",
            weighingCount = ws.count { !it.voided }, voidedCount = ws.count { it.voided }, pairCount = pairs.size,
            vehicleCount = tares.size, alerts = pairs.filter { it.grade.notable },
            tareAlerts = tares.filter { it.grade.notable }, pairs = pairs,
        )
    }

    private fun series(owner: String, key: String, days: Int, houseId: String?): AnalyticsSeries {
        val all = owned(owner, houseId, days).filter { it.pairKey() == key }
        if (all.none { !it.voided }) throw Refusal(404, "unknown_pair", "이 기간에 그 조합의 계량이 없습니다.")
        val summary = pair(key, all)
        val live = all.filter { !it.voided }.sortedBy { it.at() }
        val fig = Figures(live.map { it.net() })
        val points = live.mapIndexed { i, w ->
            val z = fig.z(w.net())
            AnalyticsPoint(
                w.id, i + 1, w.at(), "${w.net()}", "${w.tare()}", "${maxOf(w.first, w.second)}",
                (w.net() - fig.mean).f(), if (fig.mean == 0.0) "0" else ((w.net() - fig.mean) * 100 / fig.mean).f(),
                z.f(), grade(z, live.size),
            )
        }
        val tare = tareAlert(summary.vehicle, owned(owner, houseId, days).filter { it.vehicle == summary.vehicle })
        return AnalyticsSeries(
            key, summary.vehicle, summary.customer, summary.product, summary.directionLabel,
            "${LocalDate.now().minusDays(days - 1L)}", "${LocalDate.now()}", summary.count, summary.mean, summary.median,
            summary.stdev, summary.min, summary.max, summary.cvPct, summary.trend,
            (fig.mean - fig.stdev).f(), (fig.mean + fig.stdev).f(), points, tare.takeIf { it.grade.notable }, summary.summary,
        )
    }

    // --- inbox ---

    private fun SeedNotice.at() = "${LocalDate.now().minusDays(daysAgo.toLong())}T09:00:00"

    private fun SeedNotification.at() = "${LocalDate.now().minusDays(daysAgo.toLong())}T09:00:00"

    private fun readBy(owner: String) = read.getOrPut(owner) { mutableSetOf() }

    private fun noticeViews(owner: String) = notices.sortedWith(compareByDescending<SeedNotice> { it.pinned }.thenByDescending { it.at() })
        .map { NoticeView(it.id, it.category, "", it.title, it.body, it.pinned, it.at(), it.id in readBy(owner)) }

    private fun notificationViews(owner: String) = notifications.filter { it.owner == owner }.sortedByDescending { it.at() }
        .map { NotificationView(it.id, it.label, it.title, it.body, it.at(), it.id in readBy(owner)) }

    private fun summary(owner: String): InboxSummary {
        val notices = noticeViews(owner).count { !it.read }
        val notifications = notificationViews(owner).count { !it.read }
        return InboxSummary(notices, notifications, notices + notifications)
    }

    /** One page from offset [cursor], with the next offset while more remain. */
    private fun <T> page(items: List<T>, cursor: String?, limit: String?): Triple<List<T>, String?, Boolean> {
        val from = cursor?.toInt() ?: 0
        val to = minOf(items.size, from + (limit?.toInt() ?: 20))
        return Triple(items.subList(from, to), if (to < items.size) "$to" else null, to < items.size)
    }

    private fun noticeList(owner: String, cursor: String?, limit: String?) =
        page(noticeViews(owner), cursor, limit).let { (items, next, more) -> NoticeList(items, next, more, LocalDateTime.now().toString()) }

    private fun notificationList(owner: String, cursor: String?, limit: String?) =
        page(notificationViews(owner), cursor, limit).let { (items, next, more) -> NotificationList(items, next, more, LocalDateTime.now().toString()) }

    private fun markRead(owner: String, box: String, id: String): String {
        val known = when (box) {
            "notices" -> notices.any { it.id == id }
            "notifications" -> notifications.any { it.id == id && it.owner == owner }
            else -> false
        }
        if (!known) throw Refusal(404, "not_found", "없는 소식입니다.")
        readBy(owner) += id
        return "{}"
    }

    private fun readAll(owner: String, box: String, until: String?): ReadAllResult {
        val due = when (box) {
            "notices" -> noticeViews(owner).filter { until == null || it.publishedAt <= until }.map { it.id }
            "notifications" -> notificationViews(owner).filter { until == null || it.createdAt <= until }.map { it.id }
            else -> throw Refusal(422, "unknown_box", "알 수 없는 보관함입니다.")
        }
        val fresh = due.filter { it !in readBy(owner) }
        readBy(owner) += fresh
        return ReadAllResult(fresh.size)
    }

    // --- password reset ---

    private fun digits(phone: String) = phone.filter { it.isDigit() }

    private fun beginPhone(text: String): PhoneVerifyBegin {
        val body = json.parseToJsonElement(text).jsonObject
        val phone = digits(body["phone"]!!.jsonPrimitive.content)
        val tenant = body["tenant_code"]?.jsonPrimitive?.takeIf { it.isString }?.content ?: defaultTenant
        if (accounts.none { it.tenant == tenant && digits(it.phone) == phone && it.status == "active" }) {
            throw Refusal(404, "phone_not_found", "이 번호로 등록된 계정이 없습니다.")
        }
        val v = Verification(UUID.randomUUID().toString(), tenant, phone, "%06d".format((0..999_999).random()))
        verifications[v.id] = v
        return PhoneVerifyBegin(
            v.id, v.code, RECEIVER, "sms:$RECEIVER?body=${v.code}", "인증 문자를 보내 주세요",
            "아래 코드를 그대로 $RECEIVER 번호로 보내면 확인됩니다.", 3, MAX_CHECKS,
        )
    }

    /** The owner's phone sent the code: [key] is the verification's id or the code it sent. */
    fun phoneSent(key: String) {
        val v = verifications[key] ?: verifications.values.firstOrNull { it.code == key } ?: throw Refusal(404, "not_found", "없는 인증입니다.")
        v.sent = true
    }

    private fun checkPhone(id: String): PhoneVerifyCheck {
        val v = verifications[id] ?: throw Refusal(404, "not_found", "없는 인증입니다.")
        v.checks++
        if (v.sent) {
            v.token = v.token ?: UUID.randomUUID().toString()
            return PhoneVerifyCheck("verified", verificationToken = v.token)
        }
        if (v.checks > MAX_CHECKS) return PhoneVerifyCheck("expired", "확인 횟수를 넘었습니다. 처음부터 다시 해 주세요.")
        return PhoneVerifyCheck("waiting", "아직 문자가 오지 않았습니다.", checksLeft = MAX_CHECKS - v.checks)
    }

    private fun resetByPhone(request: PhoneResetRequest): PhoneResetReply {
        val v = verifications.values.firstOrNull { it.token != null && it.token == request.verificationToken }
            ?: throw Refusal(403, "verification_invalid", "휴대폰 인증이 끝나지 않았습니다.")
        val account = accounts.firstOrNull {
            it.tenant == v.tenant && digits(it.phone) == v.phone && (request.loginId.isBlank() || it.loginId == request.loginId)
        } ?: throw Refusal(404, "account_not_found", "이 번호와 아이디가 맞는 계정이 없습니다.")
        account.password = request.newPassword
        verifications.remove(v.id)
        return PhoneResetReply(true, account.loginId)
    }

    private fun resetByEmail(request: EmailResetRequest): EmailResetReply {
        accounts.firstOrNull { it.tenant == (request.tenantCode ?: defaultTenant) && it.loginId == request.loginId }
            ?.email?.takeIf { it.isNotBlank() }?.let { resetMails += it }
        return EmailResetReply(true)
    }

    companion object {
        const val RECEIVER = "01000000000"
        const val MAX_CHECKS = 20

        fun load(file: File = File("stubs/owner-api/seed.json")): OwnerApiServer = OwnerApiServer(
            Json { ignoreUnknownKeys = true }.decodeFromString(file.readText()),
            System.getProperty("owner.api.access.seconds", "900").toLong(),
        )
    }
}

/** Starts the replacement on owner.api.port (default 8080) until the process ends. */
fun main() {
    val server = OwnerApiServer.load().start(System.getProperty("owner.api.port", "8080").toInt())
    println("owner API replacement on http://127.0.0.1:${server.port}")
    Thread.currentThread().join()
}
