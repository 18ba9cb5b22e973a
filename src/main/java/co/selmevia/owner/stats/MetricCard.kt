/*
 * The card that every stats and analytics block sits on: full width, surface colour, a hairline
 * border; with onClick the whole card is the tap target.
 */
package co.selmevia.owner.stats

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import co.selmevia.owner.ownerColors

@Composable
fun MetricCard(
    onClick: (() -> Unit)? = null,
    content: @Composable ColumnScope.() -> Unit,
) {
    val colors = CardDefaults.cardColors(containerColor = ownerColors.surface)
    val border = BorderStroke(1.dp, ownerColors.hairline)
    if (onClick == null) {
        Card(Modifier.fillMaxWidth(), colors = colors, border = border, content = content)
    } else {
        Card(onClick, Modifier.fillMaxWidth(), colors = colors, border = border, content = content)
    }
}
