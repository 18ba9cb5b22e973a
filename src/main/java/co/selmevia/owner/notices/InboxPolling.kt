/*
 * Polls an inbox source from a Compose effect, right away and then every minute, and stores each
 * summary in a remembered badge state. A watch value is carried from one poll to the next so that
 * only newly seen entries are reported. Each poll reads the summary first and reads the unread
 * lists only when their counts are positive. The merged entries go to InboxArrivals.observe.
 * Failures become null through guarded and leave the watch as it was. A batch of fresh entries can
 * then be posted as one system notification on the notice channel.
 */
package co.selmevia.owner.notices

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import co.selmevia.owner.R
import java.util.concurrent.CancellationException
import kotlinx.coroutines.delay

/** 공지 채널 알림 서피스 ID. */
private const val NOTICE_NOTIFICATION_ID = 1002

/** 공지 채널 id. */
internal const val NOTICE_CHANNEL = "notice"

/** 1분 폴링 간격(ms). */
internal const val INBOX_POLL_MS = 60_000L

/**
 * 한 번의 폴링이 만든 결과 — 화면이 반영할 스냅샷과, 다음 폴링의 비교 기준으로 넘길 갱신된 [watch],
 * 그리고 이번에 새로 보인 [fresh] 항목들. 토큰/네트워크 실패가 난 경계에서는 스냅샷을 null 로 두고 워치를 그대로 둔다.
 */
internal data class InboxPoll(
    val summary: Inbox<InboxSummary>?,
    val watch: InboxWatch,
    val fresh: List<InboxEntry>,
)

/**
 * 한 번의 폴링을 수행한다 — summary 를 읽고, 안 읽음이 있을 때만 알림 원본 목록을 추가로 읽어 [InboxArrivals] 로 새 항목을 가른다.
 *
 * 실패 정책: summary 자체가 실패하면 헤더 스냅샷을 null 로 두어 라벨을 건드리지 않는다(직전 값 유지). 알림 읽기가 실패하면
 * 새 항목 감지를 건너뛰지만 헤더는 이미 읽힌 값대로 보여 준다. 어느 경우든 새 항목을 확신하지 못하면 워치를 갱신하지 않아 다음
 * 폴링에서 다시 후보가 되도록 한다(잃어버린 알림 없음).
 */
internal suspend fun pollInbox(source: InboxSource, watch: InboxWatch): InboxPoll {
    /**
     * A failed summary returns the incoming watch unchanged, so the caller keeps its previous
     * badge label.
     */
    val summary = guarded { source.summary() } ?: return InboxPoll(null, watch, emptyList())
    /**
     * A summary that is not Ready is still returned so the badge can reflect it, but no lists are
     * read.
     */
    val ready = (summary as? Inbox.Ready)?.value
        ?: return InboxPoll(summary, watch, emptyList())

    // 안 읽음이 0 이면 목록을 읽을 필요 없이 빈 관측이다. 목록을 읽지 못하면 관측 실패로 보고 워치를 그대로 둔다.
    val notices = if (ready.unreadNotices > 0) (guarded { source.notices() } as? Inbox.Ready)?.value?.items
        ?: return InboxPoll(summary, watch, emptyList()) else emptyList()
    /**
     * For example, with unreadNotifications = 3 and a failed read, the early return also drops any
     * notices already read in this round.
     */
    val notifications = if (ready.unreadNotifications > 0) (guarded { source.notifications() } as? Inbox.Ready)?.value?.items
        ?: return InboxPoll(summary, watch, emptyList()) else emptyList()

    /**
     * Notices come before notifications in the list given to observe.
     */
    val entries = notices.map(InboxEntry::of) + notifications.map(InboxEntry::of)
    /**
     * This is the only place the watch advances.
     */
    val (nextWatch, fresh) = InboxArrivals.observe(watch, entries)
    return InboxPoll(summary, nextWatch, fresh)
}

/**
 * 예외를 삼키며 실행한다 — 폴링은 토큰이 짧게 깨져도·네트워크가 끊겨도 죽지 않아야 해서([pollInbox]와 같은 정책), 취소는 예외로 재던져
 * 코루틴 생명주기를 그대로 지킨다. 실패 = null 은 "이번 관측을 버리고 직전 값을 유지"라는 뜻이다.
 */
suspend fun <T> guarded(block: suspend () -> T): T? =
    try {
        block()
    } catch (cause: CancellationException) {
        // Rethrown so that cancelling the effect stops the loop instead of becoming null and
        // polling again.
        throw cause
    } catch (cause: Exception) {
        // Only Exception is caught, so Errors still propagate.
        null
    }

/**
 * 받은 편지함 배지 상태를 기억하고, [INBOX_POLL_MS] 마다 갱신한다(첫 관측은 즉시).
 *
 * 배지에는 summary 가 반영되고, 새 알림 항목이 보일 때마다 [onArrival] 로 그 항목들을 넘긴다. [refreshKey] 가 바뀌면
 * effect 가 새로 시작되어 즉시 다시 관측한다. 워치는 [source] 가 바뀔 때만 리셋된다.
 *
 * @param source 읽기 소스
 * @param refreshKey 바뀌면 폴링이 새로 시작된다
 * @param onArrival 새 알림 항목이 보일 때 호출된다(non-empty fresh)
 */
@Composable
fun rememberInboxBadge(
    source: InboxSource,
    refreshKey: Any,
    onArrival: (List<InboxEntry>) -> Unit,
): InboxBadgeState {
    // Keyed on source only. A refreshKey change restarts polling but keeps the badge and watch, so
    // seen entries are not announced again.
    val badge = remember(source) { InboxBadgeState() }
    val watch = remember(source) { mutableStateOf(InboxWatch()) }
    // The loop always calls the latest callback without restarting the effect.
    val arrival by rememberUpdatedState(onArrival)
    LaunchedEffect(source, refreshKey) {
        while (true) {
            // The first pass runs immediately because the delay sits at the end of the loop.
            val poll = pollInbox(source, watch.value)
            when (val summary = poll.summary) {
                null -> Unit // 관측 실패 → 라벨 유지(직전 값)
                Inbox.Unsupported -> {
                    badge.supported = false
                    badge.summary = null
                }
                is Inbox.Ready -> {
                    badge.supported = true
                    badge.summary = summary.value
                }
            }
            // On a failed poll, poll.watch is the same watch that was passed in.
            watch.value = poll.watch
            if (poll.fresh.isNotEmpty()) arrival(poll.fresh)
            delay(INBOX_POLL_MS)
        }
    }
    return badge
}

/**
 * 새로 도착한 알림 배치를 공지 채널 통지 한 줄로 올린다 — 제목과 본문은 [InboxArrivals.messageKo] 가 만든다.
 */
fun notifyInboxArrival(context: Context, fresh: List<InboxEntry>) {
    // Skips posting a notification for an empty batch.
    if (fresh.isEmpty()) return
    val (title, text) = InboxArrivals.messageKo(fresh)
    val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    val notification = Notification.Builder(context, NOTICE_CHANNEL)
        .setSmallIcon(R.drawable.ic_notify_proof)
        .setContentTitle(title)
        .setContentText(text)
        .setAutoCancel(true)
        .build()
    // The fixed id makes each new batch replace the previous notice notification instead of
    // stacking.
    manager.notify(NOTICE_NOTIFICATION_ID, notification)
}
