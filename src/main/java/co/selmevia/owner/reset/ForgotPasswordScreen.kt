/*
 * Hosts the owner-side password recovery flow, letting the user switch between a
 * phone-verification pane and an email-link pane inside one card. The login ID and all phone-pane
 * state are held here, so they are shared across both panes and outlive a route switch. Every exit
 * path (system back, top arrow, bottom text button) hands the trimmed login ID back through
 * onClose, while only the phone pane receives onDone. The email pane keeps its own request state,
 * which is dropped whenever the user switches away from it.
 */
package co.selmevia.owner.reset

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import co.selmevia.owner.ownerColors
import co.selmevia.owner.stats.SegmentPicker
import java.util.concurrent.CancellationException
import kotlinx.coroutines.launch

/**
 * 비밀번호 찾기. 두 경로 = 휴대폰 인증 / 등록 이메일로 재설정 링크.
 */
@Composable
fun ForgotPasswordScreen(
    api: PasswordResetApi,
    tenant: String,
    initialLoginId: String,
    onClose: (prefillLoginId: String) -> Unit,
    onDone: (prefillLoginId: String) -> Unit,
) {
    // Starts on the phone route and survives configuration changes; the login ID below is shared
    // by both panes, so switching routes keeps what was typed.
    var route by rememberSaveable { mutableStateOf(ResetRoute.PHONE) }
    var loginId by rememberSaveable { mutableStateOf(initialLoginId) }
    // Held at this level with a custom Saver, so phone-pane progress survives both recreation and
    // leaving that pane for the email route and coming back.
    val phoneState = rememberSaveable(stateSaver = PhoneResetState.Saver) {
        mutableStateOf(PhoneResetState())
    }
    val phoneInput = rememberSaveable { mutableStateOf("") }

    // 시스템 백, 뒤로 버튼, 하단 버튼 모두 입력한 아이디를 넘기며 닫는다.
    val close: () -> Unit = { onClose(loginId.trim()) }
    // Intercepts system back only while this screen is composed, routing it through the same close
    // as the buttons.
    BackHandler(onBack = close)

    // Insets padding is applied before verticalScroll, so content scrolls within the safe area,
    // and the inner padding scrolls with the content.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(ownerColors.bg)
            .windowInsetsPadding(WindowInsets.safeDrawing)
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 24.dp, vertical = 12.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // 뒤로(명시적 close) + 제목
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
            IconButton(onClick = close) {
                Icon(
                    imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                    contentDescription = "로그인 화면으로",
                    tint = ownerColors.text,
                )
            }
            Text(
                "계그니 · 업주",
                style = MaterialTheme.typography.labelMedium,
                color = ownerColors.accent,
                fontWeight = FontWeight.SemiBold,
            )
        }
        Text(
            "비밀번호 찾기",
            style = MaterialTheme.typography.headlineLarge,
            color = ownerColors.text,
            fontWeight = FontWeight.Bold,
        )
        Text(
            "등록된 휴대폰으로 인증하거나, 이메일로 재설정 링크를 받습니다.",
            color = ownerColors.textMuted,
        )

        SegmentPicker(
            options = ResetRoute.entries,
            selected = route,
            labelOf = { it.labelKo },
            onSelect = { route = it },
        )

        Card(
            modifier = Modifier.fillMaxWidth(),
            colors = CardDefaults.cardColors(
                containerColor = ownerColors.surface,
            ),
            border = BorderStroke(1.dp, ownerColors.hairline),
        ) {
            Column(
                modifier = Modifier.padding(18.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp),
                horizontalAlignment = Alignment.Start,
            ) {
                // Only the selected pane is composed, so the email pane's local state (busy, sent,
                // error) is discarded when the user switches to the phone route.
                when (route) {
                    // onDone is passed only here; the email route has no completion callback and
                    // relies on the user returning to login.
                    ResetRoute.PHONE -> PhoneResetPane(
                        api,
                        tenant,
                        loginId,
                        { loginId = it },
                        phoneState,
                        phoneInput,
                        onDone,
                    )
                    ResetRoute.EMAIL -> EmailResetPane(
                        api = api,
                        tenant = tenant,
                        loginId = loginId,
                        onLoginIdChange = { loginId = it },
                    )
                }
            }
        }

        // 하단 보조 닫기
        TextButton(
            onClick = close,
            modifier = Modifier.fillMaxWidth(),
        ) {
            Text("로그인 화면으로 돌아가기", color = ownerColors.textMuted)
        }
    }
}

@Composable
private fun EmailResetPane(
    api: PasswordResetApi,
    tenant: String,
    loginId: String,
    onLoginIdChange: (String) -> Unit,
) {
    // Scope is tied to this pane's composition, so leaving the email route cancels any in-flight
    // request.
    val scope = rememberCoroutineScope()
    var busy by remember { mutableStateOf(false) }
    // Only the success message is saveable; busy and error reset to their defaults after
    // recreation.
    var sent by rememberSaveable { mutableStateOf("") }
    var error by remember { mutableStateOf("") }

    LoginIdField(loginId, onLoginIdChange, enabled = !busy)
    // The hint is advisory; whether the button is enabled is decided separately by emailFormIssue.
    if (tenant.isBlank()) ResetHint("접속 환경이 정해지지 않았습니다. 로그인 화면에서 먼저 정해 주세요.")

    // Validation and the request both use the trimmed ID, so trailing spaces cannot enable a form
    // that then sends a different value.
    ResetPrimaryButton(
        text = "재설정 메일 받기",
        enabled = ResetRules.emailFormIssue(tenant, loginId.trim()) == null,
        busy = busy,
        onClick = {
            scope.launch {
                // Clearing the old error first means a retry never shows a stale failure alongside
                // the new result.
                busy = true; error = ""
                try {
                    api.resetByEmail(tenant, loginId.trim())
                    // The same message is shown on any successful return, whether or not an
                    // account with that email exists.
                    sent = "등록된 이메일이 있으면 재설정 링크를 보냈습니다. " +
                        "메일의 링크에서 새 비밀번호를 정한 뒤 앱으로 돌아와 로그인하세요. " +
                        "메일이 오지 않으면 휴대폰 인증을 쓰거나 관리자에게 문의하세요."
                } catch (e: CancellationException) {
                    // Rethrown so coroutine cancellation propagates instead of being caught below
                    // and shown as a failure.
                    throw e
                } catch (e: Exception) {
                    // Clearing the previous success text keeps the two bands mutually exclusive
                    // after each attempt.
                    sent = ""
                    error = ResetRules.failureKo(e)
                } finally {
                    // Runs on success, failure and cancellation, so the button and field are
                    // re-enabled in every case.
                    busy = false
                }
            }
        },
    )

    if (sent.isNotBlank()) ResetBand(sent, danger = false)
    if (error.isNotBlank()) ResetBand(error, danger = true)
}
