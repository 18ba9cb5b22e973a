/*
 * Builds the owner's list of finished weighing proofs and posts the notice that new weighings
 * arrived. ProofListBody gets proofs, stats and the house list from its caller. It narrows the
 * proofs to the selected house, sorts them and lays out a pull-to-refresh list. The list holds a
 * stats card, an optional notice, the house picker, a count header and either proof cards or an
 * empty state. The selection lives with the caller: HousePicker reports a choice through onHouse,
 * and it returns as selectedHouse. notifyArrival stands apart and only posts a system
 * notification.
 */
package co.selmevia.owner

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Add
import androidx.compose.material.icons.outlined.Info
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.MenuAnchorType
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp
import co.selmevia.owner.api.Proof
import co.selmevia.owner.api.Stats
import co.selmevia.owner.api.StatsPeriod
import co.selmevia.owner.houses.HouseLabels
import co.selmevia.owner.houses.ScaleHouse
import co.selmevia.owner.proofs.ProofCard
import co.selmevia.owner.proofs.SummaryStrip

// 완료된 계량 건수를 "weighing" 채널 알림으로 띄운다.
fun notifyArrival(context: Context, count: Int) {
    // The system service is cast straight to NotificationManager.
    val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    // Every call uses id 1001, so a new call replaces the notification already shown instead of
    // stacking another. The builder takes the channel id "weighing", and on Android 8 and later
    // that channel must already exist for anything to appear. Auto-cancel removes the notification
    // once it is tapped.
    manager.notify(
        1001,
        Notification.Builder(context, "weighing")
            .setSmallIcon(R.drawable.ic_notify_proof)
            .setContentTitle("새 계량 증명")
            .setContentText("계량이 ${count}건 완료되었습니다.")
            .setAutoCancel(true)
            .build(),
    )
}

/**
 * Keeps no state of its own beyond what PullToRefreshBox shows. A tapped ProofCard goes to onOpen;
 * onCancel is null when the caller gives none.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ProofListBody(
    canRegister: Boolean,
    message: String,
    stats: Stats?,
    period: StatsPeriod,
    proofs: List<Proof>,
    houses: List<ScaleHouse>,
    selectedHouse: String,
    isRefreshing: Boolean,
    onHouse: (String) -> Unit,
    onRefresh: () -> Unit,
    onOpen: (Proof) -> Unit,
    onCancel: (() -> Unit)? = null,
) {
    // 아래로 당기면 onRefresh 로 목록을 다시 읽는다.
    PullToRefreshBox(isRefreshing = isRefreshing, onRefresh = onRefresh) {
        // An empty selectedHouse keeps every proof, and otherwise only proofs whose
        // scaleFingerprint equals the fingerprint of the house with that id are kept. Sorting is newest createdAt first by string order,
        // with a null createdAt treated as "" so it sorts last. Equal times fall back to a higher
        // id first. Example: createdAt "b", "a" and null come out as b, a, null.
        val filtered = proofs
            .filter { selectedHouse.isEmpty() || it.scaleFingerprint == houses.find { h -> h.id == selectedHouse }?.fingerprint }
            .sortedWith(compareByDescending<Proof> { it.createdAt ?: "" }.thenByDescending { it.id })
        // Items are emitted in a fixed order: stats, notice, picker, header, then the proofs or
        // the empty state.
        LazyColumn(
            modifier = Modifier.fillMaxSize().padding(horizontal = 16.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp),
        ) {
            item { SummaryStrip(stats, period, filtered.size) }
            // The notice row exists only while message is non-empty, so an empty string hides it.
            if (message.isNotEmpty()) item { Notice(text = message) }
            item { HousePicker(houses = houses, selectedHouse = selectedHouse, onSelect = onHouse) }
            // The count is taken after filtering, so it matches the rows shown below it.
            item { Section(text = "완료된 계량 증명 (${filtered.size})") }
            if (filtered.isEmpty()) {
                // onRegister is null here, so EmptyProofs shows only its two texts and no button.
                item { EmptyProofs(canRegister = canRegister, onRegister = null) }
            } else {
                // Keys are proof ids, so ids must be unique within the filtered list.
                items(filtered, key = { it.id }) { ProofCard(it, onClick = { onOpen(it) }) }
            }
        }
    }
}

/** Section heading above the proof list. */
@Composable
private fun Section(text: String) {
    Text(text, color = ownerColors.textMuted, style = MaterialTheme.typography.labelLarge)
}

/**
 * Empty state whose second line and optional button both depend on canRegister.
 */
@Composable
private fun EmptyProofs(canRegister: Boolean, onRegister: (() -> Unit)?) {
    Column(
        modifier = Modifier.fillMaxWidth().padding(vertical = 28.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            "완료된 계량 증명이 없습니다.",
            color = ownerColors.text,
            style = MaterialTheme.typography.titleSmall,
        )
        // When canRegister is true, the hint points to registering a scale house or pulling to
        // reload. Otherwise it mentions only pulling down.
        Text(
            if (canRegister) {
                "계근대를 등록하면 완료된 계량이 이곳에 나타납니다. 이미 등록했다면 아래로 당겨 다시 읽으세요."
            } else {
                "아래로 당기면 다시 읽습니다."
            },
            color = ownerColors.textMuted,
            style = MaterialTheme.typography.bodyMedium,
        )
        // The button needs both canRegister and a non-null callback.
        if (canRegister && onRegister != null) {
            Button(
                onClick = onRegister,
                colors = ButtonDefaults.buttonColors(
                    containerColor = ownerColors.accent,
                    contentColor = ownerColors.onAccent,
                ),
            ) {
                // The icon has no content description because the text beside it already labels
                // the button.
                Icon(Icons.Outlined.Add, contentDescription = null)
                Spacer(Modifier.width(8.dp))
                Text("등록 코드 입력")
            }
        }
    }
}

/**
 * Dropdown that shows the current house and lists "all" plus every house. It only reports a choice
 * through onSelect and never stores the selection itself.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun HousePicker(
    houses: List<ScaleHouse>,
    selectedHouse: String,
    onSelect: (String) -> Unit,
) {
    // Only the open/closed state of the menu is kept locally, and it survives recomposition
    // through remember.
    var expanded by remember { mutableStateOf(false) }
    // 지문이 중복된 계근대는 titleOf 가 구분해서 제목을 만든다.
    val duplicate = HouseLabels.duplicatedFingerprints(houses, emptyMap())
    val selected = houses.find { it.id == selectedHouse }
    // The field shows "전체 계근대" when no house's id matches selectedHouse, which covers the empty
    // selection and unknown ids.
    val value = selected?.let { HouseLabels.titleOf(it, null, it.fingerprint in duplicate) } ?: "전체 계근대"
    ExposedDropdownMenuBox(expanded = expanded, onExpandedChange = { expanded = it }) {
        // The field is read-only and ignores edits, so it only anchors the menu and shows the
        // current title.
        OutlinedTextField(
            value = value,
            onValueChange = {},
            readOnly = true,
            label = { Text("계근대") },
            trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expanded) },
            modifier = Modifier.fillMaxWidth().menuAnchor(MenuAnchorType.PrimaryNotEditable),
            colors = OutlinedTextFieldDefaults.colors(
                focusedTextColor = ownerColors.text,
                unfocusedTextColor = ownerColors.text,
                focusedContainerColor = ownerColors.surface,
                unfocusedContainerColor = ownerColors.surface,
                focusedBorderColor = ownerColors.accent,
                unfocusedBorderColor = ownerColors.outline,
                focusedTrailingIconColor = ownerColors.accent,
                unfocusedTrailingIconColor = ownerColors.textMuted,
                focusedLabelColor = ownerColors.accent,
                unfocusedLabelColor = ownerColors.textMuted,
            ),
        )
        ExposedDropdownMenu(
            expanded = expanded,
            onDismissRequest = { expanded = false },
            containerColor = ownerColors.surfaceRaised,
        ) {
            // Selecting "" means no house filter, and each choice also closes the menu.
            DropdownMenuItem(
                text = { Text("전체 계근대") },
                onClick = {
                    onSelect("")
                    expanded = false
                },
            )
            // Each entry passes the house id and uses the same duplicate-aware title as the field
            // above.
            houses.forEach { house ->
                DropdownMenuItem(
                    text = { Text(HouseLabels.titleOf(house, null, house.fingerprint in duplicate)) },
                    onClick = {
                        onSelect(house.id)
                        expanded = false
                    },
                )
            }
        }
    }
}

/**
 * Full-width warning strip with a decorative icon and small text, using the warn container
 * colours.
 */
@Composable
fun Notice(text: String, icon: ImageVector = Icons.Outlined.Info) {
    Row(
        modifier = Modifier.fillMaxWidth()
            .clip(RoundedCornerShape(10.dp))
            .background(ownerColors.warnContainer)
            .padding(horizontal = 12.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The icon carries no content description, so the text alone is read out.
        Icon(icon, contentDescription = null, tint = ownerColors.onWarnContainer, modifier = Modifier.size(18.dp))
        Spacer(Modifier.width(10.dp))
        Text(text, color = ownerColors.onWarnContainer, style = MaterialTheme.typography.bodySmall)
    }
}
