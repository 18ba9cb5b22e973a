/*
 * Two private response extensions turn inbox calls into Inbox values: 404 yields Unsupported, any
 * other non-2xx throws an OwnerFailure, and success wraps the decoded body or Unit.
 */
package co.selmevia.owner.notices

import co.selmevia.owner.api.OwnerFailure
import co.selmevia.owner.api.ownerFailure
import io.ktor.client.call.body
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsText
import io.ktor.http.HttpStatusCode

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
