/*
 * Decodes one scored weighing with kotlinx.serialization, mapping snake_case wire keys to short
 * property names. Every field but the id has a default, so an absent key yields zero, empty, null
 * or "normal"; the grade is derived from level.
 */
package co.selmevia.owner.analytics

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * One scored weighing. All decimals (kg and percentages) come over the wire
 * as decimal strings and stay strings here.
 */
@Serializable
data class AnalyticsPoint(
    @SerialName("weighing_id") val id: String,
    /** The weighing's `seq_no`. */
    @SerialName("seq_no") val seq: Int = 0,
    @SerialName("weighed_at") val at: String = "",
    @SerialName("net_weight") val net: String = "0",
    @SerialName("tare_weight") val tare: String = "0",
    @SerialName("gross_weight") val gross: String = "0",
    val delta: String = "0",
    @SerialName("delta_pct") val deltaPct: String = "0",
    /** Z-score, null when undefined. */
    val z: String? = null,
    val level: String = "normal",
) {
    /**
     * Recomputed on each read, so a level no grade knows, such as "spike", reads as UNKNOWN.
     */
    val grade: AnomalyGrade
        get() = AnomalyGrade.of(level)
}
