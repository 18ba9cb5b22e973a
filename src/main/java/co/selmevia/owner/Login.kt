/*
 * The login form, with a switch to the owner sign-up form. The tenant field follows the app
 * config: a picker when the server offers several codes, a text field when none was received.
 * Buttons stay disabled until every required field holds text. A pending sign-up is shown as its
 * card above the form.
 */
package co.selmevia.owner

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import co.selmevia.owner.api.MobileAppConfig
import co.selmevia.owner.auth.tenantFieldVisible
import co.selmevia.owner.auth.tenantLabelKo
import co.selmevia.owner.auth.tenantNoticeKo
import co.selmevia.owner.reset.LoginIdField
import co.selmevia.owner.reset.ResetBand
import co.selmevia.owner.reset.ResetPrimaryButton
import co.selmevia.owner.signup.PendingSignup
import co.selmevia.owner.signup.PendingSignupCard
import co.selmevia.owner.stats.SegmentPicker

/** 로그인 / 회원가입 신청 화면. */
@Composable
fun Login(
    appConfig: MobileAppConfig,
    onLogin: (tenant: String, id: String, pw: String) -> Unit,
    onSignUp: (tenant: String, company: String, loginId: String, password: String, name: String, phone: String, email: String) -> Unit,
    message: String,
    signupPlan: PendingSignup?,
    signupWaitingDays: Long,
    onCancelSignupRequest: () -> Unit,
    onWithdrawSignup: () -> Unit,
    forgotDraftLoginId: String,
    onForgotPassword: (String) -> Unit,
    tenantState: MutableState<String>,
) {
    // Switches between the login and sign-up forms; rememberSaveable keeps the choice and every
    // typed field across configuration changes.
    var signingUp by rememberSaveable { mutableStateOf(false) }
    // Keyed on forgotDraftLoginId: when the caller passes a new draft, the saved value is dropped
    // and the field restarts from that draft, replacing what was typed.
    var loginId by rememberSaveable(forgotDraftLoginId) { mutableStateOf(forgotDraftLoginId) }
    // The password is never trimmed; it reaches onLogin and onSignUp exactly as typed.
    var password by rememberSaveable { mutableStateOf("") }
    var company by rememberSaveable { mutableStateOf("") }
    var name by rememberSaveable { mutableStateOf("") }
    var phone by rememberSaveable { mutableStateOf("") }
    var email by rememberSaveable { mutableStateOf("") }
    // The trimmed copy is used for the enabled check and both callbacks, while the field edits the
    // raw tenantState.value, so " A1 " is shown with its spaces but sent as "A1".
    val tenant = tenantState.value.trim()

    // Background comes before the insets padding, so it also fills behind the system bars; the
    // scroll area and the 24/12 dp padding sit inside the safe area.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(ownerColors.bg)
            .windowInsetsPadding(WindowInsets.safeDrawing)
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 24.dp, vertical = 12.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        Text("계그니 · 업주", style = MaterialTheme.typography.labelMedium, color = ownerColors.accent)
        Text(
            if (signingUp) "회원가입 신청" else "로그인",
            style = MaterialTheme.typography.headlineLarge,
            color = ownerColors.text,
            fontWeight = FontWeight.Bold,
        )
        // Shown in both modes. Its check action signs in with the plan's tenant and login id but
        // the password currently in the form, which may be empty.
        signupPlan?.let { plan ->
            PendingSignupCard(
                pending = plan,
                waitingDays = signupWaitingDays,
                onCheck = { onLogin(plan.tenantCode, plan.loginId, password) },
                onForget = onCancelSignupRequest,
                onWithdraw = onWithdrawSignup,
            )
        }
        tenantNoticeKo(appConfig).takeIf { it.isNotBlank() }?.let { Text(it, color = ownerColors.textMuted) }
        // A picker when the config allows choosing; otherwise a text field when tenantFieldVisible
        // says so or no config was received; otherwise no tenant control, and tenant is only what
        // the caller put in tenantState.
        if (appConfig.choosable) {
            // The picker is given the trimmed tenant, so a value matching none of the codes leaves
            // every segment unselected.
            SegmentPicker(appConfig.tenantCodes, tenant, ::tenantLabelKo) { tenantState.value = it }
        } else if (tenantFieldVisible(appConfig, tenant) || !appConfig.received) {
            Field(tenantState.value, { tenantState.value = it }, "테넌트 코드")
        }
        // Company code sits above the login id and appears only while signing up.
        if (signingUp) Field(company, { company = it }, "회사 코드")
        LoginIdField(loginId, { loginId = it }, enabled = true)
        // PasswordVisualTransformation masks the characters on screen only; the state still holds
        // the plain text.
        OutlinedTextField(
            value = password,
            onValueChange = { password = it },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("비밀번호") },
            keyboardOptions = passwordKeyboard,
            visualTransformation = PasswordVisualTransformation(),
            singleLine = true,
        )
        // Name is required by the sign-up button; phone and email are optional and are sent
        // untrimmed.
        if (signingUp) {
            Field(name, { name = it }, "이름")
            Field(phone, { phone = it }, "휴대폰 번호 (선택)", KeyboardType.Phone)
            Field(email, { email = it }, "이메일 (선택)", KeyboardType.Email)
        }
        // The caller's message shows in both modes as a non-danger band.
        if (message.isNotBlank()) ResetBand(message, danger = false)
        // isNotBlank treats whitespace-only text as empty, so a password of spaces keeps both
        // buttons disabled.
        val filled = listOf(tenant, loginId, password).all { it.isNotBlank() }
        if (signingUp) {
            // Also needs company and name: tenant "A", id "kim", password "x", company "" leaves
            // the button disabled.
            ResetPrimaryButton(
                text = "가입 신청",
                enabled = filled && company.isNotBlank() && name.isNotBlank(),
                busy = false,
                onClick = { onSignUp(tenant, company.trim(), loginId.trim(), password, name.trim(), phone, email) },
            )
        } else {
            // busy is fixed at false, so each tap calls onLogin again.
            ResetPrimaryButton(
                text = "로그인",
                enabled = filled,
                busy = false,
                onClick = { onLogin(tenant, loginId.trim(), password) },
            )
            // Passes the trimmed login id, which can be empty when nothing was typed.
            TextButton(onClick = { onForgotPassword(loginId.trim()) }) { Text("비밀번호 찾기") }
        }
        // Toggling clears nothing: sign-up fields hidden in login mode keep their text for the
        // next switch.
        TextButton(onClick = { signingUp = !signingUp }) {
            Text(if (signingUp) "로그인으로 돌아가기" else "회원가입 신청")
        }
    }
}

/**
 * Shared single-line, full-width text field; the keyboard type defaults to plain text.
 */
@Composable
private fun Field(value: String, onValue: (String) -> Unit, label: String, type: KeyboardType = KeyboardType.Text) {
    OutlinedTextField(
        value = value,
        onValueChange = onValue,
        modifier = Modifier.fillMaxWidth(),
        label = { Text(label) },
        keyboardOptions = KeyboardOptions(keyboardType = type),
        singleLine = true,
    )
}
