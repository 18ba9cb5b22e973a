/*
 * Lays out the owner console as a Scaffold: the top bar shows the tab title, status, link state
 * and unread count, the bottom bar switches tabs, and the content shows the server link banner
 * above the given body. State comes in as parameters, and user actions go out through the
 * callbacks.
 */
package co.selmevia.owner

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import co.selmevia.owner.net.LinkState
import co.selmevia.owner.net.ServerLinkBanner

/** 소유자 콘솔 껍질 — 상단바·하단탭과 서버 연결 배너 아래 본문. */
@Composable
fun OwnerHome(
    tab: OwnerTab,
    onTab: (OwnerTab) -> Unit,
    status: OwnerStatus,
    linkState: LinkState,
    linkRetrying: Boolean, // 재연결 시도중 표시
    onLinkRetry: () -> Unit, // 재연결 재시도
    unread: Int?,
    onHouses: () -> Unit,
    onInbox: () -> Unit,
    onSettings: () -> Unit,
    body: @Composable () -> Unit,
) {
    Scaffold(
        containerColor = ownerColors.bg,
        topBar = {
            OwnerTopBar(tab.titleKo, status, linkState, unread, onHouses, onInbox, onSettings)
        },
        bottomBar = {
            OwnerBottomBar(tab, onTab)
        },
    ) { pad ->
        Column(Modifier.padding(pad)) {
            // The banner comes before the body inside the padded Column, so it sits below the top
            // bar and pushes the body down instead of overlapping it.
            ServerLinkBanner(linkState, retrying = linkRetrying, onRetry = onLinkRetry)
            body()
        }
    }
}
