/*
 * Builds the notice center's scrollable body from shared MutableState holders, showing one status
 * row or the entries of the selected box. Entry rows get the write scope, source, onChanged
 * callback and the same holders, so item actions can change both boxes' pages, the expanded entry,
 * failure text and the load-more failure. A load-more row, run on the separate scope, follows when
 * the current page can load more.
 */
package co.selmevia.owner.notices

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope

internal class NoticeCenterPullContent(
    private val boxState: MutableState<InboxBox>,
    private val writes: CoroutineScope,
    private val source: InboxSource,
    private val onChanged: () -> Unit,
    private val scope: CoroutineScope,
    private val loadingState: MutableState<Boolean>,
    private val supportedState: MutableState<Boolean>,
    private val failureState: MutableState<String>,
    private val noticesState: MutableState<InboxPages<NoticeView>>,
    private val notificationsState: MutableState<InboxPages<NotificationView>>,
    private val expandedState: MutableState<String?>,
    private val moreFailedState: MutableState<InboxBox?>,
    private val moreLoadingState: MutableState<InboxBox?>,
) {
    /**
     * Takes a BoxScope receiver value, so an instance can be passed where Box content is expected;
     * item contents are rebuilt on each composition.
     */
    @Composable
    operator fun invoke(boxScope: BoxScope) {
        val failureCard = NoticeFailureContent(failureState)
        // The when takes the first true branch, so loading outranks unsupported, which outranks
        // failure, then empty, then the list: with loading true and failure text set, only the
        // loading row shows. The load-more row is checked separately, so an empty page with
        // canLoadMore true shows the empty row plus load-more.
        LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp), content = {
            val box = boxState.value
            when {
                loadingState.value -> item(content = NoticeCenterRows.loadingItem)
                !supportedState.value -> item(content = NoticeCenterRows.unsupportedItem)
                failureState.value.isNotBlank() -> item { failureCard(this) }
                // Emptiness is checked only for the selected box; the other box's page is ignored
                // here.
                box == InboxBox.NOTICES && noticesState.value.items.isEmpty() -> item(content = NoticeCenterRows.emptyNoticesItem)
                box == InboxBox.NOTIFICATIONS && notificationsState.value.items.isEmpty() -> item(content = NoticeCenterRows.emptyNotificationsItem)
                box == InboxBox.NOTICES -> {
                    val entries = noticesState.value
                    // Keys prefix the entry id with the box name, so equal ids in the two boxes
                    // never share a key, and rows keep their identity when the list reorders.
                    items(
                        count = entries.items.size,
                        key = { index -> entries.items[index].let { entry -> "notice:${entry.id}" } },
                        contentType = { null },
                        itemContent = NoticeItemContent(
                                entries.items,
                                writes,
                                source,
                                onChanged,
                                expandedState,
                                noticesState,
                                notificationsState,
                                supportedState,
                                failureState,
                                moreFailedState,
                            ).let { row -> { index: Int -> row(this, index) } },
                    )
                }

                else -> {
                    val entries = notificationsState.value
                    // Mirrors the notice branch, with notificationsState passed before
                    // noticesState.
                    items(
                        count = entries.items.size,
                        key = { index -> entries.items[index].let { entry -> "notification:${entry.id}" } },
                        contentType = { null },
                        itemContent = NotificationItemContent(
                                entries.items,
                                writes,
                                source,
                                onChanged,
                                expandedState,
                                notificationsState,
                                noticesState,
                                supportedState,
                                failureState,
                                moreFailedState,
                            ).let { row -> { index: Int -> row(this, index) } },
                    )
                }
            }
            val page = if (box == InboxBox.NOTICES) noticesState.value else notificationsState.value
            val more = page.canLoadMore
            if (!loadingState.value && supportedState.value && failureState.value.isBlank() && more) {
                // The key includes the box's wire value, so switching boxes gives the load-more
                // row a different key.
                item(
                    key = "more:${box.wire}",
                    content = LoadMoreItem(box, scope, source, moreLoadingState, moreFailedState, noticesState, notificationsState).let { row -> { row(this) } },
                )
            }
        })
    }
}
