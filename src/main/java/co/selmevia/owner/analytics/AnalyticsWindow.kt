/*
 * Fixed window choices, each pairing a day count with a label.
 */
package co.selmevia.owner.analytics

/** The insight window length in days, with its Korean label. */
enum class AnalyticsWindow(val days: Int, val labelKo: String) {
    MONTH(30, "1개월"),
    QUARTER(90, "3개월"),
    HALF(180, "6개월"),
    YEAR(365, "1년"),
}
