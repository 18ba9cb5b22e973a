/*
 * Wraps the owner-facing HTTP endpoints around one shared OwnerHttp. Each method joins a path to
 * http.root, sends a JSON body or query parameters through http.client, and decodes the response
 * body into its return type. Session state lives in OwnerHttp: login hands the returned tokens to
 * http.adopt, signedIn reads that state, signOut drops it, and passwordReset builds its API on the
 * same instance. Login, appConfig, register, deleteAccount and withdrawSignup throw the
 * ownerFailure result for any status outside 200..299 before decoding.
 */
package co.selmevia.owner.api

import co.selmevia.owner.reset.PasswordResetApi
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.parameter
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.contentType

/**
 * Console-backend surface for the tenant owner: login + registration + the owner's roll-up.
 */
class OwnerApi(private val http: OwnerHttp) {

    /** Whether [http] currently holds a session. */
    val signedIn: Boolean get() = http.signedIn

    /** Sign in; on success the returned tokens are adopted by [http]. */
    @Throws(OwnerFailure::class)
    suspend fun login(tenant: String, id: String, password: String): AuthResponse {
        val response = http.client.post(http.root + "/console/auth/login") {
            contentType(ContentType.Application.Json)
            setBody(LoginRequest(tenant = tenant, id = id, password = password))
        }
        // Non-2xx answers become an OwnerFailure carrying the status and raw body.
        if (response.status.value !in 200..299) {
            // The body is read as text because a failed answer need not match AuthResponse, and
            // the throw means adopt below is never reached, so a rejected login leaves any
            // existing session in http untouched.
            throw ownerFailure(response.status.value, response.bodyAsText())
        }
        val auth: AuthResponse = response.body()
        // Tokens are adopted only after the body has decoded, so the session changes only on a 2xx
        // that parsed.
        http.adopt(auth.tokens)
        return auth
    }

    /** The mobile app config: `GET /mobile/app-config`. */
    suspend fun appConfig(): MobileAppConfig {
        val response = http.client.get(http.root + "/mobile/app-config")
        if (response.status.value !in 200..299) {
            throw ownerFailure(response.status.value, response.bodyAsText())
        }
        return response.body()
    }

    /**
     * Owner self-signup: `POST /console/auth/owner-register`. The body is the
     * [OwnerSignupRequest]; success carries a small string-map acknowledgement, no tokens.
     */
    @Throws(OwnerFailure::class)
    suspend fun register(body: OwnerSignupRequest?): Map<String, String> {
        val response = http.client.post(http.root + "/console/auth/owner-register") {
            contentType(ContentType.Application.Json)
            setBody(body)
        }
        if (response.status.value !in 200..299) {
            throw ownerFailure(response.status.value, response.bodyAsText())
        }
        // Success yields only a string map, and nothing is adopted, so signedIn is unchanged after
        // registering.
        return response.body()
    }

    /**
     * Dispatch weighings (proofs), optionally scoped to one scale house.
     * `GET /owner/weighings?scale_house_id=…`.
     */
    suspend fun proofs(scaleHouseId: String? = null): List<Proof> {
        val response = http.client.get(http.root + "/owner/weighings") {
            // Null, empty and whitespace-only ids all omit the parameter, so proofs("  ") requests
            // the same unscoped list as proofs().
            if (!scaleHouseId.isNullOrBlank()) {
                parameter("scale_house_id", scaleHouseId)
            }
        }
        return response.body()
    }

    /**
     * The server-computed KPI board for a period.
     * `GET /owner/statistics?period=`.
     */
    suspend fun stats(period: StatsPeriod): Stats {
        val response = http.client.get(http.root + "/owner/statistics") {
            // The enum's wire value, not its name, is sent as the period query value.
            parameter("period", period.wire)
        }
        return response.body()
    }

    /**
     * Delete the signed-in owner's account, re-authenticated by password:
     * `POST /console/auth/me/delete`.
     */
    suspend fun deleteAccount(password: String): AccountDeleteResponse {
        val response = http.client.post(http.root + "/console/auth/me/delete") {
            contentType(ContentType.Application.Json)
            // Only the password goes in the body, and the request itself does not name the
            // account.
            setBody(AccountDeleteRequest(password))
        }
        if (response.status.value !in 200..299) {
            throw ownerFailure(response.status.value, response.bodyAsText())
        }
        return response.body()
    }

    /**
     * Withdraw a pending-owner signup: `POST /console/auth/signup/withdraw`, same success
     * shape as [deleteAccount], but authenticated by the submitted credentials rather than
     * a session. No tokens are adopted.
     */
    suspend fun withdrawSignup(tenant: String, id: String, password: String): AccountDeleteResponse {
        val response = http.client.post(http.root + "/console/auth/signup/withdraw") {
            contentType(ContentType.Application.Json)
            // Credentials travel in the body as they do for login, but the response is returned
            // without calling adopt, so the session stays as it was.
            setBody(SignupWithdrawRequest(tenant = tenant, id = id, password = password))
        }
        if (response.status.value !in 200..299) {
            throw ownerFailure(response.status.value, response.bodyAsText())
        }
        return response.body()
    }

    /** Password-reset flow bound to this session + client. */
    fun passwordReset(): PasswordResetApi = PasswordResetApi(http)

    /** Drops the session held by [http]. */
    fun signOut() {
        // This class keeps no state of its own, so signing out is left entirely to http.
        http.signOut()
    }
}
