/*
 * Runs the phone-based password reset pane: the user enters a login id and phone number, starts a
 * verification, and then sets a new password. Starting a verification calls api.beginPhone; a
 * LaunchedEffect keyed on a tick counter and the verification id then calls api.checkPhone in a
 * loop until the state stops polling. The verification state and the phone input belong to the
 * caller, while the busy flag, the tick and both password fields live in this composable. The
 * state's stage decides which step is drawn, and the last step sends api.resetByPhone with the
 * stored phone and token.
 */
package co.selmevia.owner.reset

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LifecycleEventEffect
import java.util.concurrent.CancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * 휴대폰 본인 확인 → 새 비밀번호 입력 화면. 상태는 호출자가 보유한 [holder] 에 둔다.
 */
@Composable
fun PhoneResetPane(
    api: PasswordResetApi,
    tenant: String,
    loginId: String,
    onLoginId: (String) -> Unit,
    /** 호출자가 보유한 본인 확인 상태. */
    holder: MutableState<PhoneResetState>,
    /** 호출자가 보유한 번호 입력. */
    phoneInput: MutableState<String>,
    onDone: (String) -> Unit,
) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // The begin call, each poll check and the submit call all share this one flag, and it is
    // passed to every field and step so that input is locked while any of them runs.
    val busy = remember { mutableStateOf(false) }
    // This counter only serves as an effect key: each increment cancels any check or delay in
    // progress and starts the polling effect again.
    val tick = remember { mutableIntStateOf(0) }
    val newPassword = remember { mutableStateOf("") }
    val confirm = remember { mutableStateOf("") }
    // 화면 복귀 시 폴링 중이면 즉시 한 번 더 확인한다.
    LifecycleEventEffect(Lifecycle.Event.ON_RESUME) {
        // Outside polling nothing is bumped, so returning to the screen from the form or password
        // step does not restart the effect.
        if (holder.value.polling) tick.intValue++
    }
    // 폴링: 확인한 뒤 nextCheckInS 만큼 기다렸다가 tick 을 올려 다시 확인한다.
    // polling 이 false 가 되면 멈춘다.
    // [loginId]/[password]/[confirm] 는 키에 포함하지 않는다 — 타이핑할 때마다
    // 진행 중인 확인이 취소·재시작되면 안 된다.
    LaunchedEffect(tick.intValue, holder.value.verificationId) {
        // The keys also change when not polling, for example on first composition in the form
        // stage, so the effect stops here before calling the API.
        if (!holder.value.polling) return@LaunchedEffect
        busy.value = true
        try {
            holder.value = holder.value.checked(
                api.checkPhone(holder.value.verificationId, tenant),
            )
        } catch (e: CancellationException) {
            // Cancellation is rethrown so that a re-keyed effect stops instead of being recorded
            // through checkFailed as a failed check.
            throw e
        } catch (e: Exception) {
            holder.value = holder.value.checkFailed(e)
        } finally {
            busy.value = false
        }
        // The check result may have ended polling, so the flag is read again before scheduling the
        // next round.
        if (!holder.value.polling) return@LaunchedEffect
        // The wait is nextCheckInS seconds; a value of 3 waits 3000 ms, and the 1000L literal
        // makes the product a Long. A tick bump during the wait cancels it, so no full interval is
        // needed.
        delay(holder.value.nextCheckInS * 1000L)
        // This increment re-keys this same effect, which closes the polling loop.
        tick.intValue++
    }
    /** 본인 확인 상태와 비밀번호 입력을 처음으로 되돌린다. */
    fun restart() {
        // The caller-owned phoneInput is left alone, so the typed number survives a restart.
        holder.value = PhoneResetState()
        newPassword.value = ""
        confirm.value = ""
    }
    /** 번호를 정규화해 본인 확인을 시작한다. 정규화할 수 없는 번호면 아무것도 하지 않는다. */
    fun begin() {
        // normalizePhone yields null for an unusable number, and in that case no request is sent.
        val normalized = ResetRules.normalizePhone(phoneInput.value) ?: return
        // The remembered scope keeps the call running across recompositions and cancels it when
        // the pane leaves composition.
        scope.launch {
            busy.value = true
            try {
                // begun stores the normalized number together with the server reply; a new
                // verificationId is one of the effect keys, so polling restarts for it.
                holder.value = holder.value.begun(normalized, api.beginPhone(normalized, tenant))
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                holder.value = holder.value.failed(e)
            } finally {
                busy.value = false
            }
        }
    }
    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
        LoginIdField(loginId, onLoginId, enabled = !busy.value)
        OutlinedTextField(
            value = phoneInput.value,
            onValueChange = { phoneInput.value = it },
            enabled = holder.value.stage == PhoneResetStage.FORM && !busy.value,
            modifier = Modifier.fillMaxWidth(),
            singleLine = true,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone),
            label = { Text("휴대폰 번호") },
        )
        when (holder.value.stage) {
            PhoneResetStage.FORM -> {
                ResetRules.phoneFormHint(tenant, phoneInput.value)?.let { ResetHint(it) }
                ResetPrimaryButton(
                    "인증 문자 보내기",
                    ResetRules.phoneFormIssue(tenant, loginId.trim(), phoneInput.value) == null,
                    busy.value,
                    ::begin,
                )
                // The error band appears only when the state carries a non-blank message.
                if (!holder.value.messageKo.isBlank()) {
                    ResetBand(holder.value.messageKo, true)
                }
            }
            PhoneResetStage.NEW_PASSWORD -> {
                NewPasswordStep(
                    phone = holder.value.phone,
                    password = newPassword.value,
                    onPassword = { newPassword.value = it },
                    confirm = confirm.value,
                    onConfirm = { confirm.value = it },
                    busy = busy.value,
                    baseValid = loginId.isNotBlank(),
                    messageKo = holder.value.messageKo,
                    onSubmit = {
                        scope.launch {
                            busy.value = true
                            try {
                                val res = api.resetByPhone(
                                    PhoneResetRequest(
                                        tenantCode = tenant.ifBlank { null },
                                        loginId = loginId.trim(),
                                        phone = holder.value.phone,
                                        verificationToken = holder.value.token,
                                        newPassword = newPassword.value,
                                    ),
                                )
                                newPassword.value = ""
                                confirm.value = ""
                                // The login id returned by the server is preferred, and the
                                // trimmed input is used when that reply is blank.
                                onDone(res.loginId.ifBlank { loginId.trim() })
                            } catch (e: CancellationException) {
                                throw e
                            } catch (e: Exception) {
                                holder.value = holder.value.failed(e)
                            } finally {
                                busy.value = false
                            }
                        }
                    },
                    onRestart = ::restart,
                )
            }
            PhoneResetStage.VERIFYING -> {
                // Both SMS callbacks bump tick so that a check runs at once instead of after the
                // pending delay. If openSmsComposer returns false, the state gets the noSmsAppKo
                // message instead of being marked as opened.
                PhoneVerifyCard(
                    state = holder.value,
                    checking = busy.value,
                    onOpenSms = {
                        holder.value = if (openSmsComposer(context, holder.value)) {
                            holder.value.smsOpened()
                        } else {
                            holder.value.withMessage(noSmsAppKo(holder.value))
                        }
                        tick.intValue++ // 확인 즉시 재시작
                    },
                    onCheck = {
                        holder.value = holder.value.smsOpened()
                        // 바로 확인을 다시 시작한다.
                        tick.intValue++
                    },
                    onRestart = ::restart,
                )
            }
        }
    }
}
