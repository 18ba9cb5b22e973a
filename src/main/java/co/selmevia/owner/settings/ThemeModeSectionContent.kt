/*
 * Returns content for a settings column that shows the theme picker for the current mode, then a
 * muted note saying the system option follows the phone's light and dark setting.
 */
package co.selmevia.owner.settings

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import co.selmevia.owner.ownerColors

internal fun ThemeModeSectionContent(
  themeMode: OwnerThemeMode,
  onThemeMode: (OwnerThemeMode) -> Unit,
): @Composable ColumnScope.() -> Unit = {
  ThemePicker(themeMode, onThemeMode)
  Text(
    "«시스템» 은 휴대폰의 밝게·어둡게 설정을 그대로 따릅니다.",
    style = MaterialTheme.typography.bodySmall,
    color = ownerColors.textMuted,
  )
}
