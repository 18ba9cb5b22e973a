/*
 * Robolectric UI tests that run the owner app against the test server and helpers inherited from
 * OwnerAppTest (signIn, waitFor, tap, weigh, shows, server, port, compose). Each test first
 * reaches the home screen, where the server's fixture shows 12 completed proofs, and then checks
 * one behaviour: a poll bringing a new proof, pull-to-refresh, the house filter, a proof's
 * summary, stats periods, picking a chart bar, an analytics series, and the server-link banner.
 * Expected counts follow the fixture: 12 in all, 13 after one extra weighing, 4 for the second
 * plant's house.
 */
package co.selmevia.owner

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.click
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeDown
import android.Manifest
import android.app.Application
import android.app.NotificationManager
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.robolectric.Shadows.shadowOf
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import runner.drawn

@RunWith(RobolectricTestRunner::class)
class HomeTest : OwnerAppTest() {
    override fun beforeStart() {
        // The notification permission is granted before the app starts, so the arrival
        // notification can be posted and then read back from the shadow NotificationManager.
        shadowOf(ApplicationProvider.getApplicationContext<Application>()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
    }

    private fun home() {
        signIn()
        // Every test starts here, on a home list that already holds the fixture's 12 proofs.
        waitFor("완료된 계량 증명 (12)")
    }

    @Test
    fun aNewProofArrivesByPolling() {
        home()
        weigh("99라9999")
        // Moves the virtual main clock 16 seconds, so the periodic poll gets to run without a real
        // wait.
        compose.mainClock.advanceTimeBy(16_000)
        waitFor("새 계량 증명 1건이 도착했습니다.")
        val nm = ApplicationProvider.getApplicationContext<Application>().getSystemService(NotificationManager::class.java)
        // single() fails on zero notifications or on more than one, so exactly one must have been
        // posted, and on the "weighing" channel.
        assertEquals("weighing", shadowOf(nm).allNotifications.single().channelId)
    }

    @Test
    fun pullToRefreshReloadsProofs() {
        home()
        weigh("88마8888")
        // The first scrollable node is swiped down to start a refresh; the count goes from 12 to
        // 13 only because of the weighing just above.
        compose.onAllNodes(hasScrollAction())[0].performTouchInput { swipeDown() }
        waitFor("완료된 계량 증명 (13)")
    }

    @Test
    fun theHouseFilterKeepsThatHousesProofs() {
        home()
        tap("전체 계근대")
        tap("제2공장 계근대")
        waitFor("완료된 계량 증명 (4)")
        // The plate 56다1234 must be gone once the list is narrowed to 4 proofs.
        assertFalse(shows("56다1234"))
    }

    @Test
    fun aProofOpensItsSummary() {
        home()
        tap("56다1234")
        waitFor("계 량 요 약")
        waitFor("차량번호")
        tap("닫기")
        // Waits up to 5 seconds for the summary heading to disappear after the close tap.
        compose.waitUntil(5_000) { !shows("계 량 요 약") }
    }

    @Test
    fun statsFollowThePickedPeriod() {
        home()
        tap("통계")
        waitFor("주간 실중량")
        tap("월간")
        waitFor("월간 실중량")
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun aTappedBarIsPickedAndATapAgainClearsIt() {
        home()
        tap("통계")
        val hint = "막대를 누르면 그 날의 실중량을 볼 수 있습니다."
        waitFor(hint)
        // The chart stands just above the hint line, as wide as it: aim at the last day's bar.
        val line = compose.onNode(hasText(hint)).performScrollTo().fetchSemanticsNode().boundsInRoot
        // Aims 4 px inside the hint's right edge and 40 px above its top, which lands on the last
        // day's bar.
        val bar = Offset(line.right - 4f, line.top - 40f)
        // Drawing a frame lays out the bars' tap areas.
        compose.runOnUiThread { drawn(compose.activity.window.decorView) }
        compose.onRoot().performTouchInput { click(bar) }
        // The hint hides while a bar is picked; the second tap on the same point must bring it
        // back.
        compose.waitUntil(5_000) { !shows(hint) }
        compose.onRoot().performTouchInput { click(bar) }
        waitFor(hint)
    }

    @Test
    fun analyticsOpensASeriesAndCloses() {
        home()
        tap("분석")
        waitFor("확인이 필요한 계량 1건")
        tap("12가3456")
        waitFor("표준편차")
        // The label is matched exactly, including the arrow and the two spaces.
        tap("‹  닫기")
        waitFor("확인이 필요한 계량 1건")
    }

    @Test
    fun theLinkBannerShowsALostServerAndRetryRecovers() {
        home()
        // The server is stopped, and the clock is advanced as in the polling test, so the link
        // check can see it is gone.
        server.stop()
        compose.mainClock.advanceTimeBy(16_000)
        waitFor("서버 끊김")
        // The server is restarted on the same port, so the retry reaches the same address it lost.
        server.start(port)
        tap("다시 시도")
        // The banner gets up to 10 seconds to clear after the retry.
        compose.waitUntil(10_000) { !shows("서버 끊김") }
    }
}
