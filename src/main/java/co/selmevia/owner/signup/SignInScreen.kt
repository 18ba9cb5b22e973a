/*
 * Renders the owner sign-in entry point, switching between the forgot-password screen and the
 * login form with its withdrawal dialog. SignInFlow handles login, sign-up, forget and withdraw,
 * and each result replaces the shared `notice` and `pending` state that the login form reads. App
 * config starts from local storage and is refreshed once from the backend. The login id typed
 * before opening password recovery is carried back and forth through `forgotId`.
 */
package co.selmevia.owner.signup

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext

import co.selmevia.owner.Login
import co.selmevia.owner.account.AccountDeletionDialog
import co.selmevia.owner.api.OwnerApi
import co.selmevia.owner.auth.AppConfigStore
import co.selmevia.owner.auth.loadAppConfig
import co.selmevia.owner.auth.preselectedTenant
import co.selmevia.owner.auth.shouldAdopt
import co.selmevia.owner.reset.ForgotPasswordScreen

import java.time.LocalDate

import kotlinx.coroutines.launch

/**
 * Tenant-aware sign-in and sign-up screen, wiring [SignInFlow] onto [Login]: a successful sign-in calls
 * `onSignedIn`, while a pending sign-up is kept and shown on the login screen. Also hosts the
 * forgot-password screen and the dialog for withdrawing a pending sign-up. Pre-selects the tenant of a
 * stored pending sign-up.
 */
@Composable
fun SignInScreen(api: OwnerApi, onSignedIn: () -> Unit, message: String = "") {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // Created once per composition with no key, so later `api` values do not rebuild the flow; the
    // pending sign-up is restored from SignupStore only on first composition.
    val flow = remember { SignInFlow(api, SignupStore(context)) }
    var pending by remember { mutableStateOf(flow.restore()) }
    // Seeded from `message` only on first composition; later changes to the parameter do not reach
    // `notice`.
    var notice by remember { mutableStateOf(message) }
    // App config from the local store, refreshed once from the backend; the refreshed config is adopted
    // (and saved) only when shouldAdopt allows it.
    val store = remember { AppConfigStore(context) }
    var config by remember { mutableStateOf(store.load()) }
    LaunchedEffect(Unit) {
        val loaded = loadAppConfig(fetch = { api.appConfig() }, fallback = config)
        if (shouldAdopt(loaded, config)) { config = loaded; store.save(loaded) }
    }
    // With no pending sign-up the tenant code is the empty string, so the preselection comes from
    // `config` alone.
    val tenantState = rememberTenant(config, pending?.tenantCode.orEmpty())

    val resetApi = remember { api.passwordReset() }
    var showForgot by rememberSaveable { mutableStateOf(false) }
    var showDeletion by rememberSaveable { mutableStateOf(false) }
    // Login id shared between the sign-in and forgot-password screens; saveable so it survives recreation.
    var forgotId by rememberSaveable { mutableStateOf("") }
    // The early return means Login and the withdrawal dialog are not composed while recovery is
    // shown; both callbacks hand the edited id back before closing.
    if (showForgot) {
        ForgotPasswordScreen(
            api = resetApi,
            tenant = tenantState.value.trim(),
            initialLoginId = forgotId,
            onClose = { id -> forgotId = id; showForgot = false },
            onDone = { id -> forgotId = id; notice = "비밀번호를 바꿨습니다. 새 비밀번호로 로그인하세요."; showForgot = false },
        )
        return
    }

    // Local copy so the dialog below can use `plan` as non-null.
    val plan = pending
    // Days are measured from today's epoch day; with no pending sign-up the value is 0.
    val waitingDays = pending?.waitingDays(LocalDate.now().toEpochDay()) ?: 0L
    Login(
        appConfig = config,
        onLogin = { tenant, id, pw ->
            scope.launch {
                // The current pending sign-up is passed in, and the outcome's pending value
                // replaces it whether or not sign-in succeeded.
                val outcome = flow.login(tenant, id, pw, pending)
                notice = outcome.messageKo
                pending = outcome.pending
                if (outcome.signedIn) onSignedIn()
            }
        },
        onSignUp = { tenant, company, loginId, password, name, phone, email ->
            scope.launch {
                val outcome = flow.signup(tenant, company, loginId, password, name, phone, email, pending)
                notice = outcome.messageKo
                pending = outcome.pending
            }
        },
        message = notice,
        signupPlan = plan,
        signupWaitingDays = waitingDays,
        onCancelSignupRequest = { pending = flow.forget() },
        onWithdrawSignup = { showDeletion = true },
        forgotDraftLoginId = forgotId,
        onForgotPassword = { id -> forgotId = id; notice = ""; showForgot = true },
        tenantState = tenantState,
    )

    // Withdrawal of a pending sign-up; on success the pending state is cleared and the returned message shown.
    if (showDeletion && plan != null) {
        // Shown only when a plan exists, so if `showDeletion` is true while `plan` is null,
        // nothing appears and the flag stays set.
        AccountDeletionDialog(
            onSubmit = { pw ->
                // Resolve the tenant selection to its code for the withdrawal.
                flow.withdraw(preselectedTenant(plan.tenantCode, config), plan.loginId, pw)
            },
            onDeleted = { done -> showDeletion = false; pending = null; notice = done },
            onDismiss = { showDeletion = false },
            title = "가입 신청 취소 · 정보 삭제",
            notice = SIGNUP_WITHDRAW_NOTICE_KO,
            confirmLabel = "삭제하기",
            dismissLabel = "닫기",
        )
    }
}

/** 가입 신청 취소 안내. */
val SIGNUP_WITHDRAW_NOTICE_KO =
    listOf(
        "가입 신청을 취소하면 신청할 때 넣은 계정 정보(휴대폰 번호·이메일 등)가 삭제됩니다.",
        "다시 이용하려면 처음부터 가입을 신청해야 합니다.",
    )
