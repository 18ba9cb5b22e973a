/*
 * Opens the privacy-policy page in a viewer activity and holds the signup consent notice.
 */
package co.selmevia.owner.account

import android.content.Context
import android.content.Intent
import android.net.Uri

const val PRIVACY_POLICY_URL = "https://owner-app.example/privacy"

/** 가입 화면에 두는 개인정보처리방침 동의 고지. */
const val SIGNUP_PRIVACY_NOTICE_KO = "가입하면 개인정보처리방침에 동의하게 됩니다"

/** 처리방침 페이지를 연다. 성공 시 true. */
fun openPrivacyPolicy(context: Context): Boolean =
    try {
        context.startActivity(
            Intent(Intent.ACTION_VIEW, Uri.parse(PRIVACY_POLICY_URL)),
        )
        true
    } catch (e: Exception) {
        // Any exception from startActivity, such as no app handling the link, returns false
        // instead of crashing.
        false
    }
