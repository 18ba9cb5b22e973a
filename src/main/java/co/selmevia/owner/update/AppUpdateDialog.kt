/*
 * Shows an update prompt as an alert dialog, drawing nothing when updateCopy gives null or the
 * prompt is None. updateCopy supplies the title, body, notes and optional dismiss label. Whether a
 * dismiss label exists decides whether the dialog can be closed. Pressing update hands the
 * prompt's url to onUpdate, and a false result sets a remembered flag that reveals the address as
 * selectable text. That flag starts false again whenever a different prompt arrives.
 */
package co.selmevia.owner.update

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.DialogProperties
import co.selmevia.owner.ownerColors

/**
 * 갱신 안내창.
 *
 *  - [UpdatePrompt.None]: 아무것도 띄우지 않는다.
 *  - [UpdatePrompt.Optional]: 업데이트하기 + 나중에. 버튼/바깥 누름/뒤로가기 전부 닫기 가능.
 *  - [UpdatePrompt.Required]: 업데이트만. 취소·바깥 누름·뒤로가기로 안 닫힌다.
 *
 * [onUpdate] 는 받는 화면을 여는 명령과, 열기에 실패하면 `false` 를 돌려 주는 람다다.
 */
@Composable
fun AppUpdateDialog(
    prompt: UpdatePrompt,
    installed: String,
    onUpdate: (url: String) -> Boolean,
    onLater: () -> Unit,
    onDismiss: () -> Unit,
    shownUrl: (url: String) -> String = { it },
) {
    // If updateCopy gives null, composition stops here and no dialog is shown.
    val copy = updateCopy(prompt, installed) ?: return
    // Only Optional and Required carry a url, so None also returns without drawing anything.
    val url = when (prompt) {
        is UpdatePrompt.Optional -> prompt.url
        is UpdatePrompt.Required -> prompt.url
        UpdatePrompt.None -> return
    }
    // This flag comes from whether a dismiss label exists, not from the prompt type. It drives
    // onDismissRequest, the back and outside-click properties, and whether the dismiss button is
    // built at all.
    val dismissible = copy.dismiss != null

    // 받는 화면을 못 열면 실패를 돌려받아 이 창 안에 보여 주고, 주소는 직접 받을 수 있게 그대로 제시한다.
    var openFailed by remember(prompt) { mutableStateOf(false) }

    // onDismissRequest also checks dismissible, so a close request is ignored even if one gets
    // past the disabled back and outside-click handling.
    AlertDialog(
        onDismissRequest = { if (dismissible) onDismiss() },
        // 필수 갱신은 이 창 밖과 뒤로가기로 닫지 않는다.
        properties = DialogProperties(
            dismissOnBackPress = dismissible,
            dismissOnClickOutside = dismissible,
        ),
        title = { Text(copy.title) },
        text = {
            // 변경 사항이 길 수 있어 본문만 최대 높이 안에서 스크롤해 버튼이 항상 보이게 둔다.
            Column(
                modifier = Modifier
                    .heightIn(max = 360.dp)
                    .verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                Text(copy.body)
                // The notes heading and text are skipped when the notes are empty or only
                // whitespace.
                if (copy.notes.isNotBlank()) {
                    Text("바뀐 점", color = ownerColors.textMuted, style = MaterialTheme.typography.labelLarge)
                    Text(copy.notes, style = MaterialTheme.typography.bodyMedium)
                }
                // This reflects only the latest press of the update button; a later press whose
                // onUpdate returns true sets it back to false and hides this block.
                if (openFailed) {
                    // 주소를 창 안에 적어 두고, 길게 눌러 복사할 수 있게 해 둔다.
                    Text(
                        "받는 화면을 열지 못했습니다. 아래 주소를 인터넷 브라우저에 직접 입력해 주세요.",
                        color = MaterialTheme.colorScheme.error,
                    )
                    SelectionContainer {
                        // shownUrl changes only the displayed text and defaults to the address
                        // unchanged, while onUpdate still receives the raw url.
                        ManualUrlText(shownUrl, url)
                    }
                }
            }
        },
        confirmButton = {
            Button(onClick = { openFailed = !onUpdate(url) }) { UpdateButtonLabel(copy) }
        },
        dismissButton = copy.dismiss?.let { label ->
            {
                // 나중에는 테두리 버튼으로 더 옅게 둔다.
                OutlinedButton(
                    onClick = onLater,
                    border = BorderStroke(1.dp, ownerColors.outline),
                ) { DismissButtonLabel(label) }
            }
        },
        containerColor = ownerColors.surfaceRaised,
        titleContentColor = ownerColors.text,
        textContentColor = ownerColors.text,
    )
}
