/*
 * Renders one card for a pending signup, deriving palette, title, hint text and button set from a
 * single rejected flag. Only REJECTED counts as rejected; any other status is shown as waiting.
 * The notice line depends solely on noticeKo being non-empty, so a waiting signup can show one
 * too. Every action goes to caller-supplied lambdas except the privacy-policy link, which the card
 * opens itself with the composition's Context.
 */
package co.selmevia.owner.signup

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import co.selmevia.owner.ownerColors
import co.selmevia.owner.tabular
import co.selmevia.owner.account.openPrivacyPolicy

/**
 * 아직 승인되지 않은 가입 신청(PendingSignup)을 보여 주는 카드.
 *
 * - 승인 대기: "가입 신청 · 승인 대기 중"
 * - REJECTED: "가입 신청 반려됨" — 운영자가 남긴 안내(PendingSignup.noticeKo)가 있으면 함께
 *   보여 주고, 다시 신청하려면 안내를 지우고 회원가입을 누르라고 안내합니다.
 *
 * @param waitingDays 신청 후 경과일. SignupProgress.waitingLabelKo로 표시 문구를 만듭니다.
 * @param onCheck 승인 상태를 다시 확인할 때 호출됩니다. 반려 상태에서는 이 버튼을 그리지 않습니다.
 * @param onForget 이 가입 신청 안내를 지울 때 호출됩니다.
 * @param onWithdraw "회원가입 철회" 버튼을 누를 때 호출됩니다.
 *
 * 철회 버튼 아래에는 개인정보처리방침 링크(openPrivacyPolicy)를 둡니다.
 */
@Composable
fun PendingSignupCard(
    pending: PendingSignup,
    waitingDays: Long,
    onCheck: () -> Unit,
    onForget: () -> Unit,
    onWithdraw: () -> Unit = {},
) {
    val rejected = pending.status == SignupStatus.REJECTED
    // 반려(REJECTED)는 danger 팔레트, 승인 대기는 warn 팔레트를 씁니다.
    val container = if (rejected) {
        ownerColors.dangerContainer
    } else {
        ownerColors.warnContainer
    }
    // onContainer is passed both as the card's contentColor and explicitly to each Text and
    // button, so every child uses the same on-colour as the container.
    val onContainer = if (rejected) {
        ownerColors.onDangerContainer
    } else {
        ownerColors.onWarnContainer
    }
    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(16.dp),
        colors = CardDefaults.cardColors(containerColor = container, contentColor = onContainer),
    ) {
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            Text(
                text = if (rejected) "가입 신청 반려됨" else "가입 신청 · 승인 대기 중",
                style = MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.Bold,
                color = onContainer,
            )
            // The rejected flag also goes to waitingLabelKo, so the elapsed-days wording can
            // differ by status; waitingDays 3 with rejected false yields the waiting form of the
            // label.
            Text(
                text = "아이디 ${pending.loginId} · ${SignupProgress.waitingLabelKo(waitingDays, rejected)}",
                style = tabular(MaterialTheme.typography.bodySmall),
                color = onContainer,
            )
            // An empty notice adds no Text at all, so spacedBy inserts no extra 6dp gap for it.
            if (pending.noticeKo.isNotEmpty()) {
                Text(
                    text = pending.noticeKo,
                    style = MaterialTheme.typography.bodySmall,
                    fontWeight = FontWeight.SemiBold,
                    color = onContainer,
                )
            }
            Text(
                text = if (rejected) {
                    "다시 신청하려면 이 안내를 지우고 회원가입을 눌러 주세요."
                } else {
                    "승인되면 바로 로그인됩니다. 확인하려면 비밀번호를 넣고 로그인해 보세요."
                },
                style = MaterialTheme.typography.bodySmall,
                color = onContainer,
            )
            // "승인 확인"은 승인 대기일 때만 그리고, 안내 지우기(onForget)는 항상 둡니다.
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // When rejected, the Row holds only the single text button, since onCheck has
                // nothing to re-check.
                if (!rejected) {
                    OutlinedButton(
                        onClick = onCheck,
                        border = BorderStroke(1.dp, onContainer),
                        colors = ButtonDefaults.outlinedButtonColors(contentColor = onContainer),
                    ) {
                        Text(text = "승인 확인")
                    }
                }
                // This is the only control wired to onForget; its label matches the rejected hint,
                // which asks the user to clear this notice before signing up again.
                TextButton(
                    onClick = onForget,
                    colors = ButtonDefaults.textButtonColors(contentColor = onContainer),
                ) {
                    Text(text = "재신청")
                }
            }
            // 회원가입 철회 + 개인정보처리방침 링크
            val context = LocalContext.current
            // The Context is read during composition, outside the click lambda, because a
            // CompositionLocal cannot be read from inside onClick; the lambda captures the value.
            Column {
                // onWithdraw defaults to an empty lambda, so when the caller omits it the button
                // is still drawn but does nothing.
                TextButton(
                    onClick = onWithdraw,
                    colors = ButtonDefaults.textButtonColors(contentColor = onContainer),
                ) {
                    Text(text = "회원가입 철회", style = MaterialTheme.typography.bodySmall)
                }
                // This link is drawn in both states and needs no callback from the caller.
                TextButton(
                    onClick = { openPrivacyPolicy(context) },
                    colors = ButtonDefaults.textButtonColors(contentColor = onContainer),
                ) {
                    Text(text = "개인정보처리방침 보기", style = MaterialTheme.typography.bodySmall)
                }
            }
        }
    }
}
