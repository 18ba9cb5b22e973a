/*
 * Compose building blocks for the reset flow: a primary and a secondary button, a coloured notice
 * band, a hint line and a login-id text field. Each one is stateless and takes its text, flags and
 * callbacks from the caller. All colours come from ownerColors, so the pieces share one palette.
 */
package co.selmevia.owner.reset

import androidx.compose.foundation.background
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.ErrorOutline
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp

import co.selmevia.owner.credentialKeyboard
import co.selmevia.owner.ownerColors

/**
 * Full-width primary (accent) action in the reset flow — spinner replaces the
 * label while [busy] — and its secondary outlined counterpart.
 */
@Composable
fun ResetPrimaryButton(
    text: String,
    enabled: Boolean,
    busy: Boolean,
    onClick: () -> Unit,
) {
    // A busy button is always disabled, whatever the caller passes. For example, enabled=true with
    // busy=true still gives enabled=false, so a second tap cannot fire onClick during work and the
    // disabled colours apply.
    Button(
        onClick = onClick,
        modifier = Modifier.fillMaxWidth(),
        enabled = enabled && !busy,
        colors =
            ButtonDefaults.buttonColors(
                containerColor = ownerColors.accent,
                contentColor = ownerColors.onAccent,
                disabledContainerColor = ownerColors.surfaceSunken,
                disabledContentColor = ownerColors.textMuted,
            ),
    ) {
        if (busy) {
            // The spinner uses textMuted, the same colour as disabledContentColor, because the
            // button is always disabled while this branch shows.
            CircularProgressIndicator(
                modifier = Modifier.size(18.dp),
                color = ownerColors.textMuted,
                strokeWidth = 2.dp,
            )
        } else {
            Text(text)
        }
    }
}

/**
 * Unlike the primary button, this one has no busy state. Its width comes only from the caller's
 * modifier, which defaults to a plain Modifier instead of full width.
 */
@Composable
fun ResetOutlinedButton(
    text: String,
    enabled: Boolean,
    modifier: Modifier = Modifier,
    onClick: () -> Unit,
) {
    OutlinedButton(
        onClick = onClick,
        modifier = modifier,
        enabled = enabled,
        colors =
            ButtonDefaults.outlinedButtonColors(
                contentColor = ownerColors.text,
                disabledContentColor = ownerColors.textMuted,
            ),
        border = BorderStroke(1.dp, ownerColors.outline),
    ) {
        // With maxLines = 1, a long label does not wrap onto a second line, so the button height
        // stays fixed.
        Text(text, maxLines = 1)
    }
}

/** Notice band — danger or warn colouring. */
@Composable
fun ResetBand(
    text: String,
    danger: Boolean,
) {
    // fg is computed once so the icon tint and the text colour always match the chosen danger or
    // warn container.
    val fg = if (danger) ownerColors.onDangerContainer else ownerColors.onWarnContainer
    Row(
        modifier =
            Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(10.dp))
                .background(if (danger) ownerColors.dangerContainer else ownerColors.warnContainer)
                .padding(horizontal = 12.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {
        // contentDescription is null because the icon only repeats the band's tone. Accessibility
        // services skip it and read the text instead.
        Icon(
            imageVector = if (danger) Icons.Outlined.ErrorOutline else Icons.Outlined.Info,
            contentDescription = null,
            modifier = Modifier.size(18.dp),
            tint = fg,
        )
        androidx.compose.foundation.layout
            .Spacer(Modifier.width(10.dp))
        Text(
            text,
            color = fg,
            style = MaterialTheme.typography.bodySmall,
        )
    }
}

/** Inline hint line in the warn text colour. */
@Composable
fun ResetHint(text: String) {
    Text(
        text,
        color = ownerColors.stateTextWarn,
        style = MaterialTheme.typography.bodySmall,
    )
}

/**
 * Full-width single-line login-id field using the credential keyboard ([credentialKeyboard]).
 */
@Composable
fun LoginIdField(
    value: String,
    onValue: (String) -> Unit,
    enabled: Boolean,
) {
    // singleLine = true keeps the id on one line, so the Enter key does not insert a newline into
    // the value.
    OutlinedTextField(
        value = value,
        onValueChange = onValue,
        modifier = Modifier.fillMaxWidth(),
        enabled = enabled,
        label = { Text(Lang.txt.loginIdLabel) },
        keyboardOptions = credentialKeyboard,
        singleLine = true,
    )
}
