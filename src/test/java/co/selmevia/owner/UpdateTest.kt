/*
 * Tests the in-app update prompt. offerUpdate is called with optional or required, then the
 * activity is recreated so the prompt shows. An optional update can be put off, a required one has
 * no later button, and a fake manager with no update brings no prompt.
 */
package co.selmevia.owner

import co.selmevia.owner.update.appUpdateManager
import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager
import org.junit.Assert.assertFalse
import runner.offerUpdate
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class UpdateTest : OwnerAppTest() {
    @Test
    fun anOptionalUpdateCanBePutOff() {
        offerUpdate("optional")
        compose.activityRule.scenario.recreate()
        waitFor("새 버전이 있습니다")
        tap("나중에")
        compose.waitUntil(5_000) { !shows("새 버전이 있습니다") }
    }

    @Test
    fun aRequiredUpdateHasNoWayOut() {
        offerUpdate("required")
        compose.activityRule.scenario.recreate()
        waitFor("업데이트가 필요합니다")
        assertFalse(shows("나중에"))
    }

    @Test
    fun noUpdateNoPrompt() {
        appUpdateManager = { FakeAppUpdateManager(it) }
        compose.activityRule.scenario.recreate()
        waitFor("비밀번호 찾기")
        compose.mainClock.advanceTimeBy(1_000)
        assertFalse(shows("업데이트하기"))
    }
}
