/*
 * Validates password-reset screen input and turns failures into one-line Korean messages. The
 * issue functions gate submission and return the first problem found, or null. The hint functions
 * give softer inline guidance while typing and stay quiet about fields that are still empty. Every
 * phone check goes through normalizePhone, and failureKo passes the server's message through
 * unless it is unusable.
 */
package co.selmevia.owner.reset

import co.selmevia.owner.api.OwnerFailure
import java.io.IOException

/**
 * 비밀번호 재설정 화면의 입력 판정과 한국어 문구.
 *
 * 앱이 따로 판정하는 것은 길이·숫자 형식·일치 여부뿐이고, 나머지는 서버 메시지를 그대로 보여 준다.
 */
object ResetRules {

    /** 새 비밀번호 길이 한도. */
    const val PASSWORD_MIN = 8
    /**
     * Both bounds are inclusive: lengths 8 and 128 pass passwordIssue, and 7 or 129 fail.
     */
    const val PASSWORD_MAX = 128

    /**
     * Ten-digit numbers are accepted only with one of these three-digit starts; eleven-digit
     * numbers must start with 010.
     */
    private val OLD_PREFIXES = setOf("011", "016", "017", "018", "019")

    /**
     * 휴대전화 번호를 숫자만 남긴 형식으로 다듬는다.
     *
     * - 숫자 외 문자(하이픈·공백·괄호·`+`)는 모두 걷어낸다.
     * - `0082`·`82`로 시작하면 `0`으로 바꾼다.
     * - `0`으로 시작하는 11자리는 `010`일 때만, 10자리는 구형 국번일 때만 받는다. 그 밖은 null.
     */
    fun normalizePhone(raw: String): String? {
        // Keeps only ASCII digits, so "+82 10-1234-5678" becomes "821012345678".
        var n = raw.filter { it in '0'..'9' }
        if (n.startsWith("0082")) {
            n = "0" + n.drop(4)
        } else if (n.startsWith("82")) {
            // Replaces the country code with a leading zero, so "821012345678" becomes
            // "01012345678".
            n = "0" + n.drop(2)
        }
        if (n.length !in 10..11 || !n.startsWith("0")) return null
        return if (n.length == 11) {
            if (n.startsWith("010")) n else null
        } else if (n.take(3) in OLD_PREFIXES) {
            n
        } else {
            null
        }
    }

    /** 표시 — 하이픈을 붙인다. 10·11자리가 아니면 그대로 둔다. */
    fun displayPhone(digits: String): String = when (digits.length) {
        // For example, "01012345678" becomes "010-1234-5678", and the ten-digit "0111234567"
        // becomes "011-123-4567".
        11 -> "${digits.take(3)}-${digits.substring(3, 7)}-${digits.takeLast(4)}"
        10 -> "${digits.take(3)}-${digits.substring(3, 6)}-${digits.takeLast(4)}"
        else -> digits
    }

    /** 휴대폰 길 입력의 문제를 돌려준다. 문제가 없으면 null. */
    fun phoneFormIssue(tenant: String, loginId: String, phone: String): String? {
        // The checks run in order, so only the first missing item is reported.
        if (tenant.isBlank()) return NEED_TENANT_KO
        if (loginId.isBlank()) return NEED_LOGIN_ID_KO
        if (normalizePhone(phone) == null) return BAD_PHONE_KO
        return null
    }

    /** 메일 길은 아이디와 테넌트만 갖춰지면 된다. */
    fun emailFormIssue(tenant: String, loginId: String): String? {
        if (tenant.isBlank()) return NEED_TENANT_KO
        if (loginId.isBlank()) return NEED_LOGIN_ID_KO
        return null
    }

    /** 보낼 수 있는가 — 새 비밀번호와 확인이 같고 길이가 한도 안일 것. */
    fun passwordIssue(pw: String, confirm: String): String? {
        if (pw.length < PASSWORD_MIN) return SHORT_PASSWORD_KO
        if (pw.length > PASSWORD_MAX) return LONG_PASSWORD_KO
        if (pw != confirm) return MISMATCH_KO
        return null
    }

    /**
     * 입력 중 곁에 보여 주는 안내. [passwordIssue]와 달리 둘 다 비어 있으면 안내하지 않고,
     * 확인이 비어 있으면 어긋남을 말하지 않는다.
     */
    fun passwordHint(pw: String, confirm: String): String? = when {
        // Unlike passwordIssue, an untouched pair gives no hint, so nothing shows before typing
        // starts.
        pw.isEmpty() && confirm.isEmpty() -> null
        pw.length < PASSWORD_MIN -> SHORT_PASSWORD_KO
        pw.length > PASSWORD_MAX -> LONG_PASSWORD_KO
        // A mismatch is reported only after confirmation typing begins and the length is already
        // in range.
        confirm.isNotEmpty() && pw != confirm -> MISMATCH_KO
        else -> null
    }

    /** 휴대폰 길 곁의 안내 — 번호가 비어 있으면 형식을 탓하지 않는다. */
    fun phoneFormHint(tenant: String, phone: String): String? = when {
        tenant.isBlank() -> NEED_TENANT_KO
        // A blank phone gets no hint here even though phoneFormIssue rejects it. This hint also
        // never checks loginId.
        phone.isNotBlank() && normalizePhone(phone) == null -> BAD_PHONE_KO
        else -> null
    }

    const val DONE_KO = "비밀번호를 바꿨습니다. 새 비밀번호로 로그인하세요."

    /**
     * These texts hard-code 8 and 128, so they must change together with PASSWORD_MIN and
     * PASSWORD_MAX.
     */
    const val SHORT_PASSWORD_KO = "새 비밀번호는 8자 이상이어야 합니다."
    const val LONG_PASSWORD_KO = "새 비밀번호는 128자 이하로 정해 주세요."
    const val MISMATCH_KO = "새 비밀번호와 확인이 서로 다릅니다."
    const val BAD_PHONE_KO = "휴대폰 번호를 올바르게 입력해 주세요."
    const val NEED_TENANT_KO = "접속 환경이 정해지지 않았습니다. 로그인 화면에서 먼저 정해 주세요."
    const val NEED_LOGIN_ID_KO = "아이디를 입력해 주세요."
    const val EXHAUSTED_KO = "확인 횟수를 모두 썼습니다. 처음부터 다시 인증 문자를 받아 주세요."

    const val SENT_GUIDE_KO = "문자를 보낸 뒤 이 화면으로 돌아와 주세요."

    const val EMAIL_SENT_KO =
        "등록된 이메일이 있으면 재설정 링크를 보냈습니다. 메일의 링크에서 새 비밀번호를 정한 뒤 앱으로 돌아와 로그인하세요. " +
            "메일이 오지 않으면 휴대폰 인증을 쓰거나 관리자에게 문의하세요."

    const val TITLE_KO = "비밀번호 찾기"

    const val UNAVAILABLE_KO =
        "지금은 문자 인증을 쓸 수 없습니다. 이메일로 찾거나 관리자에게 문의하세요."
    /**
     * failureKo returns this when a 404 arrives with a blank code.
     */
    const val OLD_SERVER_KO =
        "서버가 업데이트되면 비밀번호 찾기를 쓸 수 있습니다. 지금은 관리자에게 문의하세요."

    /** 한글 음절이 하나라도 있는가. */
    private fun hasHangul(text: String): Boolean = text.any { it.code in 0xAC00..0xD7A3 }

    /**
     * failureKo returns this for any IOException.
     */
    const val NETWORK_KO = "서버에 연결하지 못했습니다. 통신 상태를 확인하세요."
    /**
     * failureKo returns this for any error that is neither an OwnerFailure nor an IOException.
     */
    const val UNREADABLE_KO = "서버 응답을 읽지 못했습니다. 잠시 후 다시 시도하세요."

    /** 폴링을 계속할지 가른다. 429를 뺀 4xx면 멈추고, 5xx와 네트워크 오류는 계속한다. */
    fun keepsPollingAfter(error: Throwable): Boolean =
        !(error is OwnerFailure && error.status in 400..499 && error.status != 429)

    /** 실패를 사용자에게 보일 한국어 한 줄로 바꾼다. 서버가 준 메시지가 있으면 그대로 쓴다. */
    fun failureKo(error: Throwable): String = when (error) {
        is OwnerFailure -> when {
            // 404에 code가 없으면 재설정 기능이 아직 없는 서버로 본다.
            error.status == 404 && error.code.isBlank() -> OLD_SERVER_KO
            // code도 한국어 메시지도 없으면 HTTP 상태만 남긴다.
            error.code.isBlank() && !hasHangul(error.messageKo) -> "요청을 처리하지 못했습니다. (${error.status})"
            else -> error.messageKo
        }
        is IOException -> NETWORK_KO
        else -> UNREADABLE_KO
    }
}
