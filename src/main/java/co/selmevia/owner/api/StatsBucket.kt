package co.selmevia.owner.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** 기간 단위별 통계 한 줄 — 건수(count)와 실중량(net) 합. */
@Serializable
data class StatsBucket(
    val key: String = "",
    @SerialName("label_ko") val label: String = "",
    val count: Int = 0,
    @SerialName("net_weight") val net: String = "0",
)
