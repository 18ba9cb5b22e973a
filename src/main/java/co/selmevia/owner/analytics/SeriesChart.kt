/*
 * Draws one weight series as a line chart on a Compose canvas: a shaded band between the series'
 * band edges, a dashed mean line, a trail through the points, a circle per point and text labels
 * on the left and bottom. The composable first builds a vertical scale and maps each point to a
 * pixel centre. It then hands those centres to the band, trail, spot and axis helpers in that
 * order, so later layers paint over earlier ones. The centres live in a remembered list that each
 * draw refills and the tap detector reads. A tap selects the nearest point within 48dp, or reports
 * null when none is that close.
 */
package co.selmevia.owner.analytics

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.TextMeasurer
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.drawText
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import co.selmevia.owner.ownerColors
import co.selmevia.owner.ui.OwnerPalette
import co.selmevia.owner.ui.asAmountKo
import co.selmevia.owner.ui.asPlotValue

import kotlin.math.abs

/**
 * One net weight over time, drawn against its own baseline: the mean as a dashed line,
 * a ±1σ band behind it, and notable points circled and colour-graded.
 *
 * The vertical scale starts at the *data*, not at zero.
 */
@Composable
fun SeriesChart(
    series: AnalyticsSeries,
    selected: AnalyticsPoint?,
    onSelect: (AnalyticsPoint?) -> Unit,
    modifier: Modifier = Modifier,
) {
    val measurer = rememberTextMeasurer()
    val colors = ownerColors
    val points = series.points
    // An empty series draws nothing, which also keeps the min, max, first and last calls further
    // down from throwing.
    if (points.isEmpty()) return

    // Plotted point centres, refilled on every draw and read by the tap handler.
    val plotted = remember(points) { mutableListOf<Offset>() }

    Canvas(
        modifier = modifier
            .fillMaxWidth()
            .height(220.dp)
            .pointerInput(points) {
                detectTapGestures { at ->
                    val hit = plotted
                        .withIndex()
                        .minByOrNull { (it.value - at).getDistance() }
                        ?.takeIf { (it.value - at).getDistance() < 48.dp.toPx() }
                    onSelect(hit?.let { points[it.index] })
                }
            },
    ) {
        // Leaves 46dp on the left for value labels, 6dp on the right, 8dp on top and 18dp at the
        // bottom for day labels.
        val area = Rect(
            offset = Offset(46.dp.toPx(), 8.dp.toPx()),
            size = Size(
                size.width - 46.dp.toPx() - 6.dp.toPx(),
                size.height - 18.dp.toPx() - 8.dp.toPx(),
            ),
        )
        val scale = verticalScale(series)

        // Linear map with y growing downward: scale.low lands on area.bottom and low plus span on
        // area.top. For example, with low 100, span 50 and height 200, the value 125 sits 100px
        // above the bottom.
        fun y(value: Float): Float =
            area.bottom - (value - scale.low) / scale.span * area.height

        drawBand(area, series, colors, ::y)

        // Cleared first so the list holds exactly one centre per point.
        plotted.clear()
        points.forEachIndexed { i, p ->
            plotted += Offset(
                x = area.left + area.width * fraction(i, points.size),
                y = y(p.net.asPlotValue()),
            )
        }

        drawTrail(plotted, colors)
        drawSpots(points, plotted, selected, colors)
        drawAxis(measurer, area, scale, series, points, colors)
    }
}

/**
 * Covers both the data and the band edges so neither is clipped, then pads both sides. For
 * example, values 200..800 with a band of 300..700 give headroom 72 and a scale of 128..872, while
 * a flat 500 gets headroom 26.
 */
private fun verticalScale(series: AnalyticsSeries): VerticalScale {
    val values = series.points.map { it.net.asPlotValue() }
    val low = minOf(values.min(), series.bandLow.asPlotValue())
    val high = maxOf(values.max(), series.bandHigh.asPlotValue())
    // 12% of headroom top and bottom; a flat series falls back to a margin from its magnitude.
    val headroom = ((high - low) * 0.12f).takeIf { it > 0f } ?: (abs(high) * 0.05f + 1f)
    return VerticalScale(low - headroom, high + headroom)
}

private fun DrawScope.drawBand(
    area: Rect,
    series: AnalyticsSeries,
    colors: OwnerPalette,
    y: (Float) -> Float,
) {
    val top = y(series.bandHigh.asPlotValue())
    val bottom = y(series.bandLow.asPlotValue())
    // The height is kept at 1px or more, so a band whose edges coincide still shows as a line.
    drawRect(
        color = colors.surfaceSunken,
        topLeft = Offset(area.left, top),
        size = Size(area.width, (bottom - top).coerceAtLeast(1f)),
    )
    // The mean itself, as a quiet reference line inside the band.
    val meanY = y(series.mean.asPlotValue())
    drawLine(
        color = colors.textMuted,
        start = Offset(area.left, meanY),
        end = Offset(area.right, meanY),
        strokeWidth = 1.5f.dp.toPx(),
        pathEffect = PathEffect.dashPathEffect(floatArrayOf(10f, 8f)),
    )
}

private fun DrawScope.drawTrail(
    plotted: List<Offset>,
    colors: OwnerPalette,
) {
    // A lone point has no segment to draw, but drawSpots still paints its circle.
    if (plotted.size < 2) return
    val trail = Path().apply {
        moveTo(plotted.first().x, plotted.first().y)
        plotted.drop(1).forEach { lineTo(it.x, it.y) }
    }
    drawPath(
        path = trail,
        color = colors.accent,
        style = Stroke(width = 2.dp.toPx()),
    )
}

private fun DrawScope.drawSpots(
    points: List<AnalyticsPoint>,
    plotted: List<Offset>,
    selected: AnalyticsPoint?,
    colors: OwnerPalette,
) {
    // Relies on plotted having one entry per point, which the caller has just ensured.
    points.forEachIndexed { i, point ->
        val at = plotted[i]
        val grade = point.grade
        val normal = 3.5f.dp.toPx()
        val outlier = 6.dp.toPx()
        val radius = if (grade.notable) outlier else normal

        if (grade.notable) {
            // Notable points get a faint halo around them.
            drawCircle(grade.fill.copy(alpha = 0.22f), radius = radius * 2.2f, center = at)
        }
        drawCircle(grade.fill, radius = radius, center = at)
        drawCircle(grade.text(colors), radius = radius, center = at, style = Stroke(1.dp.toPx()))

        // Matched by id, so any point object carrying the selected id gets the outer ring.
        if (point.id == selected?.id) {
            drawCircle(colors.text, radius = radius + 3.dp.toPx(), center = at, style = Stroke(2.dp.toPx()))
        }
    }
}

private fun DrawScope.drawAxis(
    measurer: TextMeasurer,
    area: Rect,
    scale: VerticalScale,
    series: AnalyticsSeries,
    points: List<AnalyticsPoint>,
    colors: OwnerPalette,
) {
    val style = TextStyle(
        color = colors.textMuted,
        fontSize = 9.sp,
        fontFeatureSettings = "tnum",
    )

    fun label(text: String, at: Offset) = drawText(measurer, text, at, style)

    // Vertical labels: the band edges and the mean.
    listOf(
        series.bandHigh to "+1σ",
        series.mean to "평균",
        series.bandLow to "−1σ",
    ).forEach { (value, name) ->
        val v = value.asPlotValue()
        // Repeats the y() mapping from SeriesChart, which is not in scope here, so the two must
        // change together.
        val y = area.bottom - (v - scale.low) / scale.span * area.height
        // Drawn from x 0 inside the left gutter and lifted 6dp above the level it names.
        label("$name ${value.asAmountKo()}", Offset(0f, y - 6.dp.toPx()))
    }

    // Horizontal labels: first and last day.
    label(points.first().at.asDayKo(), Offset(area.left, area.bottom + 4.dp.toPx()))
    // The last day is measured so that it can end at the plot's right edge; with a single point,
    // both labels show the same day.
    val lastLabel = points.last().at.asDayKo()
    val width = measurer.measure(lastLabel, style).size.width
    label(lastLabel, Offset(area.right - width, area.bottom + 4.dp.toPx()))
}

/** "2024-03-05..." as "3/5"; falls back to the first ten characters when it cannot be split. */
fun String.asDayKo(): String = runCatching {
    // "2024-03-05T10" splits into 2024, 03 and 05 and yields "3/5"; "20240305" has no dashes, so
    // indexing throws and runCatching returns the first ten characters.
    val parts = take(10).split("-")
    "${parts[1].trimStart('0')}/${parts[2].trimStart('0')}"
}.getOrDefault(take(10))

// Horizontal position of a point as a fraction of the width; a lone point sits in the middle.
private fun fraction(index: Int, total: Int): Float =
    if (total <= 1) 0.5f else index.toFloat() / (total - 1)

/** What the chart's layers mean: the shaded band, the dashed mean and each notable grade's colour. */
@Composable
fun seriesLegend() {
    val style = MaterialTheme.typography.labelSmall
    Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
        Text("■ 평소 범위(±1σ)", style = style, color = ownerColors.textMuted)
        Text("┄ 평균", style = style, color = ownerColors.textMuted)
        listOf(AnomalyGrade.ALERT, AnomalyGrade.WATCH, AnomalyGrade.NORMAL).forEach { grade ->
            Text("● ${grade.mark}", style = style, color = grade.fill)
        }
    }
}
