/*
 * Turns a weighing's wire level into a grade that carries a glyph, a fixed state fill and a
 * palette-dependent text color. Lookup falls back to UNKNOWN for any unmatched string.
 */
package co.selmevia.owner.analytics

import androidx.compose.ui.graphics.Color
import co.selmevia.owner.ui.OwnerPalette
import co.selmevia.owner.ui.ConsoleDark as TscStateColors

/**
 * The per-weighing verdict. Unknown wire values degrade to [UNKNOWN].
 *
 * Color never carries the meaning alone: every grade also owns a [mark]
 * glyph (! / △ / ✓).
 */
enum class AnomalyGrade(val wire: String, val mark: String) {
    ALERT("alert", "!"),
    WATCH("watch", "△"),
    NORMAL("normal", "✓"),
    UNKNOWN("unknown", "–"),
    ;

    /** A notable deviation. */
    val notable: Boolean get() = this == ALERT || this == WATCH

    /** Saturated state color for the grade. */
    val fill: Color
        get() = when (this) {
            ALERT -> TscStateColors.stateUnstable
            WATCH -> TscStateColors.stateWarn
            NORMAL -> TscStateColors.stateStable
            UNKNOWN -> TscStateColors.stateIdle
        }

    /** The foreground color for grade text and marks, from the palette's `stateText*` entries. */
    fun text(palette: OwnerPalette): Color = when (this) {
        ALERT -> palette.stateTextUnstable
        WATCH -> palette.stateTextWarn
        NORMAL -> palette.stateTextStable
        UNKNOWN -> palette.stateTextIdle
    }

    companion object {
        /**
         * A linear scan of the four entries with exact, case-sensitive matching, so "Alert"
         * returns UNKNOWN.
         */
        fun of(wire: String): AnomalyGrade =
            entries.firstOrNull { it.wire == wire } ?: UNKNOWN
    }
}
