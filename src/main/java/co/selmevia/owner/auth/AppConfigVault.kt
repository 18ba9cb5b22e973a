/*
 * Port for loading and saving the cached bootstrap config; AppConfigStore implements it.
 */
package co.selmevia.owner.auth

import co.selmevia.owner.api.MobileAppConfig

/** 부트스트랩 응답 캐시 저장소 포트. */
interface AppConfigVault {
    fun load(): MobileAppConfig
    fun save(config: MobileAppConfig)
}
