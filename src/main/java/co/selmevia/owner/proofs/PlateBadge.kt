/*
 * Draws a plate label as a small rounded chip in the warning colors of ownerColors.
 * PlateBadgeLabels trims the text and decides whether anything is drawn at all.
 */
package co.selmevia.owner.proofs

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import co.selmevia.owner.ownerColors

/**
 * The warning-toned recognition chip. Renders nothing when [plate] is null or blank.
 */
@Composable
fun PlateBadge(plate: String?) {
  // Returning early from the composable emits nothing, so a null or whitespace-only plate leaves
  // no empty chip in the row; " AB12 " is shown as "AB12".
  val text = PlateBadgeLabels.chipKo(plate) ?: return
  Text(
    text = text,
    style = MaterialTheme.typography.labelMedium,
    fontWeight = FontWeight.SemiBold,
    color = ownerColors.onWarnContainer,
    modifier = Modifier
      .clip(RoundedCornerShape(6.dp))
      .background(ownerColors.warnContainer)
      .padding(horizontal = 8.dp, vertical = 3.dp),
  )
}
