/*
 * Holds the three button labels for the proof detail screen, opening the certificate, sharing and
 * closing, as composable lambdas stored in vals, so each is created once and reused.
 */
package co.selmevia.owner.proofs

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal object ProofDetailLabels {
  // Label of the button that opens the weighing certificate.
  internal val openCertificate: @Composable RowScope.() -> Unit = {
    Text(text = "계량증명서 열기")
  }

  // Label of the share button.
  internal val share: @Composable RowScope.() -> Unit = {
    Text(text = "공유")
  }

  // Label of the close button.
  internal val close: @Composable RowScope.() -> Unit = {
    Text(text = "닫기")
  }
}
