package co.selmevia.owner.api

import kotlinx.serialization.Serializable

/** Problem-details error body; every field is optional. */
@Serializable
data class ProblemBody(
    val detail: String? = null,
    val code: String? = null,
    val title: String? = null,
)
