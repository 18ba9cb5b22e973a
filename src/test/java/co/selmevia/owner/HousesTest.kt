/*
 * Drives the scale-house list of the signed-in app against the in-memory owner API and checks both
 * the screen and the server state. Each test reaches the list through houses(), which expects two
 * houses. It then claims a house by typed fingerprint or by QR scan, or renames one.
 */
package co.selmevia.owner

import android.app.Activity
import android.content.Intent
import co.selmevia.owner.scan.SCAN_ACTION
import co.selmevia.owner.scan.SCAN_RESULT
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HousesTest : OwnerAppTest() {
    private fun houses() {
        signIn()
        waitFor("완료된 계량 증명 (12)")
        tapIcon("계근대")
        waitFor("계근대 2대")
    }

    @Test
    fun aTypedFingerprintClaimsAnUnclaimedHouse() {
        houses()
        tap("지문 직접 입력")
        type("지문", "n3wh-0use-5eed-a1b2")
        tap("추가")
        waitFor("계근대 3대")
        // The server records a claim's owner as tenant and login id joined by a slash.
        assertEquals("prod/owner1", server.houses.single { it.id == "h3" }.owner)
    }

    @Test
    fun unknownTakenAndMalformedFingerprintsAreRefused() {
        houses()
        tap("지문 직접 입력")
        type("지문", "AAAA-BBBB-CCCC-DDDD")
        tap("추가")
        waitFor("등록되지 않은 계근대 식별값입니다.")
        tap("지문 직접 입력")
        type("지문", "OTHR-0WNR-9X9X-Z7Z7")
        tap("추가")
        waitFor("이미 다른 계정에 등록된 계근대입니다.")
        tap("지문 직접 입력")
        type("지문", "not a code")
        tap("추가")
        waitFor("지문 형식이 아닙니다.")
        // None of the three refusals adds a house, so the count is still two.
        waitFor("계근대 2대")
    }

    @Test
    fun aScannedQrReachesTheClaim() {
        houses()
        tap("QR 로 등록")
        compose.waitForIdle()
        val activity = shadowOf(compose.activity)
        val scan = activity.nextStartedActivityForResult
        assertEquals(SCAN_ACTION, scan.intent.action)
        // The scan result is a link whose fp parameter carries the fingerprint, and it claims the
        // same house as the typed code in the first test.
        activity.receiveResult(scan.intent, Activity.RESULT_OK, Intent().putExtra(SCAN_RESULT, "https://owner.example/activate?fp=N3WH-0USE-5EED-A1B2&hn=3"))
        waitFor("계근대 3대")
        assertEquals("prod/owner1", server.houses.single { it.id == "h3" }.owner)
    }

    @Test
    fun aCancelledScanOpensTheTypedDialog() {
        houses()
        tap("QR 로 등록")
        compose.waitForIdle()
        val activity = shadowOf(compose.activity)
        activity.receiveResult(activity.nextStartedActivityForResult.intent, Activity.RESULT_CANCELED, null)
        waitFor("지문으로 현장 추가")
    }

    @Test
    fun aRenameStaysOnThisPhone() {
        houses()
        tap("제2공장 계근대")
        type("이 휴대폰의 별칭", "철근 야드")
        tap("저장")
        waitFor("철근 야드")
        // The alias shows on screen while the server's name for h2 is unchanged.
        assertEquals("제2공장 계근대", server.houses.single { it.id == "h2" }.name)
    }
}
