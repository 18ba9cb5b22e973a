/*
 * Turns a scanned QR string into an activation fingerprint and an optional store name. It first
 * tries the whole text as a bare fingerprint, then as a URL whose fp and hn query parameters carry
 * the values. Anything that fails the pattern yields null, not an error.
 */
package co.selmevia.owner.scan

import android.net.Uri

/**
 * 활성화 QR을 판독한다.
 *
 * 두 가지를 받아들인다:
 * - URL: `...app.json?fp=T1AB-C2VL-7C1I-MTKQ&hn=매장명`
 * - 본문만: `T1AB-C2VL-7C1I-MTKQ`
 *
 * 매장명(hn)은 없을 수 있다. 검증만 통과하면 인식 자체는 막지 않는다.
 */
object ActivationQr {

    /** `T1AB-C2VL-7C1I-MTKQ` — 대문자·숫자 4자씩 네 묶음. */
    private val FINGERPRINT = Regex(
        "^[A-Z0-9]{4}(-[A-Z0-9]{4}){3}$",
    )

    /** 인식한 활성화 값. */
    data class Scanned(val fingerprint: String, val scaleHouseName: String)

    /** 앞뒤 공백을 자르고 대문자로 맞춘 뒤 남은 공백을 뺀다. */
    fun normalize(value: String): String = value.trim().uppercase().replace(" ", "")

    /**
     * [raw]에서 활성화 값을 뽑아낸다.
     *
     * @return 안 나오면 null. null은 "지금 비춘 게 활성화 QR이 아니다"라는 뜻이지
     *         오류가 아니다.
     */
    fun parse(raw: String): Scanned? {
        val text = raw.trim()
        if (text.isEmpty()) return null

        // 본문만 온 경우
        if (FINGERPRINT.matches(normalize(text))) return Scanned(normalize(text), "")

        // URL로 온 경우
        val parsed = runCatching {
            val uri = Uri.parse(text)
            // Opaque URIs such as mailto:x have no query to read, so they count as not an
            // activation QR.
            if (!uri.isHierarchical) return@runCatching null
            Pair(uri.getQueryParameter("fp").orEmpty(), uri.getQueryParameter("hn").orEmpty())
        }.getOrNull() ?: return null

        // fp is normalized the same way as bare input, so fp=t1ab-c2vl-7c1i-mtkq still matches.
        val fingerprint = normalize(parsed.first)
        if (!FINGERPRINT.matches(fingerprint)) return null

        return Scanned(fingerprint, parsed.second)
    }
}
