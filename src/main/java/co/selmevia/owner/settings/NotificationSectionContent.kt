/*
 * Returns column content for the notification section: switch rows for real-time weighing
 * reception and push, a permission status line, and a button to request permission when one is
 * needed. All state is held by the caller, and each tap is passed back through the matching
 * callback.
 */
package co.selmevia.owner.settings

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import co.selmevia.owner.notify.NotificationAccess
import co.selmevia.owner.ownerColors

internal fun NotificationSectionContent(
  realtimeEnabled: Boolean,
  onRealtime: (Boolean) -> Unit,
  pushEnabled: Boolean,
  onPush: (Boolean) -> Unit,
  notifyGranted: Boolean,
  onAskNotify: () -> Unit,
): @Composable ColumnScope.() -> Unit = {
  SwitchRow("실시간 계량 수신", realtimeEnabled, onRealtime)
  // 푸시 스위치는 실시간 수신이 켜져 있을 때만 활성화된다.
  SwitchRow("푸시 알림", pushEnabled, onPush, realtimeEnabled)
  Text(
    NotificationAccess.statusKo(notifyGranted),
    style = MaterialTheme.typography.bodySmall,
    color = if (notifyGranted) ownerColors.textMuted else ownerColors.stateTextWarn,
  )
  if (!notifyGranted && NotificationAccess.runtimeRequestRequired()) {
    // This button appears only when permission is missing and NotificationAccess reports that a
    // runtime request is required.
    OwnerOutlinedButton("알림 권한 요청", onAskNotify)
  }
  Text(
    "실시간 수신을 끄면 계량 목록 자동 갱신이 중지됩니다.",
    style = MaterialTheme.typography.bodySmall,
    color = ownerColors.textMuted,
  )
}
