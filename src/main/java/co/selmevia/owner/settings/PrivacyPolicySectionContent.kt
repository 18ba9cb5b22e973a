/*
 * Returns column content with a single button that opens the privacy policy using the given
 * context.
 */
package co.selmevia.owner.settings

import android.content.Context
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import co.selmevia.owner.account.openPrivacyPolicy

/**
 * Keying on context keeps the same click lambda until the context changes.
 */
internal fun PrivacyPolicySectionContent(context: Context): @Composable ColumnScope.() -> Unit = {
  val onPrivacy = remember(context) { { openPrivacyPolicy(context); Unit } }
  OwnerOutlinedButton("개인정보처리방침", onPrivacy)
}
