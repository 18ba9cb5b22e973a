package co.selmevia.owner

import co.selmevia.owner.update.appUpdateManager
import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class UpdateTest : OwnerAppTest() {
    private var offer: (FakeAppUpdateManager) -> Unit = {}

    override fun beforeStart() {
        appUpdateManager = { FakeAppUpdateManager(it).apply(offer) }
    }

    @Test
    fun anOptionalUpdateCanBePutOff() {
        offer = { it.setUpdateAvailable(99) }
        compose.activityRule.scenario.recreate()
        waitFor("새 버전이 있습니다")
        tap("나중에")
        compose.waitUntil(5_000) { !shows("새 버전이 있습니다") }
    }

    @Test
    fun aRequiredUpdateHasNoWayOut() {
        offer = { it.setUpdateAvailable(99); it.setUpdatePriority(5) }
        compose.activityRule.scenario.recreate()
        waitFor("업데이트가 필요합니다")
        assertFalse(shows("나중에"))
    }

    @Test
    fun noUpdateNoPrompt() {
        waitFor("비밀번호 찾기")
        compose.mainClock.advanceTimeBy(1_000)
        assertFalse(shows("업데이트하기"))
    }
}
