/*
 * The settings screen's title, back button, section list and theme segment label.
 */
package co.selmevia.owner.settings

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import co.selmevia.owner.account.AccountDeletionResult

@Composable
internal fun settingsTopBarTitle() = Text("설정")

/**
 * Calls onClose on tap; "닫기" is the spoken label of the back arrow.
 */
@Composable
internal fun settingsNavigationIcon(onClose: () -> Unit) =
    IconButton(onClick = onClose) { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "닫기") }

/**
 * Shows the mode's own Korean label, so adding a mode needs no change here.
 */
@Composable
internal fun ThemeModeLabel(mode: OwnerThemeMode) = Text(mode.labelKo)

/**
 * Lays out the settings sections in a fixed order; every value and dialog flag belongs to the
 * caller and is passed straight through.
 */
@Composable
internal fun settingsBody(
    pad: PaddingValues,
    themeMode: OwnerThemeMode,
    onThemeMode: (OwnerThemeMode) -> Unit,
    realtime: Boolean,
    onRealtime: (Boolean) -> Unit,
    push: Boolean,
    onPush: (Boolean) -> Unit,
    askNotify: Boolean,
    onAskNotify: () -> Unit,
    onHouses: () -> Unit,
    context: Context,
    onSignOut: () -> Unit,
    deleteAccount: (suspend (String) -> AccountDeletionResult)?,
    showDeleteDialog: MutableState<Boolean>,
) {
    // padding(pad) comes before the scroll, so the scaffold's insets stay outside the scrolling
    // area, and the last 16 dp pads the scrolled content itself.
    Column(
        Modifier.padding(pad).fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(20.dp),
    ) {
        Section("화면", ThemeModeSectionContent(themeMode, onThemeMode))
        // askNotify is passed negated, so true here reaches the section as false.
        Section("알림", NotificationSectionContent(realtime, onRealtime, push, onPush, !askNotify, onAskNotify))
        Section("계근대", HousesSectionContent(onHouses))
        // The privacy section gets the Context it is given.
        Section("개인정보", PrivacyPolicySectionContent(context))
        // deleteAccount may be null; it is passed on together with the caller-owned dialog flag.
        Section("계정", SignOutSectionContent(onSignOut, deleteAccount, showDeleteDialog))
    }
}
