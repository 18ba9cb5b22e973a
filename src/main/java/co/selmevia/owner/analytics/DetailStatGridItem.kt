/*
 * Renders the series' stat grid as one lazy-list item, using only series.
 */
package co.selmevia.owner.analytics

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

private class DetailStatGridItem(val series: AnalyticsSeries) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        StatGrid(series)
    }
}
