/*
 * The inbox's result type, the notification model, read-all answer, badge state, arrival
 * detection and the notice center's loaders shared by the screen and its row actions.
 */
package co.selmevia.owner.notices

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import co.selmevia.owner.api.OwnerFailure
import java.time.OffsetDateTime
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** An inbox answer: the value, or Unsupported where the server has no inbox. */
sealed interface Inbox<out T> {
    data class Ready<T>(val value: T) : Inbox<T>
    data object Unsupported : Inbox<Nothing>
}

/** 알림 한 건과 읽음 여부. */
@Serializable
data class NotificationView(
    val id: String = "",
    @SerialName("label_ko") val labelKo: String = "",
    val title: String = "",
    val body: String = "",
    @SerialName("created_at") val createdAt: String = "",
    val read: Boolean = false,
)

@Serializable
data class ReadAllResult(val marked: Int = 0)

/** The top bar's inbox badge: the last summary, or unsupported. */
class InboxBadgeState {
    var supported by mutableStateOf(true)
    var summary by mutableStateOf<InboxSummary?>(null)
    val unread: Int? get() = if (supported) summary?.totalUnread else null
}

object InboxBadge {
    /** Badge text; null hides the badge. */
    fun label(unread: Int): String? = when {
        unread <= 0 -> null
        unread > 99 -> "99+"
        else -> unread.toString()
    }

    fun descriptionKo(unread: Int?): String =
        if (unread == null || unread <= 0) "소식" else "소식, 읽지 않음 ${unread}건"
}

/** Tells newly arrived unread entries from those already seen; the first look only primes. */
object InboxArrivals {
    fun observe(watch: InboxWatch, entries: List<InboxEntry>): Pair<InboxWatch, List<InboxEntry>> {
        val unread = entries.filter { !it.read }
        val fresh = if (watch.primed) unread.filter { it.key !in watch.seen } else emptyList()
        return InboxWatch(watch.seen + unread.map { it.key }, primed = true) to fresh
    }

    fun messageKo(fresh: List<InboxEntry>): Pair<String, String> =
        if (fresh.size == 1) "새 ${fresh[0].box.labelKo}" to fresh[0].title
        else "새 소식 ${fresh.size}건" to "${fresh[0].title} 외 ${fresh.size - 1}건"
}

/** The notice center's first pages of both boxes. */
sealed interface CenterLoad {
    data class Ready(val notices: InboxPages<NoticeView>, val notifications: InboxPages<NotificationView>) : CenterLoad
    data object Unsupported : CenterLoad
    data class Failed(val messageKo: String) : CenterLoad
}

private const val CENTER_OFFLINE_KO = "소식을 불러오지 못했습니다. 아래로 당겨 다시 시도하세요."

suspend fun loadCenter(source: InboxSource): CenterLoad = try {
    val notices = source.notices()
    val notifications = source.notifications()
    if (notices is Inbox.Ready && notifications is Inbox.Ready) {
        CenterLoad.Ready(InboxPages<NoticeView>().plus(null, notices.value), InboxPages<NotificationView>().plus(null, notifications.value))
    } else {
        CenterLoad.Unsupported
    }
} catch (cause: CancellationException) {
    throw cause
} catch (failure: OwnerFailure) {
    CenterLoad.Failed(failure.messageKo)
} catch (cause: Exception) {
    CenterLoad.Failed(CENTER_OFFLINE_KO)
}

/** The page after [cursor], or null when it can't be read. */
suspend fun nextNotices(source: InboxSource, cursor: String): NoticeList? =
    (guarded { source.notices(cursor) } as? Inbox.Ready)?.value

suspend fun nextNotifications(source: InboxSource, cursor: String): NotificationList? =
    (guarded { source.notifications(cursor) } as? Inbox.Ready)?.value

/** Merges a page; a null cursor starts the list from that page. */
fun InboxPages<NoticeView>.plus(cursor: String?, page: NoticeList): InboxPages<NoticeView> =
    if (cursor == null) InboxPages(page.items, page.nextCursor, page.hasMore, page.asOf)
    else append(cursor, page.items, page.nextCursor, page.hasMore) { it.id }

fun InboxPages<NotificationView>.plus(cursor: String?, page: NotificationList): InboxPages<NotificationView> =
    if (cursor == null) InboxPages(page.items, page.nextCursor, page.hasMore, page.asOf)
    else append(cursor, page.items, page.nextCursor, page.hasMore) { it.id }

/** True when [stamp] is not after [until]; no until means everything. */
fun atOrBefore(stamp: String, until: String?): Boolean {
    if (until == null) return true
    return runCatching { !OffsetDateTime.parse(stamp).isAfter(OffsetDateTime.parse(until)) }
        .getOrElse { stamp <= until }
}

/** The server's unread figure when known, else the unread items loaded. */
fun unreadCount(summary: Int?, loaded: Int): Int = summary ?: loaded

internal suspend fun markRead(source: InboxSource, target: InboxBox, until: String?): Inbox<*> =
    readAllUntil(source, target, until)

/** Reloads both boxes into the shared holders; the failure text is kept on a failed load. */
internal suspend fun load(
    source: InboxSource,
    onChanged: () -> Unit,
    notices: MutableState<InboxPages<NoticeView>>,
    notifications: MutableState<InboxPages<NotificationView>>,
    supported: MutableState<Boolean>,
    failure: MutableState<String>,
    moreFailed: MutableState<InboxBox?>,
) {
    when (val loaded = loadCenter(source)) {
        is CenterLoad.Ready -> { notices.value = loaded.notices; notifications.value = loaded.notifications; supported.value = true; failure.value = ""; moreFailed.value = null }
        CenterLoad.Unsupported -> supported.value = false
        is CenterLoad.Failed -> failure.value = loaded.messageKo
    }
    onChanged()
}

/** Appends the next page of [target]; one request at a time across both boxes. */
internal fun loadMore(
    scope: CoroutineScope,
    notices: MutableState<InboxPages<NoticeView>>,
    notifications: MutableState<InboxPages<NotificationView>>,
    moreLoading: MutableState<InboxBox?>,
    moreFailed: MutableState<InboxBox?>,
    source: InboxSource,
    target: InboxBox,
) {
    val cursor = (if (target == InboxBox.NOTICES) notices.value else notifications.value).nextCursor
    // A null or empty cursor means there is no further page, so nothing is requested.
    if (moreLoading.value == null && !cursor.isNullOrEmpty()) {
        moreLoading.value = target; moreFailed.value = null
        scope.launch {
            // 실패하면 현재 페이지를 그대로 두고 실패한 탭을 기록한다.
            if (target == InboxBox.NOTICES) nextNotices(source, cursor)?.let { notices.value = notices.value.plus(cursor, it) } ?: run { moreFailed.value = target }
            else nextNotifications(source, cursor)?.let { notifications.value = notifications.value.plus(cursor, it) } ?: run { moreFailed.value = target }
            // Cleared after success and failure alike, so the next loadMore is allowed.
            moreLoading.value = null
        }
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun NoticeTopBar(onClose: () -> Unit, unread: Int, ready: Boolean, onReadAll: () -> Unit) {
    TopAppBar(
        title = { Text("소식") },
        navigationIcon = {
            IconButton(onClick = onClose) { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "닫기") }
        },
        actions = {
            TextButton(onClick = onReadAll, enabled = ready && unread > 0) { Text("모두 읽음") }
        },
    )
}

/** The failure row of the notice center. */
internal class NoticeFailureContent(private val failure: MutableState<String>) {
    @Composable
    operator fun invoke(itemScope: LazyItemScope) {
        InboxMessage(failure.value)
    }
}

/** The notice center's fixed status rows. */
internal object NoticeCenterRows {
    val loadingItem: @Composable LazyItemScope.() -> Unit = { InboxMessage("불러오는 중…") }
    val unsupportedItem: @Composable LazyItemScope.() -> Unit = { InboxMessage(INBOX_UNSUPPORTED_KO) }
    val emptyNoticesItem: @Composable LazyItemScope.() -> Unit = { InboxMessage("공지사항이 없습니다.") }
    val emptyNotificationsItem: @Composable LazyItemScope.() -> Unit = { InboxMessage("알림이 없습니다.") }
}
