/*
 * Shows the user's claimed scale houses and lets them claim another by scanning a QR code or
 * typing a fingerprint. ScaleHouseScreen keeps all of its state in remembered values. reload fills
 * the list from api.list, and claim checks raw input with ActivationQr.parse before calling
 * api.claim, then reloads on success. Outcomes and errors share one message line shown as a
 * Notice. While scanning is on, the scanner replaces the whole screen; the manual-entry and rename
 * dialogs are drawn over the list, and HouseCard renders each house using labels built by
 * HouseLabels.
 */
package co.selmevia.owner.houses

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import co.selmevia.owner.Notice
import co.selmevia.owner.ownerColors
import co.selmevia.owner.scan.ActivationQr
import co.selmevia.owner.scan.ScannerScreen
import kotlinx.coroutines.launch

/**
 * The claimed scale-house list plus claiming another one, either by scanning its QR or by
 * typing the fingerprint.
 */
@Composable
fun ScaleHouseScreen(api: HousesApi, onClose: () -> Unit) {
    val context = LocalContext.current
    // The store is created once per composition. aliases below is a snapshot of store.all(), so it
    // changes only when it is re-read, as onSave does after writing.
    val store = remember { AliasStore(context) }
    val scope = rememberCoroutineScope()
    val houses = remember { mutableStateOf<List<ScaleHouse>>(emptyList()) }

    // Stays false until the first list fetch succeeds.
    val loaded = remember { mutableStateOf(false) }
    val aliases = remember { mutableStateOf(store.all()) }
    val message = remember { mutableStateOf("") }
    val scanning = remember { mutableStateOf(false) }
    val manual = remember { mutableStateOf(false) }

    // Scale house whose alias is being edited.
    val renaming = remember { mutableStateOf<ScaleHouse?>(null) }

    // Runs in the composition's coroutine scope. A failure changes only the message and keeps the
    // previous list and the loaded flag, so rows already shown stay visible. A success does not
    // clear the message either.
    fun reload() {
        scope.launch {
            runCatching { api.list() }
                .onSuccess { houses.value = it; loaded.value = true }
                .onFailure { message.value = HouseErrors.listKo(it) }
        }
    }

    // Parsing happens before any network call. A null result sets a format hint and returns, so
    // api.claim only ever receives a parsed fingerprint.
    fun claim(raw: String) {
        val parsed = ActivationQr.parse(raw)
        if (parsed == null) {
            message.value =
                "지문 형식이 아닙니다. 계근대 화면의 QR 을 찍거나 XXXX-XXXX-XXXX-XXXX 형태로 입력하세요."
            return
        }
        scope.launch {
            runCatching { api.claim(parsed.fingerprint) }
                .onSuccess {
                    // The success text is set before reload, and a successful reload never touches
                    // message, so the notice still names the new scale house after the list
                    // refreshes.
                    message.value = "등록했습니다 — ${it.scaleHouseName}"
                    reload()
                }
                .onFailure { message.value = HouseErrors.claimKo(it) }
        }
    }

    // The Unit key makes this first fetch run once when the screen enters composition, not on
    // every recomposition. Because it sits above the early return for scanning, showing the
    // scanner does not restart it.
    LaunchedEffect(Unit) { reload() }

    // Returning early swaps the whole screen for the scanner. A scanned value turns scanning off
    // before it is claimed. Cancelling opens the manual dialog, so the user falls back to typing.
    if (scanning.value) {
        ScannerScreen(
            onFingerprint = { raw -> scanning.value = false; claim(raw) },
            onCancel = { scanning.value = false; manual.value = true },
        )
        return
    }

    // Recomputed on every recomposition from the current list and aliases. The resulting set gives
    // each card its duplicated flag.
    val duplicated = HouseLabels.duplicatedFingerprints(houses.value, aliases.value)

    Column(
        modifier = Modifier.padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                "계근대 ${houses.value.size}대",
                style = MaterialTheme.typography.titleMedium,
                color = ownerColors.text,
                modifier = Modifier.weight(1f),
            )
            TextButton(onClick = onClose) { Text("닫기", color = ownerColors.textMuted) }
        }

        Button(
            onClick = { scanning.value = true },
            modifier = Modifier.fillMaxWidth(),
            colors = ButtonDefaults.buttonColors(
                containerColor = ownerColors.accent,
                contentColor = ownerColors.onAccent,
            ),
        ) { Text("QR 로 등록", color = ownerColors.onAccent) }
        OutlinedButton(
            onClick = { manual.value = true },
            modifier = Modifier.fillMaxWidth(),
            border = BorderStroke(1.dp, ownerColors.outline),
        ) { Text("지문 직접 입력", color = ownerColors.text) }

        // The notice appears only while message holds non-blank text. Each new outcome overwrites
        // the previous one.
        if (message.value.isNotBlank()) Notice(message.value)
        Spacer(Modifier.height(4.dp))

        // Gate the empty-state copy behind "loaded" so a slow first fetch shows an empty list,
        // not a false "no scale houses" claim.
        if (loaded.value && houses.value.isEmpty()) {
            Text(
                "등록된 계근대가 없습니다. 계근대 [설정] → [라이선스] 화면의 QR 을 찍으세요.",
                color = ownerColors.textMuted,
                style = MaterialTheme.typography.bodyMedium,
            )
        }
        LazyColumn(verticalArrangement = Arrangement.spacedBy(10.dp)) {
            items(houses.value) { house ->
                HouseCard(
                    house = house,
                    alias = aliases.value[house.fingerprint],
                    duplicated = house.fingerprint in duplicated,
                    // Open the alias editor for this card.
                    onClick = { renaming.value = house },
                )
            }
        }
    }

    // The dialog closes before claim runs. A format or claim error therefore appears in the
    // screen's notice, not inside the dialog.
    if (manual.value) {
        ManualFingerprintDialog(
            onDismiss = { manual.value = false },
            onSubmit = { typed -> manual.value = false; claim(typed) },
        )
    }

    // The dialog starts from the stored alias; saving writes it back and refreshes the names.
    renaming.value?.let { house ->
        RenameDialog(
            house = house,
            current = aliases.value[house.fingerprint].orEmpty(),
            onDismiss = { renaming.value = null },
            onSave = { name ->
                store.put(house.fingerprint, name)
                aliases.value = store.all()
                renaming.value = null
            },
        )
    }
}

/** One claimed scale house: its title and, when present, a subtitle. Tapping the card opens
 *  the alias editor. */
@Composable
private fun HouseCard(
    house: ScaleHouse,
    alias: String?,
    duplicated: Boolean,
    onClick: () -> Unit,
) {
    // The colours are read from ownerColors on each composition of the card, so the card
    // follows whatever palette the theme provides.
    val cardColors = CardDefaults.cardColors(containerColor = ownerColors.surface)
    val cardBorder = BorderStroke(1.dp, ownerColors.hairline)
    Card(
        modifier = Modifier.fillMaxWidth(),
        colors = cardColors,
        border = cardBorder,
        onClick = onClick,
    ) {
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(2.dp)) {
            // The title depends on the alias and on whether this fingerprint is in the duplicated
            // set. Two houses that share a label can therefore get titles that differ from the
            // one-alias case.
            Text(
                HouseLabels.titleOf(house, alias, duplicated),
                style = MaterialTheme.typography.titleMedium,
                fontWeight = FontWeight.SemiBold,
                color = ownerColors.text,
            )
            // A blank subtitle is not shown at all.
            HouseLabels.subtitleOf(house, alias).takeIf { it.isNotBlank() }?.let { line ->
                Text(line, style = MaterialTheme.typography.bodySmall, color = ownerColors.textMuted)
            }
        }
    }
}
