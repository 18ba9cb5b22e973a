/*
 * One segmented button per option, in the given order; the selected one is the option equal to
 * selected, and a click hands its option to onSelect.
 */
package co.selmevia.owner.stats

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.SegmentedButton
import androidx.compose.material3.SegmentedButtonDefaults
import androidx.compose.material3.SingleChoiceSegmentedButtonRow
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import co.selmevia.owner.ownerColors

/**
 * Selection uses ==, so a data-class option with equal fields matches, a selected value found in
 * no option highlights nothing, and duplicate options equal to it are all highlighted.
 */
@Composable
fun <T> SegmentPicker(
    options: List<T>,
    selected: T,
    labelOf: (T) -> String,
    onSelect: (T) -> Unit,
) {
    // Single-choice row across the full width; it only draws the choice, and selected changes only
    // when the caller acts on onSelect.
    SingleChoiceSegmentedButtonRow(Modifier.fillMaxWidth()) {
        // Index and count give each button its position shape, rounding only the outer corners of
        // the first and last. Both states share the outline border, so selection shows only
        // through the container and text colours.
        options.forEachIndexed { index, option ->
            SegmentedButton(
                selected = option == selected,
                onClick = { onSelect(option) },
                shape = SegmentedButtonDefaults.itemShape(index, options.size),
                colors = SegmentedButtonDefaults.colors(
                    activeContainerColor = ownerColors.accentContainer,
                    activeContentColor = ownerColors.onAccentContainer,
                    activeBorderColor = ownerColors.outline,
                    inactiveContainerColor = ownerColors.surface,
                    inactiveContentColor = ownerColors.text,
                    inactiveBorderColor = ownerColors.outline,
                ),
            ) { Text(labelOf(option)) }
        }
    }
}
