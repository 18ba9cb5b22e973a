/*
 * Picks the body for the active tab and wires it to shared state. Each branch reads current values
 * out of the MutableState holders, passes plain values down, and turns callbacks back into writes
 * on those holders. The proofs tab's refresh launches refreshOwnerData in the given scope, so the
 * fetch runs outside composition.
 */
package co.selmevia.owner

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import co.selmevia.owner.analytics.AnalyticsApi
import co.selmevia.owner.analytics.AnalyticsScreen
import co.selmevia.owner.api.OwnerApi
import co.selmevia.owner.api.Proof
import co.selmevia.owner.api.Stats
import co.selmevia.owner.api.StatsPeriod
import co.selmevia.owner.houses.ScaleHouse
import co.selmevia.owner.stats.StatsScreen
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** 선택된 탭에 맞는 화면 내용을 그린다. */
@Composable
internal fun OwnerTabContent(
    analytics: AnalyticsApi,
    scope: CoroutineScope, api: OwnerApi,
    tabState: MutableState<OwnerTab>,
    selectedHouseState: MutableState<String>, statsState: MutableState<Stats?>, periodState: MutableState<StatsPeriod>,
    statsLoadingState: MutableState<Boolean>, messageState: MutableState<String>,
    proofsState: MutableState<List<Proof>>, scaleHousesState: MutableState<List<ScaleHouse>>,
    refreshingState: MutableState<Boolean>, selectedState: MutableState<Proof?>,
) {
    // The when covers all three OwnerTab values, so adding a tab needs a new branch here.
    when (tabOf(tabState)) {
        // Analytics only needs the selected house id; the other state is not read in this branch.
        OwnerTab.ANALYTICS -> AnalyticsScreen(analytics, scaleHouseId = selectedHouseOf(selectedHouseState))
        OwnerTab.STATS -> {
            val stats = statsOf(statsState); val period = periodOf(periodState); val statsLoading = statsLoadingOf(statsLoadingState)
            // Picking a period only writes periodState; this branch does not fetch stats itself.
            StatsScreen(stats, period, statsLoading) { p -> setPeriod(periodState, p) }
        }
        OwnerTab.PROOFS -> {
            val message = messageOf(messageState); val stats = statsOf(statsState)
            val period = periodOf(periodState); val proofs = proofsOf(proofsState); val scaleHouses = scaleHousesOf(scaleHousesState)
            val selectedHouse = selectedHouseOf(selectedHouseState); val refreshing = refreshingOf(refreshingState)
            // With no scale house yet, the empty list points to registering one.
            // onOpen stores the tapped proof in selectedState; it clears nothing.
            ProofListBody(
                scaleHouses.isEmpty(), message, stats, period, proofs, scaleHouses, selectedHouse, refreshing,
                onHouse = { houseId -> setSelectedHouse(selectedHouseState, houseId) },
                onRefresh = { scope.launch { refreshOwnerData(refreshingState, api, selectedHouseState, proofsState, periodState, statsState) } },
                onOpen = { setSelected(selectedState, it) },
            )
        }
    }
}

// Readers and writers of the shared state holders.
internal fun tabOf(state: MutableState<OwnerTab>) = state.value
internal fun selectedHouseOf(state: MutableState<String>) = state.value
internal fun statsOf(state: MutableState<Stats?>) = state.value
internal fun periodOf(state: MutableState<StatsPeriod>) = state.value
internal fun statsLoadingOf(state: MutableState<Boolean>) = state.value
internal fun messageOf(state: MutableState<String>) = state.value
internal fun proofsOf(state: MutableState<List<Proof>>) = state.value
internal fun scaleHousesOf(state: MutableState<List<ScaleHouse>>) = state.value
internal fun refreshingOf(state: MutableState<Boolean>) = state.value
internal fun setPeriod(state: MutableState<StatsPeriod>, value: StatsPeriod) { state.value = value }
internal fun setSelectedHouse(state: MutableState<String>, value: String) { state.value = value }
internal fun setSelected(state: MutableState<Proof?>, value: Proof?) { state.value = value }
internal fun setRefreshing(state: MutableState<Boolean>, value: Boolean) { state.value = value }
internal fun setProofs(state: MutableState<List<Proof>>, value: List<Proof>) { state.value = value }
internal fun setStats(state: MutableState<Stats?>, value: Stats?) { state.value = value }
