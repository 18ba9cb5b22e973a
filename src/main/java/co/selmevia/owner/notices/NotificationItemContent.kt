/*
 * Draws the notification at a given index as a row. It derives a row key, compares it with the
 * expanded state, and remembers a NotificationRowAction as the click handler. That action receives
 * the shared pages, support, failure and load-more state.
 */
package co.selmevia.owner.notices

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import kotlinx.coroutines.CoroutineScope

internal class NotificationItemContent(
    private val items: List<NotificationView>,
    private val writes: CoroutineScope,
    private val source: InboxSource,
    private val onChanged: () -> Unit,
    private val expanded: MutableState<String?>,
    private val notifications: MutableState<InboxPages<NotificationView>>,
    private val notices: MutableState<InboxPages<NoticeView>>,
    private val supported: MutableState<Boolean>,
    private val failure: MutableState<String>,
    private val moreFailed: MutableState<InboxBox?>,
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope, index: Int) {
        // The index must lie within items, or the lookup throws.
        val notification = items[index]
        // The "notification:" prefix keeps this key distinct from a notice's key with the same id.
        val rowKey = "notification:${notification.id}"
        val isExpanded = expanded.value == rowKey
        // The state holders are not remember keys, so replacing only them keeps the old action.
        val onRowClick = remember(rowKey, notification, writes, source, onChanged) {
            NotificationExpandToggle(rowKey, notification, writes, expanded, notifications, onChanged, source, notices, supported, failure, moreFailed)
        }
        NotificationRow(item = notification, expanded = isExpanded, onClick = onRowClick)
    }
}
