/*
 * Defines week and month periods, each with a wire value and Korean labels.
 */
package co.selmevia.owner.api

/** 오너 통계 기간 — 주간/월간. */
enum class StatsPeriod(val wire: String, val labelKo: String, val netTitleKo: String) {
    WEEK("week", "주간", "주간 실중량"),
    MONTH("month", "월간", "월간 실중량"),
}
