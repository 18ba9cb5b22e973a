/*
 * Decoded claim reply. The SerialName annotations map snake_case JSON keys, and absent fields
 * default to empty strings, or to null for the expiry.
 */
package co.selmevia.owner.houses

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ClaimResult(
    @SerialName("license_key") val licenseKey: String = "",
    @SerialName("scale_house_name") val scaleHouseName: String = "",
    @SerialName("short_code") val shortCode: String = "",
    @SerialName("expires_on") val expiresOn: String? = null,
)
