package co.selmevia.owner

import co.selmevia.owner.api.AccountDeleteResponse
import co.selmevia.owner.api.OwnerApi

/** 회원 탈퇴 요청 — 비밀번호와 함께 계정 삭제를 요청한다. */
internal suspend fun deleteAccountStep(api: OwnerApi, password: String): AccountDeleteResponse =
    api.deleteAccount(password)
