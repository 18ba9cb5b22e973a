/*
 * Returns column content with a sign-out button and, only when a deletion callback is supplied, an
 * account-deletion button. The deleting state is shared with the caller.
 */
package co.selmevia.owner.settings

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import co.selmevia.owner.account.AccountDeletionResult

internal fun SignOutSectionContent(
  onSignOut: () -> Unit,
  onDeleteAccount: (suspend (String) -> AccountDeletionResult)?,
  deleting: MutableState<Boolean>,
): @Composable ColumnScope.() -> Unit = {
  OwnerOutlinedButton("로그아웃", onSignOut)
  if (onDeleteAccount != null) {
    // 탈퇴 버튼은 바로 삭제하지 않고 확인 상태만 켠다.
    val arm = remember { { deleting.value = true } }
    // Tapping this button only sets deleting to true. Nothing here resets it or calls
    // onDeleteAccount.
    TextButton(
      onClick = arm,
      modifier = Modifier.fillMaxWidth(),
    ) { Text("회원 탈퇴") }
  }
}
