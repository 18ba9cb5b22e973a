package co.selmevia.owner.settings

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable

/**
 * 닫기(X) 아이콘 버튼. 탭하면 `onClose` 를 호출한다.
 */
internal fun OwnerCloseIcon(onClose: () -> Unit): @Composable () -> Unit = {
  IconButton(onClose) { Icon(Icons.Default.Close, contentDescription = "닫기") }
}
