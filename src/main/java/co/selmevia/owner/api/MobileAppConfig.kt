/*
 * Decodes tenant codes and a default code from JSON, with empty values when keys are absent; both
 * flags below are derived from the code list.
 */
package co.selmevia.owner.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Lietotnes konfigurācija: pieejamie nomnieku kodi un noklusējuma nomnieka kods.
 */
@Serializable
data class MobileAppConfig(
    @SerialName("tenant_codes")        val tenantCodes: List<String> = emptyList(),
    @SerialName("default_tenant_code") val defaultTenantCode: String = "",
) {
    /**
     * A single code gives false and two or more give true.
     */
    val choosable: Boolean get() = tenantCodes.size > 1
    /**
     * False when the key is absent, because the list then defaults to empty.
     */
    val received: Boolean get() = tenantCodes.isNotEmpty()
}
