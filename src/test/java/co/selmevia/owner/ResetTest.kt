/*
 * Tests the forgotten-password flows from the sign-in screen. In the phone reset, the app hands a
 * code to the messaging app and the server is told it was sent. An unknown number is refused, and
 * an e-mail reset shows up in the server's list of sent reset mails.
 */
package co.selmevia.owner

import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ResetTest : OwnerAppTest() {
    @Test
    fun aPhoneResetSetsANewPassword() {
        type("아이디", "owner1")
        tap("비밀번호 찾기")
        type("휴대폰 번호", "010-1234-5678")
        tap("인증 문자 보내기")
        tap("문자 앱 열기")
        // The phone's part: its messaging app sends the code that the app handed it.
        val sms = shadowOf(ApplicationProvider.getApplicationContext<android.app.Application>()).nextStartedActivity
        // The sms_body extra of the started messaging intent holds the code, and phoneSent accepts
        // either a verification id or the code itself.
        server.phoneSent(sms.getStringExtra("sms_body")!!)
        waitFor("휴대폰 확인 완료")
        type("새 비밀번호", "fresh1234")
        type("새 비밀번호 확인", "fresh1234")
        tap("비밀번호 바꾸기")
        waitFor("비밀번호를 바꿨습니다.")
        assertEquals("fresh1234", server.accounts.single { it.tenant == "prod" && it.loginId == "owner1" }.password)
    }

    @Test
    fun anUnknownPhoneIsRefused() {
        type("아이디", "owner1")
        tap("비밀번호 찾기")
        type("휴대폰 번호", "010-9999-0000")
        tap("인증 문자 보내기")
        waitFor("이 번호로 등록된 계정이 없습니다.")
    }

    @Test
    fun anEmailResetGoesToTheAccountsAddress() {
        type("아이디", "owner1")
        tap("비밀번호 찾기")
        tap("이메일")
        tap("재설정 메일 받기")
        waitFor("재설정 링크를 보냈습니다.")
        assertEquals(listOf(server.accounts.single { it.tenant == "prod" && it.loginId == "owner1" }.email), server.resetMails)
    }
}
