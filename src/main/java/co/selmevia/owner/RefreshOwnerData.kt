/*
 * Pull-to-refresh reload: raises the refreshing flag, refetches proofs for the selected house and
 * stats for the current period, then lowers the flag.
 */
package co.selmevia.owner

import androidx.compose.runtime.MutableState
import co.selmevia.owner.api.OwnerApi
import co.selmevia.owner.api.Proof
import co.selmevia.owner.api.Stats
import co.selmevia.owner.api.StatsPeriod

/** 당겨서 새로고침 — 증명서(선택된 집)·통계를 다시 받아온다. 진행 중 표시. */
internal suspend fun refreshOwnerData(
    refreshingState: MutableState<Boolean>, api: OwnerApi, selectedHouseState: MutableState<String>,
    proofsState: MutableState<List<Proof>>, periodState: MutableState<StatsPeriod>, statsState: MutableState<Stats?>,
) {
    setRefreshing(refreshingState, true)
    // A failed fetch is swallowed and keeps the previous proofs; the stats fetch is still
    // attempted.
    runCatching { api.proofs(selectedHouseOf(selectedHouseState)) }.onSuccess { setProofs(proofsState, it) }
    runCatching { api.stats(periodOf(periodState)) }.onSuccess { setStats(statsState, it) }
    setRefreshing(refreshingState, false)
}
