/*
 * Holds one vehicle, customer and product pair's net-weight analysis as decoded by
 * kotlinx.serialization, with @SerialName mapping the snake_case JSON keys onto shorter property
 * names. Every constructor field has a default except key and vehicle, so a payload missing the
 * other keys still decodes. Statistics arrive as strings and are not parsed here. The two
 * getter-only properties have no backing field, so they are left out of serialization and
 * recomputed on each read; title joins the non-blank parts, so ("A1", "", "Sand") gives "A1  ·
 * Sand".
 */
package co.selmevia.owner.analytics

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/// 차량×고객×품목 쌍 분석 결과 1건.
///
/// 중앙값·CV·추세·직전 회차 대비 변화·수준 등급을 담는다.
@Serializable
data class AnalyticsPair(
    val key: String,
    @SerialName("vehicle_no") val vehicle: String,
    @SerialName("customer_name") val customer: String = "",
    @SerialName("product_name") val product: String = "",
    @SerialName("direction_label_ko") val directionLabel: String = "",  // 방향 한글 라벨

    // 기본 통계 (실중량=net_weight 기준)
    val count: Int = 0,
    @SerialName("voided_count") val voidedCount: Int = 0,
    // 수치는 문자열로 전달된다.
    @SerialName("mean_net_weight") val mean: String = "0",
    @SerialName("median_net_weight") val median: String = "0",
    @SerialName("stdev_net_weight") val stdev: String = "0",
    @SerialName("min_net_weight") val min: String = "0",
    @SerialName("max_net_weight") val max: String = "0",
    @SerialName("cv_pct") val cvPct: String = "0",                 // 변동계수 % (안정도)
    @SerialName("trend_per_weighing") val trend: String = "0",     // 회차당 추세

    // 마지막 회차 상세
    @SerialName("last_weighed_at") val lastAt: String = "",
    @SerialName("last_net_weight") val lastNet: String = "0",
    @SerialName("last_delta") val lastDelta: String = "0",
    @SerialName("last_delta_pct") val lastDeltaPct: String = "0",  // 직전 대비 변화율 %
    @SerialName("last_z") val lastZ: String? = null,               // 직전 회차 z-score

    // 등급
    val level: String = "unknown",                                 // 등급 키 (기본 unknown)
    @SerialName("level_label_ko") val levelLabel: String = "",
    @SerialName("summary_ko") val summary: String = "",
    @SerialName("basis_ko") val basis: String = "",                // 근거 설명
) {
    /**
     * Passes the raw level string to AnomalyGrade.of on every access instead of caching the
     * result, so the grade always matches the decoded level.
     */
    val grade: AnomalyGrade get() = AnomalyGrade.of(level)

    /** 차량번호 + 고객 + 품목 조합 제목 (빈 항목은 제외). */
    val title: String
        get() = listOf(vehicle, customer, product).filter { it.isNotBlank() }
            .joinToString("  ·  ")
}
