/*
 * onCreate applies the saved theme to the system bars, registers notification channels, then
 * builds one link monitor and one HTTP client shared by four API wrappers. The client reports
 * reachability to the monitor, whose link and retrying flows feed the Compose tree. Theme mode
 * lives in Compose state and is written back to OwnerPrefs on each change.
 */
package co.selmevia.owner

import android.Manifest
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.core.content.ContextCompat
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.lifecycleScope
import co.selmevia.owner.analytics.AnalyticsApi
import co.selmevia.owner.api.OwnerApi
import co.selmevia.owner.api.OwnerHttp
import co.selmevia.owner.auth.SessionStore
import co.selmevia.owner.houses.HousesApi
import co.selmevia.owner.net.serverLinkMonitor
import co.selmevia.owner.notices.NOTICE_CHANNEL
import co.selmevia.owner.notices.NoticesApi
import co.selmevia.owner.notify.NotificationAccess
import co.selmevia.owner.settings.OwnerPrefs
import co.selmevia.owner.settings.OwnerThemeMode
import co.selmevia.owner.update.AppUpdateGate

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val prefs = OwnerPrefs(this)

        // 저장된 테마와 시스템 다크 모드에 맞춰 시스템 바 색을 잡는다.
        applyOwnerSystemBars(prefs.themeMode.isDark(systemDark()))
        createChannels()

        // The monitor gets lifecycleScope, which is cancelled when this activity is destroyed.
        val monitor = serverLinkMonitor(applicationContext, BuildConfig.API_BASE_URL, lifecycleScope)
        // A single client serves all four APIs, so a call from any of them can update the monitor.
        val server = OwnerHttp(
            BuildConfig.API_BASE_URL, SessionStore(this),
            // 요청 성공·실패를 연결 감지기에 알린다.
            onReachable = { ok -> if (ok) monitor.reportSuccess() else monitor.reportFailure() },
        )
        val api = OwnerApi(server)
        val houses = HousesApi(server)
        val analytics = AnalyticsApi(server)
        val notices = NoticesApi(server)

        setContent {
            // remember is not saveable, so after recreation mode is read from prefs again, which
            // setTheme keeps current.
            var mode by remember { mutableStateOf(prefs.themeMode) }
            OwnerTheme(mode) {
                AppUpdateGate()
                // 서버 연결 상태와 재시도 중 여부
                val link by monitor.state.collectAsStateWithLifecycle()
                val retrying by monitor.retrying.collectAsStateWithLifecycle()
                // Keyed remember keeps one function reference, so OwnerApp does not get a new
                // lambda each recomposition.
                val retry = remember(monitor) { monitor::retryNow }
                // 테마 변경은 화면 state와 prefs에 함께 반영한다.
                val setTheme = remember(prefs) { { m: OwnerThemeMode -> mode = m; prefs.themeMode = m } }
                OwnerApp(api, houses, analytics, notices, link, retrying, retry, mode, setTheme)
            }
        }
    }

    /**
     * Masks uiMode to its night bits; only UI_MODE_NIGHT_YES yields true, so NO or UNDEFINED count
     * as light.
     */
    private fun systemDark(): Boolean =
        resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES

    /**
     * Registers the weighing-proof channel at high importance and the notice channel at default.
     */
    private fun createChannels() {
        val nm = getSystemService(NotificationManager::class.java) ?: return
        nm.createNotificationChannel(NotificationChannel("weighing", "계량 증명", NotificationManager.IMPORTANCE_HIGH))
        nm.createNotificationChannel(NotificationChannel(NOTICE_CHANNEL, "공지·알림", NotificationManager.IMPORTANCE_DEFAULT))
    }
}

/**
 * True without a check when NotificationAccess says no runtime request is needed; otherwise
 * reflects the POST_NOTIFICATIONS grant.
 */
fun notificationGranted(context: Context): Boolean {
    if (!NotificationAccess.runtimeRequestRequired()) return true
    return ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) ==
        PackageManager.PERMISSION_GRANTED
}
