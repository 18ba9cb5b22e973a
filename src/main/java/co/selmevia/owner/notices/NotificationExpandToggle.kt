/*
 * Mirrors the notice toggle for notification rows: it updates the notification pages and writes
 * through markNotificationRead, while notice state is only passed on to load.
 */
package co.selmevia.owner.notices

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** One notification row's expand toggle — see [NoticeExpandToggle]. */
internal class NotificationExpandToggle(
    private val key: String,
    private val item: NotificationView,
    private val writes: CoroutineScope,
    private val expanded: MutableState<String?>,
    private val notifications: MutableState<InboxPages<NotificationView>>,
    private val onChanged: () -> Unit,
    private val source: InboxSource,
    private val notices: MutableState<InboxPages<NoticeView>>,
    private val supported: MutableState<Boolean>,
    private val failure: MutableState<String>,
    private val moreFailed: MutableState<InboxBox?>,
) : () -> Unit {
    override fun invoke() {
        // Tapping the already expanded row clears the key; any other row replaces it.
        expanded.value = if (expanded.value == key) null else key
        if (!item.read) {
            // Only the entry whose id matches is copied with read set, before the write starts.
            notifications.value = notifications.value.map { if (it.id == item.id) it.copy(read = true) else it }
            writes.launch {
                if (succeeded { source.markNotificationRead(item.id) }) {
                    onChanged()
                } else {
                    // On failure the optimistic flag is left as is and load receives all shared
                    // states.
                    load(source, onChanged, notices, notifications, supported, failure, moreFailed)
                }
            }
        }
    }
}
