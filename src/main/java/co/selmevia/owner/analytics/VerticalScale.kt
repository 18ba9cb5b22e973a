/*
 * Holds a low-to-high vertical range whose span falls back to 1 when high is not above low.
 */
package co.selmevia.owner.analytics

internal data class VerticalScale(val low: Float, val high: Float) {
    // 범위가 0 이하(평탄/단일점)면 나누기 0을 막기 위해 1을 쓴다.
    val span: Float get() = (high - low).takeIf { it > 0f } ?: 1f
}
