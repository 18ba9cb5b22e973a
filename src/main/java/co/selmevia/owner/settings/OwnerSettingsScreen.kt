/*
 * Builds the owner settings screen as a stateless composable: the caller passes in every setting
 * value with its change callback, so the caller keeps the real state and the screen only reports
 * user actions. The scaffold hands these values, the local context and a remembered dialog flag to
 * settingsBody. When that flag is true and a delete function was supplied, the account-deletion
 * dialog is drawn over the screen. The private helpers below give sections, the theme picker,
 * switch rows and outlined buttons a common look built from ownerColors.
 */
package co.selmevia.owner.settings

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SegmentedButton
import androidx.compose.material3.SegmentedButtonDefaults
import androidx.compose.material3.SingleChoiceSegmentedButtonRow
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import co.selmevia.owner.account.AccountDeletionDialog
import co.selmevia.owner.account.AccountDeletionResult
import co.selmevia.owner.ownerColors

@Composable
fun OwnerSettingsScreen(
    themeMode: OwnerThemeMode,
    onThemeMode: (OwnerThemeMode) -> Unit,
    realtime: Boolean,
    onRealtime: (Boolean) -> Unit,
    push: Boolean,
    onPush: (Boolean) -> Unit,
    askNotify: Boolean,
    onAskNotify: () -> Unit,
    onHouses: () -> Unit,
    onSignOut: () -> Unit,
    onClose: () -> Unit,
    deleteAccount: (suspend (String) -> AccountDeletionResult)? = null,
    onAccountDeleted: (String) -> Unit = {},
) {
    // System back is routed to the same onClose callback that the top bar's navigation icon
    // receives, so both exits go through the caller.
    BackHandler(onBack = onClose)
    // Dialog visibility is owned here, not by the caller. It survives recompositions but resets
    // when the screen leaves composition. settingsBody receives the state object itself, not its
    // value, so it can change the flag.
    val showDeleteDialog = remember { mutableStateOf(false) }
    val context = LocalContext.current
    Scaffold(
        topBar = {
            TopAppBar(
                title = { settingsTopBarTitle() },
                navigationIcon = { settingsNavigationIcon(onClose) },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = ownerColors.surfaceRaised,
                    titleContentColor = ownerColors.text,
                    navigationIconContentColor = ownerColors.text,
                ),
            )
        },
        containerColor = ownerColors.bg,
    ) { pad -> settingsBody(
        pad = pad,
        themeMode = themeMode,
        onThemeMode = onThemeMode,
        realtime = realtime,
        onRealtime = onRealtime,
        push = push,
        onPush = onPush,
        askNotify = askNotify,
        onAskNotify = onAskNotify,
        onHouses = onHouses,
        context = context,
        onSignOut = onSignOut,
        deleteAccount = deleteAccount,
        showDeleteDialog = showDeleteDialog,
    ) }

    // Both checks are needed because AccountDeletionDialog takes a non-null function. With a null
    // deleteAccount the dialog never shows, even if the flag is set. Because deleteAccount is a
    // parameter, it is smart-cast to non-null inside this block.
    if (showDeleteDialog.value && deleteAccount != null) {
        // The lambda is keyed on onAccountDeleted, so it is rebuilt when the caller passes a new
        // callback. The dialog flag is cleared before the caller is told, so the dialog is already
        // closing when onAccountDeleted runs.
        val handleDeleted = remember(onAccountDeleted) {
            { message: String ->
                showDeleteDialog.value = false
                onAccountDeleted(message)
            }
        }
        // No key is needed because the lambda captures only the remembered state object, which
        // stays the same across recompositions.
        val handleDismiss = remember { { showDeleteDialog.value = false } }
        AccountDeletionDialog(
            onSubmit = deleteAccount,
            onDeleted = handleDeleted,
            onDismiss = handleDismiss,
        )
    }
}

/**
 * Puts a muted title 8dp above a full-width bordered card. The content lambda runs in ColumnScope
 * inside 16dp padding, with its children spaced 10dp apart.
 */
@Composable
internal fun Section(title: String, content: @Composable ColumnScope.() -> Unit) {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text(title, style = MaterialTheme.typography.labelLarge, color = ownerColors.textMuted)
        Card(
            modifier = Modifier.fillMaxWidth(),
            colors = CardDefaults.cardColors(containerColor = ownerColors.surface),
            border = BorderStroke(1.dp, ownerColors.hairline),
        ) {
            Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                content()
            }
        }
    }
}

/**
 * Draws one segmented button per OwnerThemeMode entry, in declaration order. Passing the index and
 * total count to itemShape rounds the outer corners of the first and last buttons. The selected
 * button is the one equal to current. A click calls onPick even on the mode that is already
 * selected, leaving the decision to the caller.
 */
@Composable
internal fun ThemePicker(current: OwnerThemeMode, onPick: (OwnerThemeMode) -> Unit) {
    val options = OwnerThemeMode.entries
    SingleChoiceSegmentedButtonRow(Modifier.fillMaxWidth()) {
        options.forEachIndexed { index, mode ->
            SegmentedButton(
                selected = mode == current,
                onClick = { onPick(mode) },
                shape = SegmentedButtonDefaults.itemShape(index, options.size),
                colors = SegmentedButtonDefaults.colors(
                    activeContainerColor = ownerColors.accentContainer,
                    activeContentColor = ownerColors.onAccentContainer,
                    activeBorderColor = ownerColors.outline,
                    inactiveContainerColor = ownerColors.surface,
                    inactiveContentColor = ownerColors.text,
                    inactiveBorderColor = ownerColors.outline,
                ),
            ) { ThemeModeLabel(mode) }
        }
    }
}

/**
 * Places the label on the left and the switch on the right. When enabled is false, the label is
 * muted and the switch ignores taps but still shows checked.
 */
@Composable
internal fun SwitchRow(
    label: String,
    checked: Boolean,
    onCheckedChange: (Boolean) -> Unit,
    enabled: Boolean = true,
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.SpaceBetween,
    ) {
        Text(label, color = if (enabled) ownerColors.text else ownerColors.textMuted)
        Switch(
            checked = checked,
            onCheckedChange = onCheckedChange,
            enabled = enabled,
            colors = SwitchDefaults.colors(
                checkedThumbColor = ownerColors.onAccent, checkedTrackColor = ownerColors.accent,
                uncheckedThumbColor = ownerColors.outline, uncheckedTrackColor = ownerColors.surfaceSunken,
                uncheckedBorderColor = ownerColors.outline,
            ),
        )
    }
}

/**
 * Draws a full-width outlined button with a themed border and label colour.
 */
@Composable
internal fun OwnerOutlinedButton(label: String, onClick: () -> Unit) {
    OutlinedButton(
        onClick = onClick, modifier = Modifier.fillMaxWidth(),
        border = BorderStroke(1.dp, ownerColors.outline),
    ) { Text(label, color = ownerColors.text) }
}
