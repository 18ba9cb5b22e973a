/*
 * Derives the login form's tenant field state from a bootstrap config and the last saved choice;
 * these functions keep no state of their own.
 */
package co.selmevia.owner.auth

import co.selmevia.owner.api.MobileAppConfig

/** 로그인 폼 진입 시 테넌트 코드 사전 선택값 — 마지막 선택 우선, 없으면 서버 기본값. */
fun preselectedTenant(saved: String, config: MobileAppConfig): String {
    val trimmed = saved.trim()
    // The trimmed saved code is kept unless it is blank or a received config does not list it. For
    // example, " demo " with received codes [prod] yields the default.
    return if (trimmed.isBlank() || (config.received && trimmed !in config.tenantCodes)) {
        config.defaultTenantCode
    } else {
        trimmed
    }
}

/** 테넌트 코드 입력 필드 노출 여부 — 서버가 선택을 허용하거나 입력값이 비어 있을 때. */
fun tenantFieldVisible(config: MobileAppConfig, tenant: String): Boolean =
    config.choosable || tenant.isBlank()

/** 부트스트랩 미수신 시 안내문; 수신했으면 빈 문자열. */
fun tenantNoticeKo(config: MobileAppConfig): String =
    if (config.received) {
        ""
    } else {
        "서버에서 접속 환경을 아직 받지 못했습니다. 테넌트 코드를 직접 입력해 주세요."
    }

/** 수신 갱신본을 채택할지 — 수신에 성공했고 캐시와 다를 때만. */
fun shouldAdopt(loaded: MobileAppConfig, cached: MobileAppConfig): Boolean =
    loaded.received && loaded != cached

/** 테넌트 코드의 한국어 라벨 — 알 수 없는 코드는 그대로 돌려준다. */
fun tenantLabelKo(code: String): String =
    when (code) {
        "prod" -> "운영"
        "demo" -> "시험"
        else -> code
    }
