/*
 * Checks the app's pure rules without the UI, each fed literal inputs. They cover QR and
 * fingerprint parsing, reset input checks and polling decisions, the seen-proof memory, house and
 * proof labels, and small enum and format helpers. One test instead starts the owner API server on
 * a free port and drives OwnerApi over real HTTP to check token refresh and the end of a session.
 * The proof helper builds Proofs that differ only by id and house.
 */
package co.selmevia.owner

import co.selmevia.owner.analytics.AnomalyGrade
import co.selmevia.owner.api.OwnerApi
import co.selmevia.owner.api.OwnerFailure
import co.selmevia.owner.api.OwnerHttp
import co.selmevia.owner.api.Proof
import co.selmevia.owner.auth.InMemoryTokenStore
import co.selmevia.owner.houses.HouseLabels
import co.selmevia.owner.houses.ScaleHouse
import co.selmevia.owner.notices.NoticeFormat
import co.selmevia.owner.notify.NotificationAccess
import co.selmevia.owner.proofs.NewProofs
import co.selmevia.owner.proofs.ProofLabels
import co.selmevia.owner.reset.PhonePolling
import co.selmevia.owner.reset.PhoneVerifyCheck
import co.selmevia.owner.reset.PollDecision
import co.selmevia.owner.reset.ResetRules
import co.selmevia.owner.scan.ActivationQr
import co.selmevia.owner.settings.OwnerThemeMode
import kotlinx.coroutines.runBlocking
import ownerapi.OwnerApiServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.IOException

@RunWith(RobolectricTestRunner::class)
class RulesTest {
    private fun proof(id: String, house: String = "본사") =
        Proof(id, 1, "12가3456", "21,000", "9,000", "12,000", "0", "입고", "", "", scaleHouse = house)

    @Test
    fun activationQrReadsFingerprintsAndLinks() {
        // Surrounding spaces are dropped and letters upper-cased, so a pasted lower-case code
        // still parses.
        assertEquals("T1AB-C2VL-7C1I-MTKQ", ActivationQr.parse(" t1ab-c2vl-7c1i-mtkq ")?.fingerprint)
        val link = ActivationQr.parse("https://x.example/a?fp=k9zx-44qp-0m2d-rt8a&hn=2공장")
        assertEquals("K9ZX-44QP-0M2D-RT8A", link?.fingerprint)
        assertEquals("2공장", link?.scaleHouseName)
        // Empty text, three groups only, a too-short fp value and a link of another scheme all
        // give null.
        assertNull(ActivationQr.parse(""))
        assertNull(ActivationQr.parse("T1AB-C2VL-7C1I"))
        assertNull(ActivationQr.parse("https://x.example/a?fp=short"))
        assertNull(ActivationQr.parse("mailto:someone@example.com"))
    }

    @Test
    fun resetRulesCheckPhonesAndPasswords() {
        // A +82 prefix becomes a leading 0, and 010 and 011 numbers pass, while a number starting
        // 02 is refused with or without hyphens.
        assertEquals("01012345678", ResetRules.normalizePhone("+82 10-1234-5678"))
        assertEquals("0111234567", ResetRules.normalizePhone("011-123-4567"))
        assertNull(ResetRules.normalizePhone("0212345678"))
        assertNull(ResetRules.normalizePhone("02-1234-5678"))
        // Eleven digits display as 3-4-4 and ten as 3-3-4.
        assertEquals("010-1234-5678", ResetRules.displayPhone("01012345678"))
        assertEquals("011-123-4567", ResetRules.displayPhone("0111234567"))
        // Each form check names the one field that is empty or malformed.
        assertEquals(ResetRules.NEED_TENANT_KO, ResetRules.phoneFormIssue("", "owner1", "01012345678"))
        assertEquals(ResetRules.NEED_LOGIN_ID_KO, ResetRules.phoneFormIssue("prod", "", "01012345678"))
        assertEquals(ResetRules.BAD_PHONE_KO, ResetRules.phoneFormIssue("prod", "owner1", "123"))
        // The short pair matches yet is still refused as short, and a one-letter case difference
        // counts as a mismatch.
        assertEquals(ResetRules.SHORT_PASSWORD_KO, ResetRules.passwordIssue("short", "short"))
        assertEquals(ResetRules.MISMATCH_KO, ResetRules.passwordIssue("longenough", "longenougH"))
        assertNull(ResetRules.passwordIssue("longenough", "longenough"))
        assertNull(ResetRules.passwordHint("", ""))
        assertNull(ResetRules.phoneFormHint("prod", ""))
        // Polling stops on a 410 but carries on after a 429 or a network IOException.
        assertFalse(ResetRules.keepsPollingAfter(OwnerFailure("gone", "x", 410)))
        assertTrue(ResetRules.keepsPollingAfter(OwnerFailure("slow", "x", 429)))
        assertTrue(ResetRules.keepsPollingAfter(IOException()))
        // A 404 maps to the old-server message, while other statuses show their code in the
        // generic text, as 500 here.
        assertEquals(ResetRules.OLD_SERVER_KO, ResetRules.failureKo(OwnerFailure("", "없음", 404)))
        assertEquals("요청을 처리하지 못했습니다. (500)", ResetRules.failureKo(OwnerFailure("", "boom", 500)))
        assertEquals(ResetRules.NETWORK_KO, ResetRules.failureKo(IOException()))
    }

    @Test
    fun phonePollingWaitsStopsAndFinishes() {
        // A verified reply needs a non-blank token; with a blank one the decision is still to
        // wait.
        assertEquals(PollDecision.Verified("t"), PhonePolling.decide(PhoneVerifyCheck("verified", verificationToken = "t"), 3))
        assertTrue(PhonePolling.decide(PhoneVerifyCheck("verified", verificationToken = " "), 3) is PollDecision.Wait)
        assertTrue(PhonePolling.decide(PhoneVerifyCheck("waiting", checksLeft = 0), 3) is PollDecision.Stop)
        // The reply's retryAfterS, 5 here, becomes the wait even though the last argument is 0.
        assertEquals(5, (PhonePolling.decide(PhoneVerifyCheck("waiting", retryAfterS = 5, checksLeft = 2), 0) as PollDecision.Wait).afterS)
        assertEquals(PollDecision.Stop("만료"), PhonePolling.decide(PhoneVerifyCheck("expired", "만료"), 3))
    }

    @Test
    fun ownerHttpRefreshesAndReplaysOn401AndEndsTheSessionWhenRefreshFails() = runBlocking {
        val server = OwnerApiServer.load().start()
        try {
            val store = InMemoryTokenStore()
            val api = OwnerApi(OwnerHttp("http://127.0.0.1:${server.port}/", store))
            api.login("prod", "owner1", "pass1234")
            val first = store.load()!!.access
            // expireAccess zeroes every access token's expiry, so the next call gets a 401 and the
            // client has to refresh.
            server.expireAccess()
            assertEquals(12, api.proofs().size)
            assertNotEquals(first, store.load()!!.access)
            server.expireAccess()
            // The refresh token is swapped for one the server never issued, so the refresh after
            // the next 401 is refused.
            store.save(store.load()!!.copy(refresh = "unknown"))
            runCatching { api.proofs() }
            assertFalse(api.signedIn)
        } finally {
            server.stop()
        }
    }

    @Test
    fun newProofsAnnounceOnlyUnseenAndStayBounded() {
        val seen = NewProofs.remember(emptySet(), listOf(proof("a"), proof("b")))
        assertEquals(listOf("c"), NewProofs.unseen(seen, listOf(proof("c"), proof("a"))).map { it.id })
        // This is five more proofs than the memory holds. The kept set is cut to MEMORY_LIMIT: it
        // keeps p1 from the new list and drops the older a.
        val many = (1..NewProofs.MEMORY_LIMIT + 5).map { proof("p$it") }
        val kept = NewProofs.remember(seen, many)
        assertEquals(NewProofs.MEMORY_LIMIT, kept.size)
        assertTrue("p1" in kept)
        assertFalse("a" in kept)
    }

    @Test
    fun houseLabelsPreferAliasesAndMarkDuplicates() {
        val one = ScaleHouse(id = "1", name = "현장", fingerprint = "F1", shortCode = "AAAA")
        val two = ScaleHouse(id = "2", name = "현장", fingerprint = "F2", shortCode = "BBBB", registered = false)
        // Two houses sharing a name both count as duplicated until an alias for one of them sets
        // their titles apart.
        assertEquals(setOf("F1", "F2"), HouseLabels.duplicatedFingerprints(listOf(one, two), emptyMap()))
        assertEquals(emptySet<String>(), HouseLabels.duplicatedFingerprints(listOf(one, two), mapOf("F2" to "야드")))
        // A blank alias falls back to the name, with the short code added because the name is
        // duplicated. A padded alias is trimmed and used alone.
        assertEquals("현장 · AAAA", HouseLabels.titleOf(one, " ", duplicated = true))
        assertEquals("야드", HouseLabels.titleOf(two, " 야드 ", duplicated = false))
        assertEquals("현장 이름 현장 · 지문 BBBB · 자료 준비 중", HouseLabels.subtitleOf(two, "야드"))
    }

    @Test
    fun aProofWithoutAHouseShowsTheNoHouseLabel() {
        // A Proof built without a house gets a scaleHouse that maps to the no-house label; other
        // names are trimmed.
        assertEquals(ProofLabels.NO_HOUSE_KO, ProofLabels.houseKo(Proof("x", 1, "", "", "", "", "", "", "", "").scaleHouse))
        assertEquals("본사", ProofLabels.houseKo(" 본사 "))
    }

    @Test
    fun smallRulesOfThemeGradeNoticeAndNotificationAccess() {
        assertEquals(OwnerThemeMode.DARK, OwnerThemeMode.of("dark"))
        assertEquals(OwnerThemeMode.SYSTEM, OwnerThemeMode.of(null))
        assertTrue(OwnerThemeMode.SYSTEM.isDark(systemDark = true))
        assertFalse(OwnerThemeMode.LIGHT.isDark(systemDark = true))
        assertEquals(AnomalyGrade.UNKNOWN, AnomalyGrade.of("odd"))
        assertTrue(AnomalyGrade.of("watch").notable)
        assertFalse(AnomalyGrade.NORMAL.notable)
        // The shown time is nine hours after the UTC instant, and text that is not an instant
        // passes through unchanged.
        assertEquals("2026-01-01 09:00", NoticeFormat.dateKo("2026-01-01T00:00:00Z"))
        assertEquals("어제", NoticeFormat.dateKo("어제"))
        // Below SDK 33 notifying needs no grant; from 33 it needs one.
        assertTrue(NotificationAccess.canNotify(granted = false, sdkInt = 32))
        assertFalse(NotificationAccess.canNotify(granted = false, sdkInt = 33))
        assertTrue(NotificationAccess.canNotify(granted = true, sdkInt = 33))
    }
}
