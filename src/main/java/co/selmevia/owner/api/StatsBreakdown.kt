package co.selmevia.owner.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

// 통계 breakdown 한 행.
@Serializable
data class StatsBreakdown(
    val name: String = "",
    val count: Int = 0,
    @SerialName("net_weight") val net: String = "0",
    @SerialName("share_pct") val sharePct: String = "0",
)
