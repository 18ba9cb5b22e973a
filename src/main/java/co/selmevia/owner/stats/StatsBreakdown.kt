/*
 * Renders statistics cards that compare net weights as proportional bars. DirectionCard compares
 * the inbound and outbound totals, and BreakdownCard draws one row per breakdown entry. Each card
 * converts its string net values with asPlotValue and takes the largest as the peak. Each row's
 * bar is then its value divided by that peak, so the largest entry fills the full width. A peak of
 * zero or less becomes null, and every bar then gets fraction 0 instead of a division by zero.
 */
package co.selmevia.owner.stats

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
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
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import kotlin.math.max

import co.selmevia.owner.api.Stats
import co.selmevia.owner.api.StatsBreakdown
import co.selmevia.owner.ownerColors
import co.selmevia.owner.tabular
import co.selmevia.owner.ui.asAmountKo
import co.selmevia.owner.ui.asPlotValue

/** 입고 / 출고 실중량을 비교 막대와 함께 보여준다. 건수가 0이면 카드를 숨긴다. */
@Composable
fun DirectionCard(stats: Stats) {
    // With a zero count nothing is emitted, so the caller gets no card rather than an empty one.
    if (stats.count == 0) return

    val inbound = asPlotValue(stats.inboundNet)
    val outbound = asPlotValue(stats.outboundNet)
    // For example, inbound 1200 and outbound 300 give a peak of 1200 and bars of 1.0 and 0.25. If
    // neither value is above 0, the peak is null.
    val peak = max(inbound, outbound).takeIf { it > 0f }
    MetricCard {
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            SectionHead("입출고", "실중량 기준입니다.")
            DirectionRow(
                label = "입고",
                count = stats.inbound,
                net = stats.inboundNet,
                netValue = inbound,
                peak = peak,
                color = ownerColors.inbound
            )
            DirectionRow(
                label = "출고",
                count = stats.outbound,
                net = stats.outboundNet,
                netValue = outbound,
                peak = peak,
                color = ownerColors.outbound
            )
        }
    }
}

/**
 * The row takes netValue already converted, so the card converts each net once and uses the same
 * number for both the peak and the bar.
 */
@Composable
private fun DirectionRow(
    label: String,
    count: Int,
    net: String,
    netValue: Float,
    peak: Float?,
    color: Color
) {
    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top
        ) {
            Text(
                text = "$label  ${count}건",
                color = ownerColors.text,
                style = MaterialTheme.typography.bodyMedium.tabular()
            )
            Text(
                text = asAmountKo(net) + " kg",
                color = color,
                style = MaterialTheme.typography.bodyMedium.tabular()
            )
        }
        // A null peak gives an empty bar. Meter clamps the division result, so a negative netValue
        // also shows as empty.
        Meter(
            fraction = if (peak != null) netValue / peak else 0f,
            color = color
        )
    }
}

/** 순중량 내역을 비교 막대와 함께 보여준다. 행이 없으면 카드를 숨긴다. */
@Composable
fun BreakdownCard(
    title: String,
    hint: String,
    rows: List<co.selmevia.owner.api.StatsBreakdown>
) {
    if (rows.isEmpty()) return
    // The fold starts at 0f, so a list whose values are all zero or negative yields 0, which
    // takeIf turns into null. For example, nets 50, 200 and 100 give a peak of 200 and fractions
    // of 0.25, 1.0 and 0.5.
    val peak = rows.fold(0f) { acc, r -> max(acc, asPlotValue(r.net)) }.takeIf { it > 0f }
    MetricCard {
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            SectionHead(title, hint)
            rows.forEach { row ->
                BreakdownRow(row, peak)
            }
        }
    }
}

@Composable
private fun BreakdownRow(row: StatsBreakdown, peak: Float?) {
    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top
        ) {
            // A weight with fill = false lets a long name shrink to leave room for the amount
            // text, without stretching short names.
            Text(
                text = row.name,
                modifier = Modifier.weight(1f, fill = false),
                color = ownerColors.text,
                style = MaterialTheme.typography.bodyMedium
            )
            Spacer(Modifier.padding(horizontal = 4.dp))
            Text(
                text = "${asAmountKo(row.net)} kg · ${row.sharePct}%",
                color = ownerColors.textMuted,
                style = MaterialTheme.typography.bodySmall.tabular()
            )
        }
        // Converting row.net with the same asPlotValue call used for the peak keeps the top row at
        // exactly 1.0.
        val fraction = if (peak != null) asPlotValue(row.net) / peak else 0f
        Meter(fraction = fraction, color = ownerColors.accent)
        Text(
            text = "${row.count}건",
            color = ownerColors.textMuted,
            style = MaterialTheme.typography.labelSmall.tabular()
        )
    }
}

/** 0..1 비율만큼 채워지는 가는 막대. */
@Composable
private fun Meter(fraction: Float, color: Color) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(6.dp)
            .clip(RoundedCornerShape(3.dp))
            .background(ownerColors.surfaceSunken)
    ) {
        // Clamping keeps the fill within the track for fractions above 1 or below 0. At 0 the fill
        // box is skipped, so only the sunken track shows.
        val frac = fraction.coerceIn(0f, 1f)
        if (frac > 0f) {
            Box(
                modifier = Modifier
                    .fillMaxWidth(frac)
                    .height(6.dp)
                    .clip(RoundedCornerShape(3.dp))
                    .background(color)
            )
        }
    }
}

@Composable
private fun SectionHead(title: String, hint: String) {
    Column {
        Text(
            text = title,
            color = ownerColors.text,
            style = MaterialTheme.typography.titleMedium
        )
        // A blank or empty hint draws no second line, leaving just the title.
        if (hint.isNotBlank()) {
            Text(
                text = hint,
                color = ownerColors.textMuted,
                style = MaterialTheme.typography.bodySmall
            )
        }
    }
}
