/*
 * Two AlertDialogs for a site: one edits a phone-local alias for a ScaleHouse, the other takes a
 * fingerprint typed by hand. Each keeps its text in remembered state and passes it to the caller's
 * callback when confirmed. Confirming never calls onDismiss, so the caller must hide the dialog
 * itself. Both share CancelButton, Hint and the ownerColors palette.
 */
package co.selmevia.owner.houses

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import co.selmevia.owner.ownerColors
import co.selmevia.owner.tabular
import kotlin.text.isNotBlank

/**
 * 현장의 두 입력 [AlertDialog] -- 별칭 변경과 지문 수동 입력.
 */

/** 현장 별칭 변경. 비우면 현장 이름으로 돌아간다. */
@Composable
fun RenameDialog(
    house: ScaleHouse,
    current: String,
    onDismiss: () -> Unit,
    onSave: (String) -> Unit,
) {
    // Seeded from current only once, since remember has no key, so a later change to current does
    // not reset the field while the dialog stays composed.
    var text by remember { mutableStateOf(current) }

    // Save is always enabled and passes the text exactly as typed, blank or padded included, so
    // the caller's onSave must handle a blank alias.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { TextButton(onClick = { onSave(text) }) { Text("저장") } },
        dismissButton = { CancelButton(onDismiss) },
        title = { Text("현장 이름 변경") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // Shows the site's displayName above the field, so the user sees the name the
                // alias stands in for.
                Text(
                    "현장 이름  ${house.displayName}",
                    color = ownerColors.text,
                )
                OutlinedTextField(
                    value = text,
                    onValueChange = { text = it },
                    modifier = Modifier.fillMaxWidth(),
                    label = { Text("이 휴대폰의 별칭") },
                )
                Hint(
                    "이 별칭은 이 휴대폰에만 저장됩니다. 계근대 이름은 바뀌지 않습니다.\n" +
                        "비워 두면 현장 이름으로 돌아갑니다."
                )
            }
        },
        containerColor = ownerColors.surfaceRaised,
        titleContentColor = ownerColors.text,
        textContentColor = ownerColors.text,
    )
}

/**
 * 지문 수동 입력 — QR 이 없을 때. 계근대의 라이선스 화면에 적힌 지문을 적는다.
 */
@Composable
fun ManualFingerprintDialog(
    onDismiss: () -> Unit,
    onSubmit: (String) -> Unit,
) {
    // Starts empty each time the dialog enters composition.
    var text by remember { mutableStateOf("") }

    // Add is enabled only when the text has a non-whitespace character, but the text is not
    // trimmed, so surrounding spaces reach onSubmit.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = {
            TextButton(
                enabled = text.isNotBlank(),
                onClick = { onSubmit(text) },
            ) { Text("추가") }
        },
        dismissButton = { CancelButton(onDismiss) },
        title = { Text("지문으로 현장 추가") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                // The placeholder only shows the dash-grouped form; nothing here checks the typed
                // format.
                OutlinedTextField(
                    value = text,
                    onValueChange = { text = it },
                    modifier = Modifier.fillMaxWidth(),
                    singleLine = true,
                    textStyle = tabular(MaterialTheme.typography.bodyLarge),
                    label = { Text("지문") },
                    placeholder = { Text("3F9A-5B21-C770-D2E4-08A6-F317-9B5C-2D40") },
                )
                Hint("계근대 [설정] → [라이선스] 화면에 적힌 지문입니다. QR 을 찍을 수 없을 때 씁니다.")
            }
        },
        containerColor = ownerColors.surfaceRaised,
        titleContentColor = ownerColors.text,
        textContentColor = ownerColors.text,
    )
}

/**
 * Shared outlined cancel button with a 1dp border in the owner outline color.
 */
@Composable
private fun CancelButton(onDismiss: () -> Unit) {
    OutlinedButton(onClick = onDismiss, border = BorderStroke(1.dp, ownerColors.outline)) {
        Text("취소", color = ownerColors.text)
    }
}

/**
 * Small, muted explanatory text placed under the input fields.
 */
@Composable
private fun Hint(text: String) {
    Text(text, style = MaterialTheme.typography.bodySmall, color = ownerColors.textMuted)
}
