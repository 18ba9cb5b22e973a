/*
 * Asks the app store (Play's in-app update library) whether a newer version exists and shows
 * AppUpdateDialog for it. A high-priority update that allows an immediate install is required;
 * any other available update is optional. Where no store runs, appUpdateManager can be pointed at
 * Play's FakeAppUpdateManager.
 */
package co.selmevia.owner.update

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import co.selmevia.owner.BuildConfig
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.UpdateAvailability

sealed interface UpdatePrompt {
    data object None : UpdatePrompt
    data class Optional(val url: String) : UpdatePrompt
    data class Required(val url: String) : UpdatePrompt
}

/** The dialog's texts; a null dismiss label makes the dialog impossible to close. */
data class UpdateCopy(val title: String, val body: String, val notes: String, val update: String, val dismiss: String?)

fun updateCopy(prompt: UpdatePrompt, installed: String): UpdateCopy? = when (prompt) {
    UpdatePrompt.None -> null
    is UpdatePrompt.Optional -> UpdateCopy("새 버전이 있습니다", "지금 쓰는 버전은 $installed 입니다. 새 버전으로 업데이트할 수 있습니다.", "", "업데이트하기", "나중에")
    is UpdatePrompt.Required -> UpdateCopy("업데이트가 필요합니다", "지금 쓰는 버전($installed)은 더 이상 쓸 수 없습니다. 업데이트한 뒤 이용해 주세요.", "", "업데이트하기", null)
}

@Composable
fun UpdateButtonLabel(copy: UpdateCopy) = Text(copy.update)

@Composable
fun DismissButtonLabel(label: String) = Text(label)

@Composable
fun ManualUrlText(shownUrl: (String) -> String, url: String) = Text(shownUrl(url))

/** The store's update manager; runs without a store set a fake one. */
var appUpdateManager: (Context) -> AppUpdateManager = { AppUpdateManagerFactory.create(it) }

private const val REQUIRED_PRIORITY = 4

@Composable
fun AppUpdateGate() {
    val context = LocalContext.current
    var prompt by remember { mutableStateOf<UpdatePrompt>(UpdatePrompt.None) }
    LaunchedEffect(Unit) {
        val url = "market://details?id=${context.packageName}"
        runCatching {
            appUpdateManager(context).appUpdateInfo.addOnSuccessListener { info ->
                if (info.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
                    prompt = if (info.updatePriority() >= REQUIRED_PRIORITY && info.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
                        UpdatePrompt.Required(url)
                    } else {
                        UpdatePrompt.Optional(url)
                    }
                }
            }
        }
    }
    AppUpdateDialog(
        prompt = prompt,
        installed = BuildConfig.VERSION_NAME,
        onUpdate = { url ->
            try {
                context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                true
            } catch (e: ActivityNotFoundException) {
                false
            }
        },
        onLater = { prompt = UpdatePrompt.None },
        onDismiss = { prompt = UpdatePrompt.None },
    )
}
