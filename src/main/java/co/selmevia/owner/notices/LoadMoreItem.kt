/*
 * Renders the load-more row for one inbox box, deriving its flags from state shared across boxes
 * and sending clicks to loadMore.
 */
package co.selmevia.owner.notices

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import kotlinx.coroutines.CoroutineScope

// The "load more" tail of a list.
internal class LoadMoreItem(
    private val target: InboxBox,
    private val scope: CoroutineScope,
    private val source: InboxSource,
    private val moreLoading: MutableState<InboxBox?>,
    private val moreFailed: MutableState<InboxBox?>,
    private val notices: MutableState<InboxPages<NoticeView>>,
    private val notifications: MutableState<InboxPages<NotificationView>>,
) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        // Only the box named in the shared state shows loading or failed; every other box's row
        // stays idle.
        val loading = moreLoading.value == target
        val failed = moreFailed.value == target
        // Keyed on scope, source and target, so recomposition reuses the same click lambda.
        val onClick = remember(scope, source, target) {
            { loadMore(scope, notices, notifications, moreLoading, moreFailed, source, target) }
        }
        LoadMoreRow(loading = loading, failed = failed, onClick = onClick)
    }
}
