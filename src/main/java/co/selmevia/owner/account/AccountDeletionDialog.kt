/*
 * Shows a password re-confirmation dialog for account deletion and runs the deletion through a
 * suspending callback. Three remembered values drive it: the typed password, a busy flag and an
 * optional error message. Confirming sets busy, launches onSubmit in the composition's coroutine
 * scope, then hands a success message to onDeleted or shows the failure message under the field.
 * While busy, the text field and every route out of the dialog are disabled, so the request cannot
 * be dismissed or edited mid-flight.
 */
package co.selmevia.owner.account

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.DialogProperties
import co.selmevia.owner.ownerColors
import co.selmevia.owner.passwordKeyboard
import kotlinx.coroutines.launch

/**
 * Password re-auth dialog for account deletion, listing the deletion notice.
 * `title`/`notice` and the button labels are parameters.
 */
@Composable
fun AccountDeletionDialog(
    onSubmit: suspend (password: String) -> AccountDeletionResult,
    onDeleted: (messageKo: String) -> Unit,
    onDismiss: () -> Unit,
    title: String = "회원 탈퇴",
    notice: List<String> = OWNER_DELETION_NOTICE_KO,
    confirmLabel: String = "탈퇴하기",
    dismissLabel: String = "취소",
) {
    // Passed to onSubmit exactly as typed, without trimming.
    var password by remember { mutableStateOf("") }
    // True from the confirm tap until onSubmit returns; it gates the field, both buttons, back
    // press, outside tap and onDismissRequest.
    var busy by remember { mutableStateOf(false) }
    // Null means no message; it is set only from a Failed result and cleared on any edit or new
    // submit.
    var errorKo by remember { mutableStateOf<String?>(null) }
    // The scope is tied to this composition, so a pending onSubmit is cancelled if the dialog
    // leaves the composition.
    val scope = rememberCoroutineScope()
    val destructiveColors =
        ButtonDefaults.buttonColors(
            containerColor = MaterialTheme.colorScheme.error,
            contentColor = MaterialTheme.colorScheme.onError,
            disabledContainerColor = ownerColors.surfaceSunken,
            disabledContentColor = ownerColors.textMuted,
        )
    AlertDialog(
        onDismissRequest = { if (!busy) onDismiss() },
        title = { Text(title) },
        text = {
            Column(
                modifier = Modifier.heightIn(max = 400.dp).verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(10.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                // Each notice string is its own paragraph; the column caps at 400dp and scrolls,
                // so a long notice keeps the field reachable.
                notice.forEach { Text(it, style = MaterialTheme.typography.bodyMedium) }
                OutlinedTextField(
                    value = password,
                    onValueChange = {
                        password = it
                        errorKo = null
                    },
                    modifier = Modifier.fillMaxWidth(),
                    enabled = !busy,
                    singleLine = true,
                    label = { Text("비밀번호 재확인") },
                    visualTransformation = PasswordVisualTransformation(),
                    keyboardOptions = passwordKeyboard,
                )
                errorKo?.let { Text(it, color = MaterialTheme.colorScheme.error) }
            }
        },
        properties = DialogProperties(dismissOnBackPress = !busy, dismissOnClickOutside = !busy),
        confirmButton = {
            Button(
                enabled = canSubmitDeletion(password, busy),
                colors = destructiveColors,
                onClick = {
                    busy = true
                    errorKo = null
                    scope.launch {
                        // Done hands its message to onDeleted and does not close the dialog
                        // itself; Failed keeps the dialog open with the message shown below the
                        // field.
                        when (val result = onSubmit(password)) {
                            is AccountDeletionResult.Done -> onDeleted(result.messageKo)
                            is AccountDeletionResult.Failed -> errorKo = result.messageKo
                        }
                        // Runs after both outcomes, re-enabling input so the user can retry after
                        // a Failed result.
                        busy = false
                    }
                },
            ) {
                // Shows a progress label for as long as busy is true.
                Text(if (busy) "처리 중…" else confirmLabel)
            }
        },
        dismissButton = {
            OutlinedButton(
                enabled = !busy,
                onClick = onDismiss,
                border = BorderStroke(1.dp, ownerColors.outline),
            ) {
                Text(dismissLabel, color = ownerColors.text)
            }
        },
        containerColor = ownerColors.surfaceRaised,
        titleContentColor = ownerColors.text,
        textContentColor = ownerColors.text,
    )
}
