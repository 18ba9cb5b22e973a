/*
 * Draws the point at index i as a PointRow, and clicking that row passes the same point to onPick.
 */
package co.selmevia.owner.analytics

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

private class DetailItemsContent(
    val items: List<AnalyticsPoint>,
    val onPick: (AnalyticsPoint) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, i: Int) {
        val p = items[i]
        PointRow(p, { onPick(p) })
    }
}
