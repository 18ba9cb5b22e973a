/*
 * Shows an inbox with two tabs, general notifications and notices, fed from an InboxSource and
 * kept in local Compose state. The first load runs in a LaunchedEffect and picks the opening tab.
 * After that, pull-to-refresh reloads both boxes, loadMore appends the next cursor page of one
 * box, and readAll marks items read on screen before sending the write and reloading. Each badge
 * count comes from unreadCount, given the summary's figure (null when summary is null) and the
 * number of unread items already loaded. onChanged is called after every load.
 */
package co.selmevia.owner.notices

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight

import co.selmevia.owner.ownerColors

import java.util.concurrent.CancellationException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun NoticeCenterScreen(
    source: InboxSource,
    summary: InboxSummary?,
    writes: CoroutineScope,
    onChanged: () -> Unit,
    onClose: () -> Unit,
) {
    BackHandler(onBack = onClose)
    val scope = rememberCoroutineScope()
    // Only the selected tab uses rememberSaveable, so it survives recreation; everything else is
    // rebuilt by the next load.
    val boxState = rememberSaveable { mutableStateOf(InboxBox.NOTIFICATIONS) }
    var box by boxState
    val noticesState = remember { mutableStateOf(InboxPages<NoticeView>()) }
    var notices by noticesState
    val notificationsState = remember { mutableStateOf(InboxPages<NotificationView>()) }
    var notifications by notificationsState
    val supportedState = remember { mutableStateOf(true) }
    val supported by supportedState
    val failureState = remember { mutableStateOf("") }
    val loadingState = remember { mutableStateOf(true) }
    var loading by loadingState
    var refreshing by remember { mutableStateOf(false) }
    // Key of the opened item; switching tabs resets it to null.
    val expandedState = remember { mutableStateOf<String?>(null) }
    var expanded by expandedState
    // Which box has a page request in flight; loadMore allows only one request at a time across
    // both tabs.
    val moreLoadingState = remember { mutableStateOf<InboxBox?>(null) }
    val moreFailedState = remember { mutableStateOf<InboxBox?>(null) }
    val loadedNotices = notices.items.count { !it.read }
    val loadedNotifications = notifications.items.count { !it.read }
    val notificationCount = unreadCount(summary?.unreadNotifications, loadedNotifications)
    val noticeCount = unreadCount(summary?.unreadNotices, loadedNotices)
    val selectedUnread = if (box == InboxBox.NOTICES) noticeCount else notificationCount
    // On Ready, both pages are replaced and the error state is cleared. On Unsupported, only the
    // flag changes and the old pages stay. On Failed, the old pages stay and the message is
    // stored. onChanged runs in every case.
    suspend fun load() = load(source, onChanged, noticesState, notificationsState, supportedState, failureState, moreFailedState)
    // until is read from the page before the local update. Items stamped at or before it are
    // flipped to read, and the same until is sent to markRead.
    fun readAll(target: InboxBox) {
        val until = (if (target == InboxBox.NOTICES) notices else notifications).until
        // 서버 응답 전에 기준 시각까지의 항목을 읽음으로 표시한다.
        if (target == InboxBox.NOTICES) notices = notices.map { if (atOrBefore(it.publishedAt, until)) it.copy(read = true) else it }
        else notifications = notifications.map { if (atOrBefore(it.createdAt, until)) it.copy(read = true) else it }
        // This runs on the caller's writes scope, not the screen's scope. load() follows whether
        // or not markRead succeeded, so a Ready reload replaces the local update with the server's
        // state.
        writes.launch {
            succeeded { markRead(source, target, until) }
            load()
        }
    }
    // The counts are recomputed here rather than taken from notificationCount and noticeCount,
    // because those still hold the values from before load() finished.
    LaunchedEffect(source) {
        load()
        // 읽지 않은 일반알림이 없고 읽지 않은 공지만 있으면 공지 탭을 연다.
        if (unreadCount(summary?.unreadNotifications, notifications.items.count { !it.read }) == 0 &&
            unreadCount(summary?.unreadNotices, notices.items.count { !it.read }) > 0
        ) box = InboxBox.NOTICES
        // The top bar receives !loading, so it changes state only after the first load completes.
        loading = false
    }

    Scaffold(topBar = {
        NoticeTopBar(onClose, selectedUnread, !loading) { readAll(box) }
    }, containerColor = ownerColors.bg) { pad ->
        Column(Modifier.padding(pad).fillMaxSize()) {
            if (supported) InboxTabs(box, notificationCount, noticeCount) { box = it; expanded = null }
            // Refresh uses the screen's own scope; refreshing brackets load() so the indicator
            // shows while it runs.
            PullToRefreshBox(refreshing, { scope.launch { refreshing = true; load(); refreshing = false } }, Modifier.fillMaxSize()) {
                NoticeCenterPullContent(boxState, writes, source, onChanged, scope, loadingState, supportedState, failureState, noticesState, notificationsState, expandedState, moreFailedState, moreLoadingState)(this)
            }
        }
    }
}

@Composable
private fun InboxTabs(
    current: InboxBox,
    notifications: Int,
    notices: Int,
    onPick: (InboxBox) -> Unit,
) {
    // The tab index follows InboxBox.entries, so the enum's order sets the tab order.
    TabRow(
        selectedTabIndex = InboxBox.entries.indexOf(current),
        containerColor = ownerColors.surfaceRaised,
        contentColor = ownerColors.accent,
    ) {
    InboxBox.entries.forEach { item ->
        val count = if (item == InboxBox.NOTICES) notices else notifications
        Tab(
            selected = current == item,
            onClick = { onPick(item) },
            text = {
                val label = if (item == InboxBox.NOTICES) "공지" else "일반알림"
                Text("$label $count", fontWeight = FontWeight.SemiBold)
            },
            selectedContentColor = ownerColors.accent,
            unselectedContentColor = ownerColors.textMuted,
        )
    }
    }
}

/**
 * Returns true only when block returns Inbox.Ready. Any other Exception becomes false, but
 * CancellationException is rethrown so coroutine cancellation still propagates.
 */
internal suspend fun succeeded(block: suspend () -> Inbox<*>): Boolean = try { block() is Inbox.Ready } catch (cause: CancellationException) { throw cause } catch (cause: Exception) { false }
internal const val INBOX_UNSUPPORTED_KO = "서버가 업데이트되면 공지와 알림을 이곳에서 받습니다."
