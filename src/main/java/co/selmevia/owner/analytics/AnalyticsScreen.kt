/*
 * Shows an analytics dashboard in which a window picker triggers loading an overview from the API.
 * The overview is rendered as a summary card, alert sections and a list of grouped pairs.
 * AnalyticsScreen keeps the chosen window, the loaded overview, a loading flag, failure text and
 * the selected pair as remembered state. A LaunchedEffect reloads the overview whenever the window
 * or scale house id changes. Tapping an alert card or a pair row sets the selected pair, which
 * replaces the whole screen with SeriesScreen until its back callback clears the selection.
 */
package co.selmevia.owner.analytics

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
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
import co.selmevia.owner.stats.SegmentPicker
import kotlinx.coroutines.CancellationException

@Composable
fun AnalyticsScreen(api: AnalyticsApi, scaleHouseId: String = "") {
    var window by remember { mutableStateOf(AnalyticsWindow.QUARTER) }
    var overview by remember { mutableStateOf<AnalyticsOverview?>(null) }
    var loading by remember { mutableStateOf(true) }
    var failure by remember { mutableStateOf("") }
    var selectedPair by remember { mutableStateOf<AnalyticsPair?>(null) }

    // Keyed on both window and scaleHouseId, so changing either restarts this effect and cancels
    // any load still in flight before a new one begins.
    LaunchedEffect(window, scaleHouseId) {
        loading = true
        runCatching { api.overview(window, scaleHouseId) }
            .onSuccess {
                overview = it
                failure = ""
            }
            .onFailure {
                // A cancelled load belongs to an effect that a newer one replaced, which owns
                // loading and failure now.
                if (it is CancellationException) throw it
                // The previous overview is left in place on failure, so the last good report stays
                // visible below the warning text.
                failure = "분석 자료를 불러오지 못했습니다. 잠시 후 다시 시도해 주세요."
            }
        loading = false
    }

    // While a pair is selected, the function returns early and only SeriesScreen composes.
    // Clearing the selection brings the list back with the same window and overview, since that
    // state lives here rather than in SeriesScreen.
    selectedPair?.let { pair ->
        SeriesScreen(
            api,
            pair,
            window,
            scaleHouseId,
            { selectedPair = null }
        )
        return
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(horizontal = 16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        SegmentPicker(
            AnalyticsWindow.entries,
            window,
            { it.labelKo },
            { window = it }
        )

        when {
            // The spinner shows only when nothing has loaded yet. On later reloads, such as after
            // switching the window, loading is true but the old overview is still drawn until the
            // new one arrives.
            loading && overview == null -> Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(32.dp),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.Top
            ) {
                CircularProgressIndicator(color = ownerColors.accent)
            }

            else -> {
                // A successful load resets the failure text to blank, so the warning disappears
                // once a retry succeeds.
                if (failure.isNotBlank()) {
                    Text(
                        text = failure,
                        modifier = Modifier.padding(vertical = 12.dp),
                        color = ownerColors.stateTextWarn
                    )
                }
                overview?.let { report ->
                    Body(
                        overview = report,
                        onOpen = { selectedPair = it }
                    )
                }
            }
        }
    }
}

/**
 * Lays out the report in a single LazyColumn in this order: summary, the alert section and the
 * tare section (each only when its list is non-empty), then all pairs.
 */
@Composable
private fun Body(
    overview: AnalyticsOverview,
    onOpen: (AnalyticsPair) -> Unit
) {
    LazyColumn(verticalArrangement = Arrangement.spacedBy(10.dp)) {
        item { Summary(overview) }

        if (overview.alerts.isNotEmpty()) {
            item {
                SectionTitle(
                    "확인이 필요한 계량 ${overview.alerts.size}건",
                    "평소와 다릅니다. 원인은 여러 가지일 수 있으니 확인해 보세요."
                )
            }
            // Item keys carry a section prefix ("alert-", "tare-", "pair-"). This lets a pair that
            // appears both as an alert and in the full list keep distinct keys, which LazyColumn
            // requires to be unique.
            items(
                count = overview.alerts.size,
                key = { index -> "alert-${overview.alerts[index].key}" }, contentType = { null }
            ) { index ->
                val pair = overview.alerts[index]
                AlertCard(pair, { onOpen(pair) })
            }
        }

        if (overview.tareAlerts.isNotEmpty()) {
            item {
                SectionTitle(
                    "저장된 공차 재차 편차",
                    "같은 차량이 다시 들어왔는데 이전 공차와 달라진 기록입니다."
                )
            }
            items(
                count = overview.tareAlerts.size,
                key = { index -> "tare-${overview.tareAlerts[index].vehicle}" }, contentType = { null }
            ) { index ->
                TareCard(overview.tareAlerts[index])
            }
        }

        // The header count comes from pairCount, not from pairs.size, so it reflects the number
        // the API reports.
        item {
            SectionTitle(
                "전체 조합 ${overview.pairCount}개",
                "차량 · 거래처 · 제품 · 입출고가 같은 계량끼리 묶었습니다."
            )
        }
        // With no pairs, the header still shows its count and an empty-state item follows it.
        if (overview.pairs.isEmpty()) {
            item(content = AnalyticsScreenItems.emptyPeriod)
        }
        items(
            count = overview.pairs.size,
            key = { index -> "pair-${overview.pairs[index].key}" }, contentType = { null }
        ) { index ->
            val pair = overview.pairs[index]
            PairRow(pair, { onOpen(pair) })
        }
    }
}

/**
 * Builds the headline card: an optional date-range line, four counters in one row, then up to two
 * optional notes.
 */
@Composable
private fun Summary(overview: AnalyticsOverview) {
    MetricCard {
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
            horizontalAlignment = Alignment.Start
        ) {
            if (overview.rangeKo.isNotBlank()) {
                Text(
                    overview.rangeKo,
                    color = ownerColors.textMuted,
                    style = tabular(MaterialTheme.typography.labelMedium)
                )
            }
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.Top
            ) {
                StatCell("계량", overview.weighingCount.toString(), "건")
                StatCell("조합", overview.pairCount.toString(), "개")
                StatCell("차량", overview.vehicleCount.toString(), "대")
                StatCell("확인 필요", overview.attentionCount.toString(), "건")
            }
            // The voided line appears only for a positive count; for example, voidedCount 3 shows
            // a line saying 3 voided weighings were left out of the averages, while 0 shows
            // nothing.
            if (overview.voidedCount > 0) {
                Text(
                    "무효 ${overview.voidedCount}건은 평균에서 제외했습니다.",
                    color = ownerColors.textMuted,
                    style = MaterialTheme.typography.bodySmall
                )
            }
            // The API-supplied note is shown in the warning color, and only when it is non-blank.
            if (overview.note.isNotBlank()) {
                Text(
                    overview.note,
                    color = ownerColors.stateTextWarn,
                    style = MaterialTheme.typography.bodySmall
                )
            }
        }
    }
}
