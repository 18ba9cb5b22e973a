/*
 * Bottom-bar tabs, each with a short Korean label, a screen title and an icon.
 */
package co.selmevia.owner

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ReceiptLong
import androidx.compose.material.icons.filled.Insights
import androidx.compose.material.icons.filled.QueryStats
import androidx.compose.ui.graphics.vector.ImageVector

/** 하단 탭 — 증명서(PROOFS), 통계(STATS), AI 분석(ANALYTICS). */
enum class OwnerTab(val labelKo: String, val titleKo: String, val icon: ImageVector) {
    /**
     * Declaration order is the enum ordinal order, as returned by entries.
     */
    PROOFS("증명", "업주 계량 증명", Icons.AutoMirrored.Filled.ReceiptLong),
    STATS("통계", "계량 통계", Icons.Default.QueryStats),
    ANALYTICS("분석", "AI 분석", Icons.Default.Insights),
}
