/*
 * Renders one tare alert as a TareCard inside a lazy-list item.
 */
package co.selmevia.owner.analytics

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

private class DetailTareAlertItem(val alert: TareAlert) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        TareCard(alert)
    }
}
