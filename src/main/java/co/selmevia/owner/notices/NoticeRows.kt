/*
 * Renders notice and notification list items as cards, plus the status and paging rows for the
 * inbox lists. NoticeRow and NotificationRow each map their view model onto one shared private
 * card and format the timestamp through NoticeFormat.dateKo. Expansion is not stored here: the
 * caller decides which item is expanded and passes that in along with the click handler, so a tap
 * only reports itself upward. LoadMoreRow is stateless too, and picks a spinner, a retry button or
 * a plain button from the two flags it receives.
 */
package co.selmevia.owner.notices

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PushPin
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import co.selmevia.owner.ownerColors
import co.selmevia.owner.tabular

/**
 * Notice / notification item cards for the owner Notices/Notifications tabs. Both rows render
 * through [InboxCard]: unread dot · pinned icon · category chip · date header, a title that is
 * bold while unread, and a tappable body preview that expands when [expanded] is set by the caller.
 */

@Composable
fun NoticeRow(notice: NoticeView, expanded: Boolean, onClick: () -> Unit) {
    // Notices carry their own urgent and pinned flags, and the date header shows the publication
    // time rather than a creation time.
    InboxCard(
        read = notice.read,
        chip = notice.labelKo,
        urgent = notice.urgent,
        pinned = notice.pinned,
        date = NoticeFormat.dateKo(notice.publishedAt),
        title = notice.title,
        body = notice.body,
        expanded = expanded,
        onClick = onClick,
    )
}

@Composable
fun NotificationRow(item: NotificationView, expanded: Boolean, onClick: () -> Unit) {
    // Notifications have no urgency or pin state, so their chip always takes the muted tint and no
    // pin icon appears. The date comes from the creation time.
    InboxCard(
        read = item.read,
        chip = item.labelKo,
        urgent = false,
        pinned = false,
        date = NoticeFormat.dateKo(item.createdAt),
        title = item.title,
        body = item.body,
        expanded = expanded,
        onClick = onClick,
    )
}

/**
 * The tappable inbox-card core shared by [NoticeRow] and [NotificationRow], kept private to this
 * file since only the two list rows use it.
 */
@Composable
private fun InboxCard(
    read: Boolean,
    chip: String,
    urgent: Boolean,
    pinned: Boolean,
    date: String,
    title: String,
    body: String,
    expanded: Boolean,
    onClick: () -> Unit,
) {
    // The whole card is the click target, so a tap anywhere, including on the body preview, calls
    // onClick.
    Card(
        modifier = Modifier.fillMaxWidth().clickable(onClick = onClick),
        colors = CardDefaults.cardColors(containerColor = ownerColors.surface),
        border = BorderStroke(1.dp, ownerColors.hairline),
    ) {
        Column(
            Modifier.padding(14.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The dot appears only while read is false. Its semantics label gives screen
                // readers a spoken unread cue, since the dot itself has no text.
                if (!read) {
                    Box(
                        Modifier.size(8.dp).clip(CircleShape).background(ownerColors.accent)
                            .semantics { contentDescription = "안 읽음" },
                    )
                    // The spacer sits inside the if, so a read card starts flush with the pin or
                    // chip and leaves no empty gap.
                    Spacer(Modifier.width(8.dp))
                }
                if (pinned) {
                    Icon(
                        Icons.Default.PushPin,
                        contentDescription = "고정",
                        modifier = Modifier.size(16.dp),
                        tint = ownerColors.accent,
                    )
                    Spacer(Modifier.width(6.dp))
                }
                CategoryChip(chip, urgent)
                // Weight 1f takes all the remaining width, which pushes the date to the right edge
                // however long the chip label is.
                Spacer(Modifier.weight(1f))
                Text(
                    date,
                    style = tabular(MaterialTheme.typography.labelSmall),
                    color = ownerColors.textMuted,
                )
            }
            // The title weight mirrors the unread dot: bold while unread, normal once read.
            Text(
                title,
                style = MaterialTheme.typography.titleSmall,
                fontWeight = if (read) FontWeight.Normal else FontWeight.Bold,
                color = ownerColors.text,
            )
            // A body that is empty or only whitespace renders no text at all, so the card shows
            // just the header and title. In that case expanded has no visible effect.
            if (body.isNotBlank()) {
                // Collapsed, the preview is capped at two lines with an ellipsis in the muted
                // colour. Expanded, the cap rises to Int.MAX_VALUE, so the full body shows in the
                // normal text colour.
                Text(
                    body,
                    style = MaterialTheme.typography.bodyMedium,
                    color = if (expanded) ownerColors.text else ownerColors.textMuted,
                    maxLines = if (expanded) Int.MAX_VALUE else 2,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }
    }
}

/** Category label chip — a tinted pill; `urgent` uses the danger tint, else muted. */
@Composable
private fun CategoryChip(label: String, urgent: Boolean) {
    // Destructuring one Pair chooses the background and text colours together, so the two always
    // come from the same branch.
    val (container, content) = if (urgent) {
        ownerColors.dangerContainer to ownerColors.onDangerContainer
    } else {
        ownerColors.surfaceSunken to ownerColors.textMuted
    }
    Text(
        label,
        style = MaterialTheme.typography.labelSmall,
        fontWeight = if (urgent) FontWeight.Bold else FontWeight.Medium,
        color = content,
        modifier = Modifier
            .clip(RoundedCornerShape(6.dp))
            .background(container)
            .padding(horizontal = 8.dp, vertical = 2.dp),
    )
}

/** Plain status line for the Inbox states (loading/empty/all-caught-up/error). */
@Composable
fun InboxMessage(text: String, color: Color = ownerColors.textMuted) {
    // The tall vertical padding gives the lone message room within an otherwise empty list area.
    Text(
        text,
        color = color,
        style = MaterialTheme.typography.bodyMedium,
        modifier = Modifier.fillMaxWidth().padding(horizontal = 8.dp, vertical = 40.dp),
    )
}

/**
 * Inline "load more" row — a spinner while the next page is loading, or a "더 보기" button
 * otherwise. On a load-more failure the button doubles as a retry affordance and a warning line
 * explains why.
 */
@Composable
fun LoadMoreRow(loading: Boolean, failed: Boolean, onClick: () -> Unit) {
    Box(
        Modifier.fillMaxWidth().padding(vertical = 4.dp),
        contentAlignment = Alignment.Center,
    ) {
        // While loading, only the spinner is drawn and the button is absent, so it cannot be
        // tapped again during a load.
        if (loading) {
            CircularProgressIndicator(
                Modifier.size(24.dp),
                color = ownerColors.accent,
            )
        } else {
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                // The failed flag matters only when not loading. If both flags are true, the
                // spinner wins and the warning stays hidden.
                if (failed) {
                    Text(
                        "더 불러오지 못했습니다.",
                        color = ownerColors.stateTextWarn,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
                // The same onClick serves both the first request and the retry; only the label
                // changes with failed.
                TextButton(onClick = onClick) {
                    Text(
                        text = if (failed) "다시 불러오기" else "더 보기",
                        color = ownerColors.accent,
                    )
                }
            }
        }
    }
}
