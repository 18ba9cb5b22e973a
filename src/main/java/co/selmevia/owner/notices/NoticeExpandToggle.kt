/*
 * Handles a tap on a notice row by changing the shared expanded key and, for unread notices,
 * editing the shared notice pages before a write launched on the writes scope.
 */
package co.selmevia.owner.notices

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** One notice row's expand toggle: flip its body and, if the notice is still unread, optimistically
 *  mark it read, then confirm with the source (reloading the inbox if that fails). */
internal class NoticeExpandToggle(
    private val key: String,
    private val notice: NoticeView,
    private val writes: CoroutineScope,
    private val expanded: MutableState<String?>,
    private val notices: MutableState<InboxPages<NoticeView>>,
    private val onChanged: () -> Unit,
    private val source: InboxSource,
    private val notifications: MutableState<InboxPages<NotificationView>>,
    private val supported: MutableState<Boolean>,
    private val failure: MutableState<String>,
    private val moreFailed: MutableState<InboxBox?>,
) : () -> Unit {
    override fun invoke() {
        // Expanded holds one key, so tapping the open row closes it and tapping another row moves
        // expansion there.
        expanded.value = if (expanded.value == key) null else key
        // Read notices only toggle; no write is launched.
        if (!notice.read) {
            // The flag is set locally before launching, so the row shows as read while the request
            // is pending.
            notices.value = notices.value.map { if (it.id == notice.id) it.copy(read = true) else it }
            writes.launch {
                if (succeeded { source.markNoticeRead(notice.id) }) {
                    onChanged()
                } else {
                    // The local read flag is not reverted here; the failure path hands load every
                    // shared state instead.
                    load(source, onChanged, notices, notifications, supported, failure, moreFailed)
                }
            }
        }
    }
}
