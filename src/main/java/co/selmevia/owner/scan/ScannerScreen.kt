/*
 * The camera is the device's: scanning hands off to the phone's QR scanner app by intent and
 * passes its raw text back. A cancelled scan, or no scanner app, calls onCancel so the typed
 * fingerprint dialog opens.
 */
package co.selmevia.owner.scan

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect

/** The scanner app's action and the extra that carries the scanned text. */
const val SCAN_ACTION = "com.google.zxing.client.android.SCAN"
const val SCAN_RESULT = "SCAN_RESULT"

@Composable
fun ScannerScreen(onFingerprint: (String) -> Unit, onCancel: () -> Unit) {
    val launcher = rememberLauncherForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        val raw = result.data?.getStringExtra(SCAN_RESULT)
        if (result.resultCode == Activity.RESULT_OK && raw != null) onFingerprint(raw) else onCancel()
    }
    LaunchedEffect(Unit) {
        try {
            launcher.launch(Intent(SCAN_ACTION).putExtra("SCAN_MODE", "QR_CODE_MODE"))
        } catch (e: ActivityNotFoundException) {
            onCancel()
        }
    }
}
