/*
 * Renders the owner statistics screen: a period picker on top, then a spinner or an error note
 * while no stats are loaded, otherwise a scrolling list of cards. The bucket picked on the hero
 * card is the only local state, and it is passed down with a setter. Period changes go back to the
 * caller through onPeriod. Placeholder picks between the spinner and the message from the loading
 * flag alone.
 */
package co.selmevia.owner.stats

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
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import co.selmevia.owner.ownerColors
import co.selmevia.owner.api.Stats
import co.selmevia.owner.api.StatsBucket
import co.selmevia.owner.api.StatsPeriod

@Composable
fun StatsScreen(
    stats: Stats?,
    period: StatsPeriod,
    loading: Boolean,
    onPeriod: (StatsPeriod) -> Unit,
) {
    // The picked bucket is cleared whenever the period or the loaded range changes.
    var pickedDay by remember(period, stats?.start) { mutableStateOf<StatsBucket?>(null) }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(horizontal = 16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // The picker sits above the early return, so the period can still be changed when stats
        // are missing or failed to load.
        SegmentPicker(
            options = StatsPeriod.entries,
            selected = period,
            labelOf = { it.labelKo },
            onSelect = onPeriod,
        )

        if (stats == null) {
            Placeholder(loading)
            // Returning from the Column lambda skips the list, but the picker has already been
            // emitted.
            return@Column
        }

        LazyColumn(
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // The hero card comes before the count check, so it shows even for an empty range;
            // picks come back through onSelect into pickedDay.
            item { StatsHeroCard(stats, period, pickedDay, onSelect = { pickedDay = it }) }

            if (stats.count == 0) {
                item(content = StatsScreenItems.emptyPeriod)
                // With a count of zero, only the hero card and the empty notice appear, and all
                // breakdown cards are skipped.
                return@LazyColumn
            }

            item { DirectionCard(stats) }
            item {
                BreakdownCard(
                    title = "제품별",
                    hint = "실중량이 많은 순서입니다.",
                    rows = stats.byProduct,
                )
            }
            item {
                BreakdownCard(
                    title = "거래처별",
                    hint = "이름이 같은 거래처는 사업자등록번호로 구분했습니다.",
                    rows = stats.byCustomer,
                )
            }
            item {
                BreakdownCard(
                    title = "차량별",
                    hint = "실중량이 많은 순서입니다.",
                    rows = stats.byVehicle,
                )
            }
        }
    }
}

@Composable
private fun Placeholder(loading: Boolean) {
    // Null stats with loading false counts as a failed load, so the else branch shows the retry
    // hint in the warning color.
    if (loading) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(32.dp),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.Top,
        ) { CircularProgressIndicator(color = ownerColors.accent) }
    } else {
        Text(
            "통계를 불러오지 못했습니다. 목록 화면에서 아래로 당기면 다시 읽습니다.",
            color = ownerColors.stateTextWarn,
            style = MaterialTheme.typography.bodyMedium,
            modifier = Modifier.padding(vertical = 24.dp),
        )
    }
}
