/*
 * Compose dialog wrappers that show the proof receipt and the scale house screen, each closed
 * through the caller's onClose.
 */
package co.selmevia.owner

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.window.Dialog
import co.selmevia.owner.api.Proof
import co.selmevia.owner.houses.HousesApi
import co.selmevia.owner.houses.ScaleHouseScreen
import co.selmevia.owner.proofs.ProofReceipt

/**
 * The same onClose handles outside taps or back and the receipt's own close action.
 */
@Composable
fun ProofDialog(proof: Proof, onClose: () -> Unit) {
    // 계량 증명 영수증을 대화상자로 띄운다.
    Dialog(onDismissRequest = onClose) {
        ProofReceipt(proof = proof, onClose = onClose)
    }
}

/**
 * Colors come from ownerColors, so the dialog follows the owner theme.
 */
@Composable
fun HousesDialog(houses: HousesApi, onClose: () -> Unit) {
    // 확인 버튼 없이 하우스 화면을 띄운다 — 닫기는 화면에 넘긴 onClose로 한다.
    AlertDialog(onDismissRequest = onClose,
        confirmButton = {},
        containerColor = ownerColors.surfaceRaised,
        titleContentColor = ownerColors.text,
        textContentColor = ownerColors.text,
        title = { Text("하우스 대차") },
        text = { ScaleHouseScreen(houses, onClose) })
}
