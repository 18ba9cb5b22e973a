/*
 * Tests the inbox: opening it from the unread badge, reading single items and whole boxes, and
 * polling that turns a new server notification into a system notice. Reads are checked in the
 * server's read map, keyed by tenant and login id. beforeStart grants the notification permission
 * before the activity starts.
 */
package co.selmevia.owner

import android.Manifest
import android.app.NotificationManager
import androidx.test.core.app.ApplicationProvider
import ownerapi.SeedNotification
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class InboxTest : OwnerAppTest() {
    override fun beforeStart() {
        shadowOf(ApplicationProvider.getApplicationContext<android.app.Application>()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
    }

    private fun center() {
        signIn()
        waitFor("소식, 읽지 않음 5건")
        tapIcon("소식, 읽지 않음 5건")
        waitFor("라이선스 만료 예정")
    }

    @Test
    fun readingAndReadAllLowerTheBadge() {
        center()
        tap("공지 3")
        tap("서버 점검 안내")
        waitFor("오늘 밤 02시부터 30분간 서버를 점검합니다.")
        // Opening a notice is enough to mark it read on the server.
        waitUntil { server.read["prod/owner1"]?.contains("n1") == true }
        tap("모두 읽음")
        waitUntil { server.read["prod/owner1"]?.containsAll(listOf("n2", "n3")) == true }
        tapIcon("닫기")
        // Five unread minus the three notices just read leaves two.
        waitFor("소식, 읽지 않음 2건")
    }

    @Test
    fun notificationsListAndMarkRead() {
        center()
        tap("라이선스 만료 예정")
        waitFor("제2공장 계근대 라이선스가 곧 만료됩니다.")
        waitUntil { server.read["prod/owner1"]?.contains("m2") == true }
    }

    @Test
    fun aNewNotificationRaisesASystemNotice() {
        signIn()
        waitFor("소식, 읽지 않음 5건")
        server.notifications += SeedNotification("m9", "prod/owner1", "계량", "새 알림 도착", "본문", 0)
        // Advances the test clock by 61 seconds, after which the badge is expected to count the
        // added notification, six instead of five.
        compose.mainClock.advanceTimeBy(61_000)
        waitFor("소식, 읽지 않음 6건")
        val nm = ApplicationProvider.getApplicationContext<android.app.Application>().getSystemService(NotificationManager::class.java)
        waitUntil { shadowOf(nm).allNotifications.any { it.channelId == "notice" } }
        assertTrue(shadowOf(nm).allNotifications.isNotEmpty())
        assertEquals("notice", shadowOf(nm).allNotifications.last().channelId)
    }
}
