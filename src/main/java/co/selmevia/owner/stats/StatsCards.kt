/*
 * Renders the owner statistics card for one week or month: the net weight total with a trend chip,
 * a line comparing with the previous period, a bar chart of daily buckets, a line for the chosen
 * day, summary cells and footnotes. StatsHeroCard holds no selection state of its own. The caller
 * supplies the chosen bucket and gets taps back through onSelect, so the chart and the chosen-day
 * line stay in step only if the caller feeds the tapped bucket back in as selected. The private
 * helpers each read one part of Stats and emit nothing when their data is empty.
 */
package co.selmevia.owner.stats

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import co.selmevia.owner.ownerColors
import co.selmevia.owner.tabular
import co.selmevia.owner.api.Stats
import co.selmevia.owner.api.StatsBucket
import co.selmevia.owner.api.StatsPeriod
import co.selmevia.owner.ui.asAmountKo
import co.selmevia.owner.ui.asPlotValue
import co.selmevia.owner.ui.asSignedKo

/**
 * Lays out the sections top to bottom in a fixed order, and every section except the chart, the
 * chosen-day line and the summary row may emit nothing.
 */
@Composable
fun StatsHeroCard(
    stats: Stats,
    period: StatsPeriod,
    selected: StatsBucket?,
    onSelect: (StatsBucket?) -> Unit,
) {
    MetricCard {
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp),
        ) {
            // The date range line is dropped entirely when the range text is blank, so the period
            // title moves up to the top.
            if (stats.rangeKo.isNotBlank()) {
                Text(
                    stats.rangeKo,
                    color = ownerColors.textMuted,
                    style = MaterialTheme.typography.labelMedium.tabular(),
                )
            }
            Text(
                period.netTitleKo,
                color = ownerColors.textMuted,
                style = MaterialTheme.typography.labelLarge,
            )
            // Bottom alignment plus the 4dp bottom padding on the unit keeps the small unit text
            // level with the foot of the large total.
            Row(verticalAlignment = Alignment.Bottom) {
                Text(
                    stats.totalNet.asAmountKo(),
                    color = ownerColors.text,
                    fontWeight = FontWeight.SemiBold,
                    style = MaterialTheme.typography.displaySmall,
                )
                Text(
                    "  kg",
                    modifier = Modifier.padding(bottom = 4.dp),
                    color = ownerColors.textMuted,
                    style = MaterialTheme.typography.titleMedium,
                )
                // The weighted spacer takes up all the leftover width, which pushes the trend chip
                // to the right edge of the row.
                Spacer(Modifier.weight(1f))
                TrendChip(stats.netChangePct)
            }
            PreviousLine(stats, period)
            Spacer(Modifier.height(10.dp))
            // The chart gets the same selected bucket and callback, so a tap there reaches the
            // caller, who must pass it back for the chosen-day line below to change.
            co.selmevia.owner.stats.StatsChart(
                stats.daily,
                selected,
                onSelect,
            )
            Spacer(Modifier.height(6.dp))
            SelectedDayLine(selected)
            Row(
                modifier = Modifier.fillMaxWidth().padding(top = 6.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top,
            ) {
                Cell("완료 계량", "${stats.count}건")
                Cell("평균", "${stats.averageNet.asAmountKo()} kg")
                Cell("감량 합계", "${stats.totalDeduction.asAmountKo()} kg")
            }
            BusiestLine(stats)
            Footnotes(stats)
        }
    }
}

/**
 * Draws nothing when the change text is null or blank. Otherwise a positive value gets the stable
 * colour and ▲, a value of exactly zero gets the muted colour and ＝, and any other value gets the
 * warning colour and ▼.
 */
@Composable
private fun TrendChip(pct: String?) {
    if (pct.isNullOrBlank()) return
    val value = pct.asPlotValue()
    val up = value > 0
    val flat = value == 0f
    val color = when {
        flat -> ownerColors.textMuted
        up -> ownerColors.stateTextStable
        else -> ownerColors.stateTextWarn
    }
    val mark = when {
        flat -> "＝"
        up -> "▲"
        else -> "▼"
    }
    Text(
        "$mark ${pct.asSignedKo(1)}%",
        modifier = Modifier
            .clip(RoundedCornerShape(8.dp))
            .background(ownerColors.surfaceSunken)
            .padding(horizontal = 10.dp, vertical = 4.dp),
        color = color,
        fontWeight = FontWeight.SemiBold,
        style = MaterialTheme.typography.titleMedium,
    )
}

@Composable
private fun PreviousLine(stats: Stats, period: StatsPeriod) {
    // Only WEEK gets the previous-week label; every other period falls back to the previous-month
    // label.
    val label = if (period == StatsPeriod.WEEK) "전주" else "전월"
    // With no previous records the net total is not shown. A notice that no comparison was made is
    // shown instead, and the function returns early.
    if (stats.previousCount == 0) {
        Text(
            "$label 기록이 없어 증감을 비교하지 않았습니다.",
            color = ownerColors.textMuted,
            style = MaterialTheme.typography.bodySmall,
        )
        return
    }
    Text(
        "$label  ${stats.previousNet.asAmountKo()} kg · ${stats.previousCount}건",
        color = ownerColors.textMuted,
        style = MaterialTheme.typography.bodySmall.tabular(),
    )
}

@Composable
private fun SelectedDayLine(selected: StatsBucket?) {
    // There are three cases: a tap hint when nothing is chosen, a no-weighings note when the
    // chosen day has a count of 0, and otherwise the day's count and net weight.
    val text = if (selected == null) {
        "막대를 누르면 그 날의 실중량을 볼 수 있습니다."
    } else if (selected.count == 0) {
        "${selected.label}  계량 없음"
    } else {
        "${selected.label}  ${selected.count}건 · ${selected.net.asAmountKo()} kg"
    }
    Text(
        text,
        modifier = Modifier.fillMaxWidth(),
        color = if (selected == null) ownerColors.textMuted else ownerColors.text,
        textAlign = TextAlign.Center,
        style = MaterialTheme.typography.bodySmall.tabular(),
    )
}

@Composable
private fun BusiestLine(stats: Stats) {
    // Hidden when either the count is zero or the day label is blank, so a half-filled value is
    // never shown.
    if (stats.busiestDayCount == 0 || stats.busiestDay.isBlank()) return
    Text(
        "가장 바빴던 날  ${stats.busiestDay} · ${stats.busiestDayCount}건",
        color = ownerColors.textMuted,
        style = MaterialTheme.typography.bodySmall.tabular(),
    )
}

@Composable
private fun Footnotes(stats: Stats) {
    // The voided-records note appears only when at least one record was voided and left out of the
    // totals.
    if (stats.voidedCount > 0) {
        Text(
            "무효 ${stats.voidedCount}건은 합계에서 제외했습니다.",
            color = ownerColors.textMuted,
            style = MaterialTheme.typography.bodySmall,
        )
    }
    // Any non-blank note from the stats is shown in the warning colour, below the voided note.
    if (stats.note.isNotBlank()) {
        Text(stats.note, color = ownerColors.stateTextWarn, style = MaterialTheme.typography.bodySmall)
    }
}

/**
 * Puts a small muted label above a larger value; the summary row spaces three of these evenly
 * across its width.
 */
@Composable
private fun Cell(label: String, value: String) {
    Column {
        Text(label, color = ownerColors.textMuted, style = MaterialTheme.typography.labelSmall)
        Text(value, color = ownerColors.text, style = MaterialTheme.typography.titleMedium)
    }
}
