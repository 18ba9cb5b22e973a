/*
 * Builds the lazy-list item for a series metric card: a muted tabular summary line, then the
 * series chart, then details of the picked point. The selection is held by the caller, so picked
 * comes in and new picks go out through onPick.
 */
package co.selmevia.owner.analytics

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import co.selmevia.owner.ownerColors
import co.selmevia.owner.tabular
import co.selmevia.owner.stats.MetricCard

private class DetailMetricCardItem(
    val series: AnalyticsSeries,
    val picked: AnalyticsPoint?,
    val onPick: (AnalyticsPoint?) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        MetricCard {
            Column(
                modifier = Modifier.padding(14.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                Text(
                    series.summary,
                    style = tabular(MaterialTheme.typography.bodySmall),
                    color = ownerColors.textMuted,
                )
                // The chart receives both the current pick and onPick, which it may call with a
                // newly picked point.
                SeriesChart(series, picked, onPick)
                // When picked is null nothing renders here, so the card ends at the chart.
                picked?.let { PickedPoint(it) }
            }
        }
    }
}
