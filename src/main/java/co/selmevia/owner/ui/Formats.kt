/*
 * String extensions turn numeric text into grouped display amounts or chart floats; when parsing
 * fails they return the input, or 0 for charts.
 */
package co.selmevia.owner.ui

import java.math.RoundingMode

/** 금액 표시 (천단위 구분) */
fun String.asAmountKo(decimals: Int = 0): String = runCatching {
    if (this.isBlank()) return "-"
    // With decimals 0, "1234.5" rounds HALF_UP to 1235 and formats as "1,235".
    val bd = this.toBigDecimal().setScale(decimals, RoundingMode.HALF_UP)
    val fmt = if (decimals > 0) "%,.${decimals}f" else "%,.0f"
    String.format(fmt, bd)
}.getOrElse {
    this
}

const val NO_AMOUNT = "-"

/** 부호 포함 (+/-) */
fun String.asSignedKo(decimals: Int = 0): String = runCatching {
    val bd = this.toBigDecimal()
    // Zero takes the else branch, so it shows as "+0".
    val pos = bd.abs().toPlainString().asAmountKo(decimals)
    val sign = when (bd.signum()) {
        -1 -> "\u2212"   // U+2212 (minus)
        else -> "+"
    }
    "$sign$pos"
}.getOrElse { this }

/** 차트 수치 파싱(BigDecimal) */
fun String.asPlotValue(): Float = runCatching {
    this.toBigDecimal().toFloat()
}.getOrElse { 0f }

// Call forms used by the stats and analytics cards.
@JvmName("amountKoOf")
fun asAmountKo(value: String, decimals: Int = 0): String = value.asAmountKo(decimals)
@JvmName("signedKoOf")
fun asSignedKo(value: String, decimals: Int = 0): String = value.asSignedKo(decimals)
@JvmName("plotValueOf")
fun asPlotValue(value: String): Float = value.asPlotValue()
