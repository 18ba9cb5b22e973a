/*
 * Compose building blocks for an analytics screen of weighing pairs and truck tare alerts, all
 * colored from ownerColors and from each AnomalyGrade's text color and fill. AlertCard and PairRow
 * both wrap a MetricCard and share one header layout: the vehicle name on the left and a
 * GradeBadge pushed to the right, followed by a PairLine. TareCard reuses that header for a
 * TareAlert. StatCell and SectionTitle are standalone helpers that hide their optional text when
 * it is blank.
 */
package co.selmevia.owner.analytics

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import co.selmevia.owner.ownerColors
import co.selmevia.owner.stats.MetricCard
import co.selmevia.owner.tabular
import co.selmevia.owner.ui.asAmountKo
import co.selmevia.owner.ui.asSignedKo

/** Anomaly tier → display color. */
val AnomalyGrade.textColor: Color @Composable get() = text(ownerColors)

/** Colored severity badge: the grade's mark glyph followed by its label, on a tinted pill. */
@Composable
fun GradeBadge(grade: AnomalyGrade, labelKo: String) {
  // Read once so the mark and the label share the same color; the getter is @Composable because it
  // reads ownerColors, so it only works inside composition.
  val color = grade.textColor
  // The background is applied before the padding, so the 16% tint of the grade fill covers the
  // padded area and forms the pill.
  Row(
    modifier =
      Modifier.background(grade.fill.copy(alpha = 0.16f), RoundedCornerShape(6.dp))
        .padding(horizontal = 8.dp, vertical = 3.dp),
    horizontalArrangement = Arrangement.spacedBy(5.dp),
    verticalAlignment = Alignment.CenterVertically,
  ) {
    Text(grade.mark, style = MaterialTheme.typography.labelMedium, color = color)
    Text(labelKo, style = MaterialTheme.typography.labelMedium, color = color)
  }
}

/** Customer · product · direction line shared by the alert cards and the table rows. */
@Composable
fun PairLine(pair: AnalyticsPair, header: Boolean = false) {
  // For example, customer "A" and product "B" produce "A · B · " followed by the direction label.
  val text = "${pair.customer} · ${pair.product} · ${pair.directionLabel}"
  // The header flag only changes the type size from bodySmall to bodyMedium; the color is the same
  // either way.
  if (header) Text(text, style = MaterialTheme.typography.bodyMedium, color = ownerColors.text)
  else Text(text, style = MaterialTheme.typography.bodySmall, color = ownerColors.text)
}

/**
 * Alert card for a flagged pair: vehicle and grade, the pair line, the last net
 * reading in kg, then the summary and its basis. Tappable.
 */
@Composable
fun AlertCard(pair: AnalyticsPair, onClick: () -> Unit) {
  // The click handler goes to MetricCard, so the whole card is the tap target.
  MetricCard(onClick = onClick) {
    Column(
      Modifier.padding(14.dp),
      verticalArrangement = Arrangement.spacedBy(6.dp),
      horizontalAlignment = Alignment.Start,
    ) {
      // fillMaxWidth is required for SpaceBetween to push the badge to the card's right edge.
      Row(
        Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top,
      ) {
        Text(pair.vehicle, style = MaterialTheme.typography.titleMedium, color = ownerColors.text)
        GradeBadge(pair.grade, pair.levelLabel)
      }
      PairLine(pair)
      // Last net reading with its unit.
      Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Bottom) {
        Text(
          asAmountKo(pair.lastNet),
          style = MaterialTheme.typography.headlineSmall,
          color = ownerColors.text,
        )
        // Bottom alignment keeps the small unit text level with the bottom of the large figure.
        Text("kg", style = MaterialTheme.typography.bodySmall, color = ownerColors.textMuted)
      }
      // Only the summary takes the grade color; the basis line below stays muted.
      Text(
        pair.summary,
        style = tabular(MaterialTheme.typography.bodyMedium),
        color = pair.grade.textColor,
      )
      Text(
        pair.basis,
        style = tabular(MaterialTheme.typography.bodySmall),
        color = ownerColors.textMuted,
      )
    }
  }
}

/** Table row: pair stats and the last reading against the mean, tappable. */
@Composable
fun PairRow(pair: AnalyticsPair, onClick: () -> Unit) {
  // Same card shell and header as AlertCard, but with tighter 4dp spacing and a smaller titleSmall
  // vehicle name.
  MetricCard(onClick = onClick) {
    Column(
      Modifier.padding(14.dp),
      verticalArrangement = Arrangement.spacedBy(4.dp),
      horizontalAlignment = Alignment.Start,
    ) {
      Row(
        Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top,
      ) {
        Text(pair.vehicle, style = MaterialTheme.typography.titleSmall, color = ownerColors.text)
        GradeBadge(pair.grade, pair.levelLabel)
      }
      PairLine(pair)
      // The count, mean and deviation appear as "<count>건 · 평균 <mean> kg · 편차 <stdev> kg
      // (<cvPct>%)"; cvPct is inserted exactly as stored, with only a percent sign added.
      Text(
        "${pair.count}건 · 평균 ${asAmountKo(pair.mean)} kg · 편차 ${asAmountKo(pair.stdev)} kg (${pair.cvPct}%)",
        style = tabular(MaterialTheme.typography.bodySmall),
        color = ownerColors.textMuted,
      )
      // The recent line uses the grade color only when grade.notable is true; otherwise it matches
      // the muted stats line above.
      Text(
        "최근 ${asAmountKo(pair.lastNet)} kg · ${asSignedKo(pair.lastDelta)} kg",
        style = tabular(MaterialTheme.typography.bodySmall),
        color = if (pair.grade.notable) pair.grade.textColor else ownerColors.textMuted,
      )
    }
  }
}

/**
 * Truck tare alert: the recent tare against the usual tare and, when known,
 * against the registered tare.
 */
@Composable
fun TareCard(alert: TareAlert) {
  // Called without an onClick, unlike AlertCard and PairRow.
  MetricCard {
    Column(
      Modifier.padding(14.dp),
      verticalArrangement = Arrangement.spacedBy(4.dp),
      horizontalAlignment = Alignment.Start,
    ) {
      Row(
        Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top,
      ) {
        Text("${alert.vehicle} 공차", style = MaterialTheme.typography.titleSmall, color = ownerColors.text)
        GradeBadge(alert.grade, alert.levelLabel)
      }
      Text(
        "최근 ${asAmountKo(alert.last)} kg · 평소 ${asAmountKo(alert.mean)} kg (${alert.count}건)",
        style = tabular(MaterialTheme.typography.bodySmall),
        color = ownerColors.textMuted,
      )
      // When no registered tare is known, this line is left out entirely. When registeredDeltaPct
      // is null, the registered tare is shown without the difference suffix.
      alert.registered?.let {
        Text(
          "차량 등록 공차 ${asAmountKo(it)} kg" +
            (alert.registeredDeltaPct?.let { d -> " · $d% 차이" } ?: ""),
          style = tabular(MaterialTheme.typography.bodySmall),
          color = ownerColors.textMuted,
        )
      }
      // The note takes the grade color, so it stands out from the muted figures.
      Text(
        alert.note,
        style = MaterialTheme.typography.bodyMedium,
        color = alert.grade.textColor,
      )
    }
  }
}

/** A small label–value pair with an optional unit. */
@Composable
fun StatCell(labelKo: String, value: String, unit: String = "kg") {
  Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
    Text(labelKo, style = MaterialTheme.typography.labelSmall, color = ownerColors.textMuted)
    Row(horizontalArrangement = Arrangement.spacedBy(3.dp), verticalAlignment = Alignment.Bottom) {
      Text(value, style = MaterialTheme.typography.titleMedium, color = ownerColors.text)
      // A blank unit, such as "" or whitespace, hides the unit text, so callers pass "" for
      // unitless values instead of relying on the "kg" default.
      if (unit.isNotBlank())
        Text(unit, style = MaterialTheme.typography.labelSmall, color = ownerColors.textMuted)
    }
  }
}

/** A section header with optional subtitle. */
@Composable
fun SectionTitle(text: String, subtitle: String = "") {
  // The 6dp top padding separates the header from the content above it.
  Column(
    Modifier.padding(top = 6.dp),
    verticalArrangement = Arrangement.Top,
    horizontalAlignment = Alignment.Start,
  ) {
    Text(text, style = MaterialTheme.typography.titleMedium, color = ownerColors.text)
    // A blank subtitle is skipped, so the default "" renders the title alone.
    if (subtitle.isNotBlank())
      Text(subtitle, style = MaterialTheme.typography.bodySmall, color = ownerColors.textMuted)
  }
}
