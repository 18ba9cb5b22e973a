/*
 * Models a serializable scale house record, mapping snake_case JSON keys onto fields and deriving
 * a display name.
 */
package co.selmevia.owner.houses

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Absent JSON keys take these defaults, so a record without "registered" decodes as registered.
 */
@Serializable
data class ScaleHouse(
    val id: String = "",
    val code: String = "",
    val name: String = "",
    @SerialName("site_id") val siteId: String = "",
    val fingerprint: String = "",
    @SerialName("short_code") val shortCode: String = "",
    @SerialName("license_key") val licenseKey: String = "",
    @SerialName("expires_on") val expiresOn: String? = null,
    val registered: Boolean = true,
) {
    /**
     * Whitespace-only names count as blank and also get the placeholder.
     */
    val displayName: String get() = name.ifBlank { "(이름 없음)" }
}
