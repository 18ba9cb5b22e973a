/*
 * Returns column content with a muted hint about registering scales by QR and naming them, then a
 * button that calls onHouses.
 */
package co.selmevia.owner.settings

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import co.selmevia.owner.ownerColors

internal fun HousesSectionContent(onHouses: () -> Unit): @Composable ColumnScope.() -> Unit = {
  Text(
    "QR 로 계근대를 등록하고 이름을 붙입니다.",
    style = MaterialTheme.typography.bodySmall,
    color = ownerColors.textMuted,
  )
  OwnerOutlinedButton("계근대 관리", onHouses)
}
