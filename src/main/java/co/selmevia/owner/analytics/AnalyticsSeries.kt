/*
 * Holds one series of weighing statistics decoded from snake_case JSON through
 * kotlinx.serialization, with net-weight figures kept as strings. Every property has a default, so
 * absent keys decode to empty text, "0", an empty point list or a null tare alert.
 */
package co.selmevia.owner.analytics

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** One 차량/거래처/품목 series. */
@Serializable
data class AnalyticsSeries(
    val key: String = "",
    @SerialName("vehicle_no") val vehicle: String = "",
    @SerialName("customer_name") val customer: String = "",
    @SerialName("product_name") val product: String = "",
    @SerialName("direction_label_ko") val directionLabel: String = "",
    val start: String = "",
    val end: String = "",
    val count: Int = 0,
    @SerialName("mean_net_weight") val mean: String = "0",
    @SerialName("median_net_weight") val median: String = "0",
    @SerialName("stdev_net_weight") val stdev: String = "0",
    @SerialName("min_net_weight") val min: String = "0",
    @SerialName("max_net_weight") val max: String = "0",
    @SerialName("cv_pct") val cvPct: String = "0",
    @SerialName("trend_per_weighing") val trend: String = "0",
    @SerialName("band_low") val bandLow: String = "0",
    @SerialName("band_high") val bandHigh: String = "0",
    val points: List<AnalyticsPoint> = emptyList(),
    val tare: TareAlert? = null,
    @SerialName("summary_ko") val summary: String = "",
) {
    /**
     * Skips blank parts and joins the rest with a spaced dot, so vehicle "A", customer "" and
     * product "C" give "A  ·  C", and all-blank parts give "".
     */
    val title: String
        get() = listOf(vehicle, customer, product).filter { it.isNotBlank() }.joinToString("  ·  ")
}
