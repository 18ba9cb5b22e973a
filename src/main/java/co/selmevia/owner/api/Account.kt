package co.selmevia.owner.api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** The account part of an auth answer; the app reads none of its fields. */
@Serializable
class Account

/** Body of `POST /console/auth/me/delete`: the password that re-authenticates the owner. */
@Serializable
data class AccountDeleteRequest(val password: String)

/** Answer of account deletion and signup withdrawal. */
@Serializable
data class AccountDeleteResponse(
    val deleted: Boolean = false,
    @SerialName("message_ko") val messageKo: String = "",
)
