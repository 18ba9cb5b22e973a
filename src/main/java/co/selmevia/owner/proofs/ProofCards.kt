/*
 * Draws the Compose cards for a list of weighing proofs: a summary strip of totals for a period,
 * and one card per proof. Both are built on OwnerCard, which wraps a padded Column in a bordered
 * Card. ProofCard passes a click handler to OwnerCard and SummaryStrip does not. Weights go
 * through Amount, which pairs a bold figure with a muted kg unit, and short labels go through
 * Chip. When stats is null, each summary figure shows "-", except the count, which falls back to
 * proofCount.
 */
package co.selmevia.owner.proofs

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import co.selmevia.owner.api.Proof
import co.selmevia.owner.api.Stats
import co.selmevia.owner.api.StatsPeriod
import co.selmevia.owner.ownerColors
import co.selmevia.owner.tabular
import co.selmevia.owner.ui.asAmountKo

@Composable
fun SummaryStrip(stats: Stats?, period: StatsPeriod, proofCount: Int) {
    OwnerCard {
        Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.fillMaxWidth()) {
            Text(
                period.netTitleKo,
                style = MaterialTheme.typography.labelMedium,
                color = ownerColors.textMuted,
                modifier = Modifier.weight(1f),
            )
            // The count comes from stats when present and from proofCount only when stats is null;
            // for example, stats null and proofCount 12 shows 완료 12건.
            Text(
                "완료 ${stats?.count ?: proofCount}건",
                style = MaterialTheme.typography.titleSmall,
                color = ownerColors.text,
            )
        }
        Amount(stats?.totalNet?.asAmountKo() ?: "-", MaterialTheme.typography.headlineMedium)
        // InOutBar receives the nullable counts as they are, so it can tell missing data apart
        // from a real zero.
        InOutBar(stats?.inbound, stats?.outbound)
        Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.fillMaxWidth()) {
            Text(
                "입고 ${stats?.inbound ?: "-"}",
                style = tabular(MaterialTheme.typography.bodySmall),
                color = ownerColors.inbound,
                fontWeight = FontWeight.SemiBold,
            )
            Spacer(Modifier.width(10.dp))
            Text(
                "출고 ${stats?.outbound ?: "-"}",
                style = tabular(MaterialTheme.typography.bodySmall),
                color = ownerColors.outbound,
                fontWeight = FontWeight.SemiBold,
            )
            // The weighted spacer takes all the leftover width, which pushes the average to the
            // right edge while inbound and outbound stay on the left.
            Spacer(Modifier.weight(1f))
            Text(
                "평균 ${stats?.averageNet?.asAmountKo() ?: "-"} kg",
                style = tabular(MaterialTheme.typography.bodySmall),
                color = ownerColors.textMuted,
            )
        }
    }
}

@Composable
private fun InOutBar(inbound: Int?, outbound: Int?) {
    // Nulls become 0 only for the share calculation; the label below still checks the original
    // values, so missing data is read out as "not yet tallied" rather than as zero of each.
    val share = ProofLabels.inboundShare(inbound ?: 0, outbound ?: 0)
    val label = if (inbound != null && outbound != null) "입고 ${inbound}건, 출고 ${outbound}건" else "입고·출고 집계 전"
    // The sunken background is the empty track, and it shows wherever no segment covers it,
    // including the whole bar when share is null.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(6.dp)
            .clip(RoundedCornerShape(3.dp))
            .background(ownerColors.surfaceSunken)
            .semantics { contentDescription = label },
        verticalAlignment = Alignment.Top,
    ) {
        if (share != null) {
            // Compose rejects a weight of zero, so each segment is drawn only when its part is
            // above zero; with share 0.75, inbound takes three quarters of the width and outbound
            // one quarter, while share 1 draws only the inbound segment across the full bar.
            if (share > 0f) Box(Modifier.weight(share).fillMaxHeight().background(ownerColors.inbound))
            if (share < 1f) Box(Modifier.weight(1f - share).fillMaxHeight().background(ownerColors.outbound))
        }
    }
}

@Composable
fun ProofCard(proof: Proof, onClick: () -> Unit) {
    OwnerCard(onClick = onClick) {
        Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.fillMaxWidth()) {
            // The weight lets the vehicle text take the remaining width and end in an ellipsis, so
            // the direction chip always keeps its full size.
            Text(
                proof.vehicle,
                style = MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.Bold,
                color = ownerColors.text,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier.weight(1f),
            )
            DirectionChip(proof.direction)
        }
        Amount(proof.net.asAmountKo(), MaterialTheme.typography.headlineSmall)
        // Summarises the first and second weighings, the scale house and the time of the second
        // weighing, all on one tabular line.
        Text(
            "1차 ${proof.first.asAmountKo()} → 2차 ${proof.second.asAmountKo()} kg · ${ProofLabels.houseKo(proof.scaleHouse)} · ${ProofLabels.clockKo(proof.secondAt)}",
            style = tabular(MaterialTheme.typography.bodySmall),
            color = ownerColors.textMuted,
        )
        // The warning chip appears only for proofs flagged imageMissing.
        if (proof.imageMissing) {
            Chip("이미지 확인 필요", ownerColors.onWarnContainer, ownerColors.warnContainer)
        }
        PlateBadge(proof.plateCheckKo)
    }
}

@Composable
private fun Amount(value: String, style: TextStyle) {
    // Merged so a screen reader reads the figure and its unit as one element.
    Row(
        verticalAlignment = Alignment.Bottom,
        modifier = Modifier.semantics(mergeDescendants = true) {},
    ) {
        Text(value, style = style, fontWeight = FontWeight.Bold, color = ownerColors.text)
        // Bottom alignment plus 3dp of bottom padding raises the smaller unit text slightly
        // against the larger figure.
        Text(
            " kg",
            style = MaterialTheme.typography.titleSmall,
            color = ownerColors.textMuted,
            modifier = Modifier.padding(bottom = 3.dp),
        )
    }
}

@Composable
private fun DirectionChip(direction: String) {
    // No direction means no chip.
    if (direction.isBlank()) return
    // The tint depends on the parsed direction, but the chip always shows the raw direction
    // string, so an unrecognised value still appears in muted colour.
    val tint = when (ProofDirection.of(direction)) {
        ProofDirection.INBOUND -> ownerColors.inbound
        ProofDirection.OUTBOUND -> ownerColors.outbound
        ProofDirection.UNKNOWN -> ownerColors.textMuted
    }
    // The container uses the same tint at 14% alpha, so the chip background matches its text
    // colour.
    Chip(direction, tint, container = tint.copy(alpha = 0.14f))
}

@Composable
private fun Chip(text: String, color: Color, container: Color) {
    Text(
        text,
        style = MaterialTheme.typography.labelMedium,
        color = color,
        fontWeight = FontWeight.SemiBold,
        modifier = Modifier
            .clip(RoundedCornerShape(6.dp))
            .background(container)
            .padding(horizontal = 8.dp, vertical = 3.dp),
    )
}

/** A bordered card; clickable only when [onClick] is given. */
@Composable
private fun OwnerCard(onClick: (() -> Unit)? = null, content: @Composable ColumnScope.() -> Unit) {
    // The colours and border are built once and shared by both Card branches below.
    val colors = CardDefaults.cardColors(containerColor = ownerColors.surface)
    val border = BorderStroke(1.dp, ownerColors.hairline)
    // Both Card calls reuse this body, so clickable and plain cards get the same 16dp padding and
    // 6dp spacing between children.
    val body: @Composable ColumnScope.() -> Unit = {
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(6.dp), content = content)
    }
    // Without onClick the plain Card is used, so the card is not clickable at all.
    if (onClick == null) {
        Card(modifier = Modifier.fillMaxWidth(), colors = colors, border = border, content = body)
    } else {
        Card(modifier = Modifier.fillMaxWidth(), onClick = onClick, colors = colors, border = border, content = body)
    }
}
