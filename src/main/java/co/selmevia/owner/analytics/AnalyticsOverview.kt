/*
 * Holds a date-range analytics summary decoded from snake_case JSON with kotlinx.serialization;
 * its derived properties format the range and total both alert lists.
 */
package co.selmevia.owner.analytics

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every field has a default, so a missing JSON key decodes to zero, empty or false instead of
 * failing. The alerts and pairs lists share the AnalyticsPair type.
 */
@Serializable
data class AnalyticsOverview(
    val start: String = "",
    val end: String = "",
    @SerialName("weighing_count") val weighingCount: Int = 0,
    @SerialName("voided_count") val voidedCount: Int = 0,
    @SerialName("pair_count") val pairCount: Int = 0,
    @SerialName("vehicle_count") val vehicleCount: Int = 0,
    val truncated: Boolean = false,
    @SerialName("note_ko") val note: String = "",
    val alerts: List<AnalyticsPair> = emptyList(),
    @SerialName("tare_alerts") val tareAlerts: List<TareAlert> = emptyList(),
    val pairs: List<AnalyticsPair> = emptyList(),
) {
    /** "start ~ end", or empty when either bound is blank. */
    val rangeKo: String
        get() = if (start.isNotBlank() && end.isNotBlank()) "$start ~ $end" else ""

    /** Number of alerts plus tare alerts. */
    val attentionCount: Int get() = alerts.size + tareAlerts.size
}
