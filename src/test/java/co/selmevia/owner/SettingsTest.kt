/*
 * Tests the settings screen reached from the proof list: the theme choice kept in OwnerPrefs
 * across activity recreation, switching off real-time updates, and the house-list link. It also
 * covers sign-out, and account deletion refused on a wrong password and then done on the server.
 */
package co.selmevia.owner

import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import co.selmevia.owner.settings.OwnerPrefs
import co.selmevia.owner.settings.OwnerThemeMode
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SettingsTest : OwnerAppTest() {
    private fun settings() {
        signIn()
        waitFor("완료된 계량 증명 (12)")
        tapIcon("설정")
        waitFor("화면")
    }

    @Test
    fun theThemeIsSavedAndKeptOnRestart() {
        settings()
        tap("어둡게")
        compose.waitUntil(5_000) { OwnerPrefs(compose.activity).themeMode == OwnerThemeMode.DARK }
        compose.activityRule.scenario.recreate()
        assertEquals(OwnerThemeMode.DARK, OwnerPrefs(compose.activity).themeMode)
    }

    @Test
    fun realtimeOffStopsPolling() {
        settings()
        // The first toggle on the screen is taken as the real-time switch.
        compose.onAllNodes(isToggleable())[0].performClick()
        tapIcon("닫기")
        server.weighings += server.weighings.last().copy(id = "x1", vehicle = "77바7777")
        // With the switch off, neither a weighing added on the server nor 16 seconds of test clock
        // may bring up the new-proof notice.
        compose.mainClock.advanceTimeBy(16_000)
        Thread.sleep(1_000)
        compose.waitForIdle()
        assertFalse(shows("새 계량 증명"))
    }

    @Test
    fun theHousesSectionOpensTheHouses() {
        settings()
        tap("계근대 관리")
        waitFor("계근대 2대")
    }

    @Test
    fun signOutReturnsToSignIn() {
        settings()
        tap("로그아웃")
        waitFor("비밀번호 찾기")
        // After recreation the sign-in screen is still shown, so the session itself was cleared.
        compose.activityRule.scenario.recreate()
        waitFor("비밀번호 찾기")
    }

    @Test
    fun deleteAccountRefusesAWrongPasswordThenDeletes() {
        settings()
        tap("회원 탈퇴")
        type("비밀번호 재확인", "wrong")
        tap("탈퇴하기")
        waitFor("비밀번호가 올바르지 않습니다.")
        assertTrue(server.accounts.any { it.loginId == "owner1" && it.tenant == "prod" })
        // onNode requires exactly one match, so the password field must be the only text field in
        // the dialog.
        compose.onNode(hasSetTextAction()).performTextReplacement("pass1234")
        tap("탈퇴하기")
        waitFor("계정을 삭제했습니다.")
        assertTrue(server.accounts.none { it.loginId == "owner1" && it.tenant == "prod" })
    }
}
