/*
 * Calls two owner endpoints through the shared OwnerHttp client: list fetches scale houses, and
 * claim posts a fingerprint to claim a license. Both treat any status outside 200..299 as failure
 * and throw ownerFailure with the status code and raw body text. Otherwise they deserialize the
 * body into the return type.
 */
package co.selmevia.owner.houses

import co.selmevia.owner.api.OwnerHttp
import co.selmevia.owner.api.ownerFailure
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.contentType

/** 측정소 목록 조회와 지문 claim. */
class HousesApi(private val http: OwnerHttp) {
    suspend fun list(): List<ScaleHouse> {
        val response = http.client.get("${http.root}/owner/scale-houses")
        // 2xx 이외의 응답은 본문을 담아 실패로 던진다
        if (response.status.value !in 200..299) {
            throw ownerFailure(response.status.value, response.bodyAsText())
        }
        return response.body()
    }

    suspend fun claim(fingerprint: String): ClaimResult {
        val response =
            http.client.post("${http.root}/owner/licenses/claim") {
                contentType(ContentType.Application.Json)
                // The content type set above makes ClaimRequest go out as JSON.
                setBody(ClaimRequest(fingerprint))
            }
        if (response.status.value !in 200..299) {
            throw ownerFailure(response.status.value, response.bodyAsText())
        }
        return response.body()
    }
}
