/*
 * Shows how one pair's individual weighings vary over a window and lets the user pick one to
 * inspect. SeriesScreen fetches the series from the api inside a LaunchedEffect and keeps three
 * pieces of remembered state: the series, a failure message and the picked point. Detail lays out
 * a scrolling list with the chart, the picked point's values, a statistics grid, an optional tare
 * alert, a legend and one row per weighing. Tapping a chart point or a row calls onSelect, which
 * writes back into picked, so the chart and the picked-point text recompose together.
 */
package co.selmevia.owner.analytics

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import co.selmevia.owner.ownerColors
import co.selmevia.owner.tabular
import co.selmevia.owner.stats.MetricCard
import co.selmevia.owner.ui.asAmountKo
import co.selmevia.owner.ui.asSignedKo
import kotlinx.coroutines.CancellationException

/**
 * 한 조합의 개별 계량을 쌓은 세리즈 화면.
 * 닫기 버튼은 onClose를 부른다.
 */
@Composable
fun SeriesScreen(
    api: AnalyticsApi,
    pair: AnalyticsPair,
    window: AnalyticsWindow,
    scaleHouseId: String,
    onClose: () -> Unit,
) {
    // Null means no series has loaded yet. The loading spinner depends on this staying null until
    // the first successful fetch.
    var series by remember { mutableStateOf<AnalyticsSeries?>(null) }
    // An empty string means no error. A failed load never clears series, so data from an earlier
    // successful load stays on screen below the warning.
    var failure by remember { mutableStateOf("") }
    // 기본 선택은 최신 회차.
    var picked by remember { mutableStateOf<AnalyticsPoint?>(null) }

    // The effect restarts whenever the pair key, window or scale house id changes. The previous
    // series stays visible until the new fetch succeeds.
    LaunchedEffect(pair.key, window, scaleHouseId) {
        runCatching { api.series(pair.key, window, scaleHouseId) }
            .onSuccess {
                series = it
                failure = ""
                // An empty points list yields null here, so no picked-point block is drawn until a
                // point is tapped.
                picked = it.points.lastOrNull()
            }
            .onFailure {
                // A cancelled fetch belongs to an effect that a newer one replaced.
                if (it is CancellationException) throw it
                failure = "추이를 불러오지 못했습니다."
            }
    }

    Column(
        modifier = Modifier.fillMaxSize().padding(horizontal = 16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            TextButton(onClick = onClose) { Text("‹  닫기") }
        }
        Text(
            text = pair.vehicle,
            style = MaterialTheme.typography.titleLarge,
            color = ownerColors.text,
        )
        PairLine(pair, true)
        if (failure.isNotBlank()) {
            Text(
                text = failure,
                color = ownerColors.stateTextWarn,
                modifier = Modifier.padding(vertical = 12.dp),
            )
        }
        // The series is copied into a local val so it can be smart-cast to non-null in the branch
        // below.
        val current = series
        when {
            current == null -> Row(
                modifier = Modifier.fillMaxWidth().padding(32.dp),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.Top,
            ) {
                // If the first load fails, series stays null and failure is set. The row then
                // stays empty, and only the warning text above it is visible.
                if (failure.isBlank()) {
                    CircularProgressIndicator(color = ownerColors.accent)
                }
            }
            else -> Detail(series = current, picked = picked, onSelect = { picked = it })
        }
    }
}

@Composable
private fun Detail(
    series: AnalyticsSeries,
    picked: AnalyticsPoint?,
    onSelect: (AnalyticsPoint?) -> Unit,
) {
    // Every section is a LazyColumn item, so the header stays fixed while the chart, stats and
    // rows scroll under it.
    LazyColumn(
        modifier = Modifier.padding(top = 10.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        // The chart and the picked point share one item so they always scroll together as a single
        // block.
        item {
            SeriesChart(series = series, selected = picked, onSelect = onSelect)
            picked?.let { PickedPoint(point = it) }
        }
        item { StatGrid(series = series) }
        // This item is only added when the series carries a tare value.
        series.tare?.let { tare -> item { TareCard(alert = tare) } }
        item { seriesLegend() }
        // Points are listed in reverse, so the latest entry, the same one chosen by default, comes
        // first. Keying by id keeps row state stable across reloads, but it requires ids to be
        // unique within a series.
        items(series.points.reversed(), key = { it.id }) { point ->
            PointRow(point = point, onClick = { onSelect(point) })
        }
    }
}

/** 선택된 회차 — 무엇을 짚었는지 + 그 때의 값(ko-KR). */
@Composable
internal fun PickedPoint(point: AnalyticsPoint) {
    Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
        // Shows the day and then the point's sequence number, for example "#12", so repeated
        // weighings on the same day can be told apart.
        Text(
            text = "${point.at.asDayKo()}  ·  #${point.seq}",
            style = tabular(MaterialTheme.typography.labelMedium),
            color = ownerColors.textMuted,
        )
        // This line is tinted with the grade colour, which matches the row's delta text in
        // PointRow.
        Text(
            text = "${asAmountKo(point.net)} kg  (평균 대비 ${asSignedKo(point.delta)} kg · ${point.deltaPct}%)",
            style = tabular(MaterialTheme.typography.bodyMedium),
            color = point.grade.textColor,
        )
        Text(
            text = "공차 ${asAmountKo(point.tare)} kg · 총중량 ${asAmountKo(point.gross)} kg",
            style = tabular(MaterialTheme.typography.bodySmall),
            color = ownerColors.textMuted,
        )
    }
}

/** 한 화면에서 통계를 읽는다 — 건수·평균·중앙값·편차·변동계수·범위·건당 추세. */
@Composable
internal fun StatGrid(series: AnalyticsSeries) {
    MetricCard {
        Column(
            modifier = Modifier.padding(14.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top,
            ) {
                // The count is the only cell shown with the "건" unit. The amount cells pass no
                // unit.
                StatCell("계량", series.count.toString(), "건")
                StatCell("평균", asAmountKo(series.mean))
                StatCell("중앙값", asAmountKo(series.median))
            }
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top,
            ) {
                StatCell("표준편차", asAmountKo(series.stdev))
                // cvPct is passed through without asAmountKo, so it is shown exactly as the series
                // supplies it, followed by "%".
                StatCell("변동계수", series.cvPct, "%")
                StatCell("최소~최대", "${asAmountKo(series.min)}~${asAmountKo(series.max)}")
            }
            // Trend is the signed change in kg per weighing, for example "+1.5" meaning each later
            // weighing runs about 1.5 kg heavier.
            Text(
                text = "추세  계량 1건마다 ${asSignedKo(series.trend)} kg",
                style = tabular(MaterialTheme.typography.bodySmall),
                color = ownerColors.textMuted,
            )
        }
    }
}

/** 한 회차 — 값, 기준 대비 증감, 등급. 탭하면 그 회차를 고른다. */
@Composable
internal fun PointRow(
    point: AnalyticsPoint,
    onClick: () -> Unit,
) {
    // The grade colour is read once and shared by the delta line and the grade-mark line.
    val ink = point.grade.textColor
    // The whole card is the tap target. Tapping it runs onClick, which Detail wires to onSelect
    // for this point.
    MetricCard(onClick = onClick) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 14.dp, vertical = 10.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Column {
                Text(
                    text = point.at.asDayKo(),
                    style = tabular(MaterialTheme.typography.labelMedium),
                    color = ownerColors.textMuted,
                )
                Text(
                    text = "${asAmountKo(point.net)} kg",
                    style = tabular(MaterialTheme.typography.bodyMedium),
                    color = ownerColors.text,
                )
            }
            Column(horizontalAlignment = Alignment.End) {
                Text(
                    text = "${asSignedKo(point.delta)} kg",
                    style = tabular(MaterialTheme.typography.bodyMedium),
                    color = ink,
                )
                Text(
                    text = "${point.grade.mark} ${point.deltaPct}%",
                    style = tabular(MaterialTheme.typography.labelSmall),
                    color = ink,
                )
            }
        }
    }
}
