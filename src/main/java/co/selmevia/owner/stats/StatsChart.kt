/*
 * Each draw pass works out the slot width from the canvas width and the number of days, then
 * paints bars scaled against the largest plotted value. While drawing, it also refills slotRects
 * with one column rect per day. The tap handler reads those rects to turn a tap's x position into
 * a bucket and reports the toggled choice through onSelect. The caller owns the selection; this
 * code only reads selected and never stores a choice itself.
 */
package co.selmevia.owner.stats

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.drawText
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import co.selmevia.owner.api.StatsBucket
import co.selmevia.owner.ownerColors
import co.selmevia.owner.ui.asPlotValue

/**
 * 하루 매출(순수입) 막대 그래프, Canvas 로 직접 그린다. 막대 하나 = 하루, 높이 = 그 날 순수입.
 * 탭하면 그 막대가 선택되고, 이미 선택된 막대를 다시 탭하면 선택이 풀린다.
 * 선택된 막대는 배경색과 대비되는 색으로 칠해지고, 그 날짜·건수가 막대 아래 축에 함께 그려져
 * 어느 날인지가 한눈에 읽힌다(그 밖에는 축에 첫·끝 날짜만).
 */
@Composable
fun StatsChart(
    daily: List<StatsBucket>,
    selected: StatsBucket?,
    onSelect: (StatsBucket?) -> Unit,
    modifier: Modifier = Modifier,
) {
    val measurer = rememberTextMeasurer()
    val palette = ownerColors
    // Returning before the Canvas is built keeps daily.first(), daily.last() and the division by
    // daily.size below from running on an empty list.
    if (daily.isEmpty()) return
    // 그릴 때 각 막대의 칸 전체(히트 영역)를 저장해 두고, 탭 위치가 어느 칸에 드는지로 막대를 고른다.
    val slotRects = remember(daily) { mutableListOf<Rect>() }
    Canvas(
        modifier = modifier
            .fillMaxWidth()
            .height(160.dp)
            .pointerInput(daily, selected) {
                detectTapGestures { offset ->
                    val hit = slotRects.indexOfFirst { offset.x >= it.left && offset.x <= it.right }
                    val tapped = daily.getOrNull(hit)
                    // Tapping the bar that is already selected sends null to clear it, and a miss
                    // also ends up sending null. The handler restarts with each selection, so
                    // selected here is the current one.
                    onSelect(if (tapped == selected) null else tapped)
                }
            },
    ) {
        val bottomAxis = 16.dp.toPx() // 막대 아래에 그 날 날짜·건수를 그릴 축 영역
        // This leaves headroom so the tallest bar never touches the top edge.
        val topPad = 14.dp.toPx()
        val area = Rect(
            offset = Offset(0f, topPad),
            size = Size(size.width, size.height - bottomAxis - topPad),
        )

        // 최대치는 표시 단위([asPlotValue]) 기준. 양수 값이 없으면 1 로 둔다.
        val maxNet = daily.maxOf { asPlotValue(it.net) }.takeIf { it > 0f } ?: 1f
        // For example, a 300px area over 10 days gives 30px slots, and each bar is then 18.6px
        // wide unless 28dp is smaller.
        val slot = area.width / daily.size
        // 칸 폭에서 막대 하나의 실제 폭(칸의 62%). 여백은 남기되, 막대가 28dp 를 넘기지 않도록 상한.
        val barWidth = (slot * 0.62f).coerceAtMost(28.dp.toPx())
        // The rects are rebuilt on every draw so hit testing follows the current size, and
        // clearing first stops them piling up across redraws.
        slotRects.clear()

        daily.forEachIndexed { i, bucket ->
            val value = asPlotValue(bucket.net)
            val height = area.height * (value / maxNet)
            // This centres the bar in slot i; with 30px slots and i = 2, the centre is at 75px and
            // the left edge is 75 minus half the bar width.
            val left = area.left + (i + 0.5f) * slot - barWidth / 2
            val top = area.bottom - height
            val isSelected = bucket == selected
            // A non-positive net is clamped to zero height here, and a day with count above zero
            // is still raised to a 3dp stub, standing on the baseline, when drawn.
            val bar = Rect(Offset(left, top), Size(barWidth, height.coerceAtLeast(0f)))
            // 히트 영역은 칸 전체 — 막대 바로 위를 누르지 않아도 그 칸의 막대로 잡힌다.
            slotRects += Rect(Offset(area.left + i * slot, area.top), Size(slot, area.height))

            // The choice between tick and bar uses count, not net, so a day with records but a net
            // of zero still gets a bar.
            if (bucket.count == 0) {
                // 건수가 없는 날은 막대 대신 기준선 위에 얇은 틱만 그린다.
                drawRoundRect(
                    color = palette.surfaceSunken,
                    topLeft = Offset(bar.left, area.bottom - 2.dp.toPx()),
                    size = Size(bar.width, 2.dp.toPx()),
                    cornerRadius = corner(1.dp.toPx()),
                )
            } else {
                // 선택된 막대는 palette.text, 나머지는 accent 색.
                val drawnHeight = bar.height.coerceAtLeast(3.dp.toPx())
                drawRoundRect(
                    color = if (isSelected) palette.text else palette.accent,
                    topLeft = Offset(bar.left, area.bottom - drawnHeight),
                    size = Size(bar.width, drawnHeight),
                    cornerRadius = corner(3.dp.toPx()),
                )
            }
        }

        // 기준선.
        drawRect(
            color = palette.hairline,
            topLeft = Offset(area.left, area.bottom),
            size = Size(area.width, 1.dp.toPx()),
        )

        // 날짜 축: 첫·끝 날짜와 선택된 날만 표시하고, 선택된 날은 건수도 함께 그린다.
        val baseStyle = TextStyle(color = palette.textMuted, fontSize = 10.sp, fontFeatureSettings = "tnum")
        // The set keeps each bucket only once, so a one-day list, or a selection on the first or
        // last day, draws that label a single time.
        val ticks = setOfNotNull(daily.first(), daily.last(), selected)
        ticks.forEach { bucket ->
            val index = daily.indexOf(bucket)
            // A selected bucket that is not in daily has no column and is skipped.
            if (index < 0) return@forEach
            val isSelTick = bucket == selected
            val text = if (isSelTick) "${bucket.label} · ${bucket.count}건" else bucket.label
            val style = if (isSelTick) baseStyle.copy(color = palette.text) else baseStyle
            val layout = measurer.measure(text, style)
            // The label is centred under its column, then its left edge is clamped into 0 to
            // (width minus label width) so edge labels stay inside. A label wider than the whole
            // area pins to 0.
            val center = area.left + (index + 0.5f) * slot
            drawText(
                textLayoutResult = layout,
                topLeft = Offset(
                    (center - layout.size.width / 2).coerceIn(0f, (area.width - layout.size.width).coerceAtLeast(0f)),
                    area.bottom + 3.dp.toPx(),
                ),
            )
        }
    }
}

/**
 * The x and y radii are equal, which gives circular corners.
 */
private fun corner(radius: Float): CornerRadius = CornerRadius(radius, radius)
