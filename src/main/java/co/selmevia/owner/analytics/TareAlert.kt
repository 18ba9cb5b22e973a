package co.selmevia.owner.analytics

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * 차량별 '평상시 공차에서 벗어난 정도' 한 건. 서버 응답의 알림 항목을 그대로 담습니다.
 */
@Serializable
data class TareAlert(
    @SerialName("vehicle_no") val vehicle: String,
    val count: Int = 0,
    /** 평상시 공차. */
    @SerialName("mean_tare") val mean: String = "0",
    @SerialName("stdev_tare") val stdev: String = "0",
    /** 가장 최근 계량의 공차. */
    @SerialName("last_tare") val last: String = "0",
    /** 최근 - 평상시 공차. */
    @SerialName("last_delta") val delta: String = "0",
    /** 평상시 대비 편차율 %. */
    @SerialName("last_delta_pct") val deltaPct: String = "0",
    /** 등록 공차(있을 때). */
    @SerialName("registered_tare") val registered: String? = null,
    @SerialName("registered_delta_pct") val registeredDeltaPct: String? = null,
    val level: String = "unknown",
    @SerialName("level_label_ko") val levelLabel: String = "",
    @SerialName("note_ko") val note: String = "",
) {
    /** ``level`` → 등급. */
    val grade: AnomalyGrade get() = AnomalyGrade.of(level)
}
