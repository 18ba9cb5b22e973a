/*
 * Holds two fixed composable lambdas that render items inside a lazy list: one is a section
 * heading about vehicles whose empty weight differs from usual, and the other is the message shown
 * when the chosen period has no weighings.
 */
package co.selmevia.owner.analytics

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import co.selmevia.owner.ownerColors

object AnalyticsScreenItems {
    internal val tareHeading: @Composable LazyItemScope.() -> Unit = {
        SectionTitle(
            "공차중량이 평소와 다른 차량",
            "빈 차 무게는 거의 변하지 않습니다. 하역 상태·영점을 확인해 보세요.",
        )
    }

    /**
     * The 24 dp vertical padding sets the empty-state text apart from nearby items, and the
     * embedded newline splits it into two lines.
     */
    internal val emptyPeriod: @Composable LazyItemScope.() -> Unit = {
        Text(text =
            "이 기간에는 분석할 계량이 없습니다.\n기간을 넓히면 더 많은 기록을 볼 수 있습니다.",
            modifier = Modifier.padding(vertical = 24.dp),
            color = ownerColors.textMuted)
    }
}
