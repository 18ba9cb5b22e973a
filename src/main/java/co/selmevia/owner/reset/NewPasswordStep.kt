/*
 * Renders the step of a password reset where the phone is already confirmed and the user types a
 * new password twice, then submits it. It keeps no state of its own: both field values, the busy
 * flag and the message come from the caller, and each edit or tap goes back out through a
 * callback. The caller must pass the updated strings back in, or the fields will not change.
 */
package co.selmevia.owner.reset

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import co.selmevia.owner.ownerColors
import co.selmevia.owner.passwordKeyboard

@Composable
internal fun NewPasswordStep(
    phone: String,
    password: String,
    onPassword: (String) -> Unit,
    confirm: String,
    onConfirm: (String) -> Unit,
    busy: Boolean,
    baseValid: Boolean,
    messageKo: String,
    onSubmit: () -> Unit,
    onRestart: () -> Unit,
) {
    // This row only reports that the phone check has passed. The icon has no content description
    // because the text beside it carries the meaning.
    Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically) {
        Icon(
            Icons.Filled.CheckCircle,
            contentDescription = null,
            modifier = Modifier.size(18.dp),
            tint = ownerColors.stateTextStable,
        )
        Text(
            "휴대폰 확인 완료 · ${ResetRules.displayPhone(phone)}",
            color = ownerColors.stateTextStable,
            fontWeight = FontWeight.SemiBold,
            style = MaterialTheme.typography.bodyMedium,
        )
    }
    // Both password fields are disabled while busy, so the values cannot change during that time.
    OutlinedTextField(
        value = password,
        onValueChange = onPassword,
        modifier = Modifier.fillMaxWidth(),
        label = { Text("새 비밀번호") },
        keyboardOptions = passwordKeyboard,
        visualTransformation = PasswordVisualTransformation(),
        singleLine = true,
        enabled = !busy,
    )
    OutlinedTextField(
        value = confirm,
        onValueChange = onConfirm,
        modifier = Modifier.fillMaxWidth(),
        label = { Text("새 비밀번호 확인") },
        keyboardOptions = passwordKeyboard,
        visualTransformation = PasswordVisualTransformation(),
        singleLine = true,
        enabled = !busy,
    )
    // A hint is drawn only when ResetRules.passwordHint returns non-null for the current password
    // and confirm pair.
    ResetRules.passwordHint(password, confirm)?.let { ResetHint(it) }
    // Submitting needs both the caller's baseValid and no issue from ResetRules.passwordIssue for
    // the pair. This check runs again on every recomposition.
    ResetPrimaryButton(
        text = "비밀번호 바꾸기",
        enabled = baseValid && ResetRules.passwordIssue(password, confirm) == null,
        busy = busy,
        onClick = onSubmit,
    )
    // A blank or whitespace-only message draws no band.
    if (messageKo.isNotBlank()) ResetBand(messageKo, true)
    // Like the fields, restarting is disabled while busy.
    TextButton(onClick = onRestart, modifier = Modifier.fillMaxWidth(), enabled = !busy) {
        Text("처음부터 다시 입력 →")
    }
}
