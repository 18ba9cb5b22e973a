package co.selmevia.owner.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Owner KPI snapshot for a date range.
 *
 * Weights and amounts arrive as strings. `countChangePct` / `netChangePct`
 * are percent strings and may be null.
 */
@Serializable
data class Stats(
    @SerialName("weighing_count") val count: Int,
    @SerialName("inbound_count") val inbound: Int,
    @SerialName("outbound_count") val outbound: Int,
    @SerialName("total_net_weight") val totalNet: String,
    @SerialName("average_net_weight") val averageNet: String,
    @SerialName("total_deduction") val totalDeduction: String,
    val start: String = "", // applied range start ("" when the server omits it)
    val end: String = "", // applied range end ("" when the server omits it)
    @SerialName("inbound_net_weight") val inboundNet: String = "0",
    @SerialName("outbound_net_weight") val outboundNet: String = "0",
    @SerialName("total_amount") val totalAmount: String = "0",
    @SerialName("voided_count") val voidedCount: Int = 0,
    @SerialName("previous_weighing_count") val previousCount: Int = 0,
    @SerialName("previous_total_net_weight") val previousNet: String = "0",
    @SerialName("count_change_pct") val countChangePct: String? = null, // percent string or null
    @SerialName("net_change_pct") val netChangePct: String? = null, // percent string or null
    @SerialName("busiest_day_label_ko") val busiestDay: String = "", // Korean day label or ""
    @SerialName("busiest_day_count") val busiestDayCount: Int = 0,
    val daily: List<StatsBucket> = emptyList(),
    @SerialName("by_product") val byProduct: List<StatsBreakdown> = emptyList(),
    @SerialName("by_customer") val byCustomer: List<StatsBreakdown> = emptyList(),
    @SerialName("by_vehicle") val byVehicle: List<StatsBreakdown> = emptyList(),
    val truncated: Boolean = false,
    @SerialName("note_ko") val note: String = "" // Korean footnote
) {
    // rangeKo: the applied range as "start ~ end" ("" when either end is blank).
    val rangeKo: String get() = if (start.isNotBlank() && end.isNotBlank()) "$start ~ $end" else ""
}
