/*
 * Fetches owner analytics through the shared OwnerHttp client and deserializes each response body
 * into the declared return type. Both calls send the window's day count. They add scale_house_id
 * only when an id is given.
 */
package co.selmevia.owner.analytics

import co.selmevia.owner.api.OwnerHttp
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.parameter

class AnalyticsApi(private val http: OwnerHttp) {
    suspend fun overview(
        window: AnalyticsWindow,
        scaleHouseId: String = "",
    ): AnalyticsOverview =
        http.client.get(http.root + "/owner/analytics/overview") {
            parameter("days", window.days)
            // A blank id leaves the parameter out entirely instead of sending an empty value.
            if (scaleHouseId.isNotBlank()) parameter("scale_house_id", scaleHouseId)
        }.body()

    suspend fun series(
        key: String,
        window: AnalyticsWindow,
        scaleHouseId: String = "",
    ): AnalyticsSeries =
        http.client.get(http.root + "/owner/analytics/series") {
            parameter("key", key)
            parameter("days", window.days)
            if (scaleHouseId.isNotBlank()) parameter("scale_house_id", scaleHouseId)
        }.body()
}
