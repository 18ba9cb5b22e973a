/*
 * Draws the notice at a given index as a row. It derives a row key, compares it with the expanded
 * state, and remembers a NoticeRowAction as the click handler. That action receives the shared
 * pages, support, failure and load-more state.
 */
package co.selmevia.owner.notices

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import kotlinx.coroutines.CoroutineScope

internal class NoticeItemContent(
    private val items: List<NoticeView>,
    private val writes: CoroutineScope,
    private val source: InboxSource,
    private val onChanged: () -> Unit,
    private val expanded: MutableState<String?>,
    private val notices: MutableState<InboxPages<NoticeView>>,
    private val notifications: MutableState<InboxPages<NotificationView>>,
    private val supported: MutableState<Boolean>,
    private val failure: MutableState<String>,
    private val moreFailed: MutableState<InboxBox?>,
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope, index: Int) {
        val notice = items[index]
        // The "notice:" prefix keeps this key distinct from a notification's key with the same id.
        val rowKey = "notice:${notice.id}"
        val isExpanded = expanded.value == rowKey
        // The state holders are not remember keys, so replacing only them keeps the old action.
        val onRowClick = remember(rowKey, notice, writes, source, onChanged) {
            NoticeExpandToggle(rowKey, notice, writes, expanded, notices, onChanged, source, notifications, supported, failure, moreFailed)
        }
        NoticeRow(notice = notice, expanded = isExpanded, onClick = onRowClick)
    }
}
