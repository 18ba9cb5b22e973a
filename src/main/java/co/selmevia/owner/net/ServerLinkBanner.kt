/*
 * Shows the server link state in two forms: a full-width banner that slides in only while the
 * state is trouble, and a small coloured dot with a short label. Both read the same LinkState and
 * turn it into an icon, colours and text through private exhaustive `when` mappers. Fill colours
 * come from TscStateColors and label text colours from ownerColors. The banner's retry button
 * appears only when a callback is passed, and the caller owns the `retrying` flag, so it must set
 * it back to false itself.
 */
package co.selmevia.owner.net

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.expandVertically
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.CloudOff
import androidx.compose.material.icons.filled.SignalCellularOff
import androidx.compose.material.icons.filled.Sync
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import co.selmevia.owner.ownerColors
import co.selmevia.owner.ui.ConsoleDark as TscStateColors

/**
 * 서버 링크 상태 배너.
 *
 * [LinkState.isTrouble] 일 때만 노출된다.
 *
 * @param state 현재 통합 링크 상태.
 * @param modifier 외부 레이아웃 지정용.
 * @param retrying 재확인 중 여부(버튼 비활성/문구 변경).
 * @param onRetry "다시 시도" 버튼 콜백. null 이면 버튼 숨김.
 */
@Composable
fun ServerLinkBanner(
    state: LinkState,
    modifier: Modifier = Modifier,
    retrying: Boolean = false,
    onRetry: (() -> Unit)? = null,
) {
    // Visibility follows isTrouble with a vertical expand and shrink, so the content is still
    // drawn with the current state while it shrinks away.
    AnimatedVisibility(
        visible = state.isTrouble,
        modifier = modifier,
        enter = expandVertically(),
        exit = shrinkVertically(),
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(TscStateColors.stateOffline)
                .padding(horizontal = 16.dp, vertical = 10.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Icon(
                imageVector = state.icon(),
                contentDescription = null,
                modifier = Modifier.size(24.dp),
                tint = Color.White,
            )
            // weight(1f) gives the text column all the width left over. This keeps the retry
            // button at the end, and long text wraps instead of squeezing the button.
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = state.headlineKo,
                    color = Color.White,
                    fontSize = 15.sp,
                    fontWeight = FontWeight.Bold,
                )
                // The second, slightly faded line is drawn only when actionKo is non-null.
                // Otherwise the banner has just the headline.
                state.actionKo?.let { action ->
                    Text(
                        text = action,
                        color = Color.White.copy(alpha = 0.92f),
                        fontSize = 13.sp,
                    )
                }
            }
            if (onRetry != null) {
                // Disabling the button while `retrying` blocks repeated taps during a check in
                // flight, and the label changes at the same time.
                TextButton(onClick = onRetry, enabled = !retrying) {
                    Text(
                        text = if (retrying) "확인 중" else "다시 시도",
                        color = Color.White,
                        fontWeight = FontWeight.Bold,
                    )
                }
            }
        }
    }
}

/**
 * The `when` is exhaustive with no else branch, so adding a LinkState value stops the build here
 * and in each mapper below until it is handled.
 */
private fun LinkState.icon(): ImageVector = when (this) {
    LinkState.NO_NETWORK -> Icons.Default.SignalCellularOff
    LinkState.SERVER_DOWN -> Icons.Default.CloudOff
    LinkState.CHECKING -> Icons.Default.Sync
    LinkState.ONLINE -> Icons.Default.CheckCircle
}

/**
 * 작은 상태 점과 짧은 라벨. [LinkState.ONLINE] 이면 라벨은 숨긴다.
 */
@Composable
fun ServerLinkDot(
    state: LinkState,
    modifier: Modifier = Modifier,
) {
    Row(
        modifier = modifier,
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        // An empty Column drawn as a 10dp dot. clip must come before background, or the fill would
        // paint a square.
        Column(
            modifier = Modifier
                .size(10.dp)
                .clip(CircleShape)
                .background(state.dotColor()),
        ) {}
        // ONLINE shows the dot alone, so the normal state takes as little space as possible.
        if (state != LinkState.ONLINE) {
            Text(
                text = state.shortKo(),
                color = state.textColor(),
                fontSize = 12.sp,
                fontWeight = FontWeight.Medium,
                style = MaterialTheme.typography.labelMedium,
            )
        }
    }
}

private fun LinkState.dotColor(): Color = when (this) {
    // Both failure kinds share one dot colour. Only the label tells NO_NETWORK from SERVER_DOWN.
    LinkState.NO_NETWORK, LinkState.SERVER_DOWN -> TscStateColors.stateOffline
    LinkState.CHECKING -> TscStateColors.stateIdle
    LinkState.ONLINE -> TscStateColors.stateStable
}

@Composable
private fun LinkState.textColor(): Color = when (this) {
    LinkState.NO_NETWORK, LinkState.SERVER_DOWN -> ownerColors.stateTextOffline
    LinkState.CHECKING -> ownerColors.stateTextIdle
    LinkState.ONLINE -> ownerColors.stateTextStable
}

/**
 * Labels kept short for the compact dot. The banner uses the longer headlineKo instead.
 */
private fun LinkState.shortKo(): String = when (this) {
    LinkState.NO_NETWORK -> "통신 끊김"
    LinkState.SERVER_DOWN -> "서버 끊김"
    LinkState.CHECKING -> "확인 중"
    LinkState.ONLINE -> "연결됨"
}
