/*
 * Renders the phone-verification step of a reset flow and opens the SMS app for it.
 * PhoneVerifyCard holds no state of its own: the fields of PhoneResetState and the checking flag
 * decide what is shown and which buttons are enabled, and taps go back to the caller through its
 * three callbacks. openSmsComposer builds an intent from the same state and reports whether any
 * app accepted it. noSmsAppKo gives the text to show when it returns false.
 */
package co.selmevia.owner.reset

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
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
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import co.selmevia.owner.ownerColors

/**
 * Phone verification step: shows the code to send, the number to send it to,
 * a button that opens the SMS app, and the check / restart actions.
 */
@Composable
fun PhoneVerifyCard(
    state: PhoneResetState,
    checking: Boolean,
    onOpenSms: () -> Unit,
    onCheck: () -> Unit,
    onRestart: () -> Unit,
) {
    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
        // When headlineKo is blank, a fixed title is shown in its place.
        Text(
            state.headlineKo.ifBlank { "휴대폰 번호 확인" },
            style = MaterialTheme.typography.titleMedium,
            fontWeight = FontWeight.SemiBold,
            color = ownerColors.text,
        )

        Text(
            "${ResetRules.displayPhone(state.phone)} 번호의 휴대폰에서 직접 보내야 확인됩니다.",
            style = MaterialTheme.typography.bodySmall,
            color = ownerColors.textMuted,
        )

        // The code and the number to send it to, with a warning below.
        if (state.code.isNotBlank()) {
            // The code box and its warning appear only when a code exists, so an empty state shows
            // neither.
            CodeBox(state.code, state.sendTo)
            Text(
                "다른 사람이 요청해서 보내는 것이라면 중단하세요. 이 코드는 본인 확인에만 씁니다.",
                style = MaterialTheme.typography.bodySmall,
                fontWeight = FontWeight.SemiBold,
                color = ownerColors.stateTextWarn,
            )
        }

        if (state.guideKo.isNotBlank()) {
            Text(state.guideKo, style = MaterialTheme.typography.bodySmall, color = ownerColors.textMuted)
        }

        if (state.messageKo.isNotBlank()) {
            // The same message appears as a danger band when blocked and as plain text otherwise.
            if (state.blocked) ResetBand(state.messageKo, danger = true)
            else Text(state.messageKo, style = MaterialTheme.typography.bodySmall, color = ownerColors.text)
        }

        // Copying checksLeft into a local lets the null check smart-cast it for the string below.
        val left = state.checksLeft
        // The count shows only after sending, when not blocked and when known. For example, sent =
        // true, blocked = false and checksLeft = 2 shows "남은 확인 2회", while null hides the line.
        if (state.sent && !state.blocked && left != null) {
            Text(
                "남은 확인 ${left}회",
                style = MaterialTheme.typography.labelSmall,
                color = ownerColors.textMuted,
            )
        }

        // The label changes once the message has been sent.
        ResetPrimaryButton(
            text = if (state.sent) "문자 앱 다시 열기" else "문자 앱 열기",
            enabled = state.canOpenSms,
            false,
            onClick = onOpenSms,
        )

        // Both buttons take weight 1f, so they split the row width equally.
        Row(
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // Disabled while a check is running or when blocked, so onCheck cannot fire again
            // mid-check.
            ResetOutlinedButton(
                text = if (checking) "확인 중…" else "보냈어요 · 확인",
                enabled = !checking && !state.blocked,
                onClick = onCheck,
                modifier = Modifier.weight(1f),
            )
            // Always enabled, so a blocked user can still start over.
            ResetOutlinedButton(
                text = "처음부터",
                enabled = true,
                onClick = onRestart,
                modifier = Modifier.weight(1f),
            )
        }
    }
}

/**
 * Shows the code in large monospace type on a sunken rounded panel, and leaves out the send-to
 * line when sendTo is blank.
 */
@Composable
private fun CodeBox(code: String, sendTo: String) {
    Column(
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(4.dp),
        modifier = Modifier
            .fillMaxWidth()
            .background(ownerColors.surfaceSunken, RoundedCornerShape(12.dp))
            .padding(vertical = 14.dp),
    ) {
        Text("인증코드", style = MaterialTheme.typography.labelSmall, color = ownerColors.textMuted)
        Text(
            code,
            fontSize = 28.sp,
            fontWeight = FontWeight.Bold,
            fontFamily = FontFamily.Monospace,
            letterSpacing = 2.sp,
            color = ownerColors.text,
        )
        if (sendTo.isNotBlank()) {
            Text(
                "보낼 번호 $sendTo",
                style = MaterialTheme.typography.bodySmall,
                color = ownerColors.textMuted,
            )
        }
    }
}

/**
 * Opens the SMS app pre-filled with the number and the code. Returns false
 * when no app can handle the intent, so the caller can show a fallback.
 */
fun openSmsComposer(context: Context, state: PhoneResetState): Boolean {
    // Dashes are stripped for the smsto: URI, so "1-2-3" becomes smsto:123, and the code goes into
    // the sms_body extra.
    val intent = if (state.sendTo.isNotBlank()) {
        Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:${state.sendTo.replace("-", "")}"))
            .putExtra("sms_body", state.code)
    } else {
        // No number to send to: open the SMS URI from the state instead.
        Intent(Intent.ACTION_VIEW, Uri.parse(state.smsUri))
    }
    // startActivity throws ActivityNotFoundException when no app handles the intent. Only that
    // exception becomes false; any other exception propagates to the caller.
    return try {
        context.startActivity(intent)
        true
    } catch (_: ActivityNotFoundException) {
        false
    }
}

/** Fallback text when no SMS app could be opened. */
fun noSmsAppKo(state: PhoneResetState): String =
    if (state.sendTo.isNotBlank()) {
        "문자앱을 열 수 없습니다. 이 휴대폰에서 ${state.sendTo} 로 ${state.code} 를 보내 주세요."
    } else {
        "문자앱을 열 수 없습니다. 이 휴대폰의 문자앱에서 ${state.code} 를 보내 주세요."
    }
