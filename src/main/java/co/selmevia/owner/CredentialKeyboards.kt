/*
 * Shared keyboard settings for credential text fields in Compose screens.
 */
package co.selmevia.owner

import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType

// 자격 증명 입력용 키보드 — 자동 대문자화와 자동 정정을 끈다.

val credentialKeyboard =
    KeyboardOptions(capitalization = KeyboardCapitalization.None, autoCorrectEnabled = false)

/**
 * Same settings plus the password keyboard type, for secret fields.
 */
val passwordKeyboard =
    KeyboardOptions(capitalization = KeyboardCapitalization.None, autoCorrectEnabled = false, keyboardType = KeyboardType.Password)
