/*
 * The top bar's icons and the bottom tab bar.
 */
package co.selmevia.owner

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Home
import androidx.compose.material.icons.outlined.Notifications
import androidx.compose.material.icons.outlined.Settings
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

/**
 * The content description is what a screen reader speaks for this icon.
 */
@Composable
fun HousesIcon() = Icon(Icons.Outlined.Home, contentDescription = "계근대")

@Composable
fun SettingsIcon() = Icon(Icons.Outlined.Settings, contentDescription = "설정")

/**
 * The null description makes screen readers skip the icon, so the control around it has to carry
 * the spoken label.
 */
@Composable
fun InboxIcon() = Icon(Icons.Outlined.Notifications, contentDescription = null)

/** 하단 탭 — 탭마다 아이콘과 짧은 라벨. */
@Composable
fun OwnerBottomBar(tab: OwnerTab, onTab: (OwnerTab) -> Unit) {
    NavigationBar(containerColor = ownerColors.surfaceRaised) {
        // One item per OwnerTab entry in declaration order; only the entry equal to tab is
        // selected. Icons have no description because the label text sits beside them.
        OwnerTab.entries.forEach { t ->
            NavigationBarItem(
                selected = t == tab,
                onClick = { onTab(t) },
                icon = { Icon(t.icon, contentDescription = null) },
                label = { Text(t.labelKo) },
            )
        }
    }
}
