/*
 * Serializable reply whose accepted flag is true unless the decoded payload says otherwise.
 */
package co.selmevia.owner.reset

import kotlinx.serialization.Serializable

@Serializable
data class EmailResetReply(
    val accepted: Boolean = true,
)
