/*
 * Holds two fixed composable lambdas for the series screen: a row that pairs a back arrow with a
 * "list" label, both in the accent colour, and a lazy-list heading for the weighing history.
 */
package co.selmevia.owner.analytics

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import co.selmevia.owner.ownerColors

object SeriesScreenItems {
    /**
     * The auto-mirrored arrow flips in right-to-left layouts, and its content description gives
     * screen readers a label.
     */
    internal val backToList: @Composable RowScope.() -> Unit = {
        Icon(imageVector = Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = "목록으로", tint = ownerColors.accent)
        Text(text = "목록", color = ownerColors.accent)
    }

    /**
     * The second string tells the user that the newest entries appear first.
     */
    internal val historyHeading: @Composable LazyItemScope.() -> Unit = {
        SectionTitle("계량 내역", "최근 것이 위에 옵니다.")
    }
}
