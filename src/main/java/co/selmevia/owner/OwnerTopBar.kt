/*
 * Builds the owner screen's top app bar, with a two-line title column and a row of action icons.
 * The first line shows the title and the second shows the status label, tinted by the private
 * OwnerStatus color mapping. The actions run left to right: the server link dot, then houses, the
 * inbox bell and settings. InboxBell turns the nullable unread count into both a badge label and
 * an accessibility description through InboxBadge. All colors come from ownerColors during
 * composition.
 */
package co.selmevia.owner

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Badge
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import co.selmevia.owner.net.LinkState
import co.selmevia.owner.net.ServerLinkDot
import co.selmevia.owner.notices.InboxBadge

/**
 * 집주인 화면 상단바.
 *
 * - [title] / [status]: 제목과 상태 라벨을 두 줄로 표시.
 * - [linkState]: 서버 연결 상태 점.
 * - [onHouses] / [onInbox] / [onSettings]: 우측 액션 아이콘.
 *
 * 색은 surfaceRaised/text 토큰을 사용.
 */
@Composable
fun OwnerTopBar(
    title: String,
    status: OwnerStatus,
    linkState: LinkState,
    unread: Int?,
    onHouses: () -> Unit,
    onInbox: () -> Unit,
    onSettings: () -> Unit,
) {
    // The container and scrolled container both use surfaceRaised, so the bar keeps one tint when
    // content scrolls beneath it.
    TopAppBar(
        title = {
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                Text(
                    text = title,
                    style = MaterialTheme.typography.titleLarge,
                )
                // The status label uses a smaller style under the title, and its color comes from
                // textColor below.
                Text(
                    text = status.labelKo,
                    style = MaterialTheme.typography.labelSmall,
                    color = status.textColor(),
                )
            }
        },
        actions = {
            ServerLinkDot(state = linkState, modifier = Modifier.padding(end = 4.dp))
            IconButton(onClick = onHouses) { HousesIcon() }
            InboxBell(unread = unread, onClick = onInbox)
            IconButton(onClick = onSettings) { SettingsIcon() }
        },
        colors = TopAppBarDefaults.topAppBarColors(
            containerColor = ownerColors.surfaceRaised,
            scrolledContainerColor = ownerColors.surfaceRaised,
            titleContentColor = ownerColors.text,
            actionIconContentColor = ownerColors.text,
        ),
    )
}

/** 인박스 벨 + 읽지 않은 배지. [unread] null 이면 배지 생략. */
@Composable
private fun InboxBell(unread: Int?, onClick: () -> Unit) {
    // label stays null when unread is null, and the badge is drawn only for a non-null label.
    val label = unread?.let { InboxBadge.label(it) }
    IconButton(
        onClick = onClick,
        modifier = Modifier.semantics { contentDescription = InboxBadge.descriptionKo(unread) },
    ) {
        BadgedBox(
            badge = {
                if (label != null) {
                    Badge(containerColor = ownerColors.accent, contentColor = ownerColors.onAccent) {
                        Text(label)
                    }
                }
            },
        ) { InboxIcon() }
    }
}

/** 상태별 라벨 색. */
@Composable
private fun OwnerStatus.textColor(): Color =
    when (this) {
        // This when is used as an expression, so it must cover every OwnerStatus value or it will
        // not compile.
        OwnerStatus.LIVE -> ownerColors.stateTextStable
        OwnerStatus.PAUSED -> ownerColors.stateTextIdle
        OwnerStatus.NO_PERMISSION -> ownerColors.stateTextWarn
    }
