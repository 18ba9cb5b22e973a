/*
 * Maps the owner inbox endpoints onto InboxSource by building URLs from http.root, sending them
 * through the shared client and folding each response into an Inbox result. List and summary reads
 * go through the get helper with optional paging parameters, and read-all goes through the post
 * helper. Single-item marks post directly and read the response with done. A 404 becomes
 * Inbox.Unsupported rather than an error, so callers can treat a missing endpoint as an absent
 * feature.
 */
package co.selmevia.owner.notices

import co.selmevia.owner.api.OwnerFailure
import co.selmevia.owner.api.OwnerHttp
import co.selmevia.owner.api.ownerFailure
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.request.post
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsText
import io.ktor.http.HttpStatusCode
import io.ktor.http.encodeURLPathPart
import io.ktor.http.isSuccess

/**
 * [InboxSource] backed by the owner HTTP API: the inbox summary, the notice and
 * notification lists, marking single items read, and marking a whole box read.
 */
class NoticesApi(private val http: OwnerHttp) : InboxSource {
    override suspend fun summary(): Inbox<InboxSummary> = get("/owner/inbox/summary")

    override suspend fun notices(cursor: String?, limit: Int): Inbox<NoticeList> =
        get("/owner/notices", cursor, limit)

    override suspend fun notifications(cursor: String?, limit: Int): Inbox<NotificationList> =
        get("/owner/notifications", cursor, limit)

    override suspend fun markNoticeRead(id: String): Inbox<Unit> =
        http.client.post("${http.root}/owner/notices/${id.encodeURLPathPart()}/read").done()

    override suspend fun markNotificationRead(id: String): Inbox<Unit> =
        http.client.post("${http.root}/owner/notifications/${id.encodeURLPathPart()}/read").done()

    override suspend fun readAll(box: InboxBox, until: String?): Inbox<Int> =
        when (val r = post<ReadAllResult>("/owner/inbox/read-all", box, until)) {
            is Inbox.Ready -> Inbox.Ready(r.value.marked)
            Inbox.Unsupported -> Inbox.Unsupported
        }

    // A 404 answers Inbox.Unsupported; any other non-2xx status throws ownerFailure.

    private suspend inline fun <reified T : Any> get(
        path: String,
        cursor: String? = null,
        limit: Int? = null,
    ): Inbox<T> {
        val response = http.client.get(http.root + path) {
            limit?.let { parameter("limit", it) }
            // An empty cursor is dropped, so "" and null both request the first page.
            cursor?.takeIf { it.isNotEmpty() }?.let { parameter("cursor", it) }
        }
        if (response.status == HttpStatusCode.NotFound) return Inbox.Unsupported
        // The status checks run before body(), so an error body is read as text for ownerFailure
        // rather than decoded as T.
        if (!response.status.isSuccess()) throw ownerFailure(response.status.value, response.bodyAsText())
        return Inbox.Ready(response.body())
    }

    private suspend inline fun <reified T : Any> post(
        path: String,
        box: InboxBox,
        untilIso: String?,
    ): Inbox<T> {
        val response = http.client.post(http.root + path) {
            parameter("box", box.wire)
            // A blank until such as "  " is omitted, which is stricter than the get helper, where
            // only an empty cursor is dropped.
            untilIso?.takeIf { it.isNotBlank() }?.let { parameter("until", it) }
        }
        if (response.status == HttpStatusCode.NotFound) return Inbox.Unsupported
        if (!response.status.isSuccess()) throw ownerFailure(response.status.value, response.bodyAsText())
        return Inbox.Ready(response.body())
    }
}

/**
 * Maps an inbox response to an [Inbox] the screens can render.
 *
 * `404` becomes [Inbox.Unsupported]. Any other non-2xx surfaces as
 * [OwnerFailure], built from the status and the response body.
 */
@Throws(OwnerFailure::class)
private suspend inline fun <reified T : Any> HttpResponse.inbox(): Inbox<T> = when {
    // Checked before the range test, so 404 never throws.
    status == HttpStatusCode.NotFound -> Inbox.Unsupported
    // For example, 503 or 301 falls outside 200..299, so the body text is read and thrown.
    status.value !in 200..299 -> throw ownerFailure(status.value, bodyAsText())
    else -> Inbox.Ready(call.body<T>())
}

/** Like [inbox], but for responses whose body carries nothing of interest. */
private suspend fun HttpResponse.done(): Inbox<Unit> = when {
    // Same order as inbox, so 404 never throws.
    status == HttpStatusCode.NotFound -> Inbox.Unsupported
    status.value !in 200..299 -> throw ownerFailure(status.value, bodyAsText())
    else -> Inbox.Ready(Unit)
}
