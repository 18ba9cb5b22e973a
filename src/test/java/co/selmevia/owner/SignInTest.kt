/*
 * Tests the sign-in screen: a session kept across activity recreation, server refusals shown as
 * text, and the button disabled while a field is empty. It also covers a sign-up that leaves a
 * pending card until it is withdrawn, a pending account's progress, and a failed token refresh
 * that signs out.
 */
package co.selmevia.owner

import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performScrollToIndex
import ownerapi.OwnerApiServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SignInTest : OwnerAppTest() {
    @Test
    fun signsInAndTheSessionSurvivesARestart() {
        waitFor("운영")
        signIn()
        waitFor("완료된 계량 증명 (")
        compose.activityRule.scenario.recreate()
        waitFor("완료된 계량 증명 (")
    }

    @Test
    fun refusalsShowOnTheSignInScreen() {
        signIn(password = "nope")
        waitFor("아이디 또는 비밀번호가 올바르지 않습니다.")
        // signIn's default password is kept, so the refusal shown is the suspension one, not bad
        // credentials.
        signIn(id = "stopped1")
        waitFor("이용이 정지된 계정입니다.")
    }

    @Test
    fun emptyFieldsKeepSignInOff() {
        type("아이디", "owner1")
        // Only the id is filled and the password stays empty, so the sign-in button must be
        // disabled.
        compose.onAllNodes(hasText("로그인") and hasClickAction())[0].assertIsNotEnabled()
    }

    @Test
    fun signUpLeavesAPendingCardAndWithdrawRemovesIt() {
        tap("회원가입 신청")
        type("회사 코드", "C01")
        type("아이디", "newowner")
        type("비밀번호", "secret12")
        type("이름", "김업주")
        tap("가입 신청")
        waitFor("가입 신청 · 승인 대기 중")
        // The server keeps a sign-up as an account with status signup_pending.
        assertEquals("signup_pending", server.accounts.single { it.loginId == "newowner" }.status)
        tap("회원가입 철회")
        type("비밀번호 재확인", "secret12")
        tap("삭제하기")
        waitFor("가입 신청을 취소하고 정보를 삭제했습니다.")
        assertTrue(server.accounts.none { it.loginId == "newowner" })
    }

    @Test
    fun aPendingAccountShowsItsProgressUntilForgotten() {
        signIn(id = "waiting1")
        waitFor("가입 신청 · 승인 대기 중")
        // A pending account never reaches the proof list.
        assertFalse(shows("완료된 계량 증명"))
        tap("재신청")
        compose.waitUntil(5_000) { !shows("가입 신청 · 승인 대기 중") }
    }

    @Test
    fun aFailedRefreshSignsOutWithTheExpiredMessage() {
        signIn()
        waitFor("완료된 계량 증명 (")
        // A restarted server knows none of the earlier tokens, so the refresh is refused too.
        server.stop()
        // The new server on the same port keeps the app's base URL but starts with empty token
        // maps.
        server = OwnerApiServer.load().start(port)
        // Advances the test clock so the app's timed calls run and meet the restarted server.
        compose.mainClock.advanceTimeBy(16_000)
        // Waits without scrolling: a scroll that the pull-to-refresh list is still settling as it
        // leaves the screen would stop Compose.
        compose.waitUntil(10_000) { shows("로그인이 만료되었습니다. 다시 로그인해 주세요.") }
        // The next sign-in seeds the seen proofs anew: one weighed meanwhile is no arrival.
        weigh("99라9999")
        signIn()
        // Thirteen proofs: the seeded twelve plus the one weighed while signed out.
        waitFor("완료된 계량 증명 (13)")
        compose.onNode(hasScrollToIndexAction()).performScrollToIndex(0)
        assertFalse(shows("새 계량 증명"))
    }
}
