/*
 * Holds one composable row for a lazy list to show as its empty-state message. The row is
 * muted-colour text with 24dp vertical padding, and its colour comes from the owner palette.
 */
package co.selmevia.owner.stats

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import co.selmevia.owner.ownerColors

object StatsScreenItems {
    // 기간 안에 완료된 계량이 없을 때 목록에 보여 주는 안내 문구.
    internal val emptyPeriod: @Composable LazyItemScope.() -> Unit = {
        Text(
            text = "이 기간에는 완료된 계량이 없습니다.\n기간을 넓히면 더 많은 기록을 볼 수 있습니다.",
            modifier = Modifier.padding(vertical = 24.dp),
            color = ownerColors.textMuted,
        )
    }
}
