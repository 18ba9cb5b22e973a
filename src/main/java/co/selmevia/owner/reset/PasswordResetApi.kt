/*
 * Wraps four JSON POST calls for password recovery, all built on the client and root URL that
 * OwnerHttp supplies: start a phone verification, poll it once by its verification id, reset the
 * password with a phone verification token, or request an email reset. Each call treats any status
 * outside 200..299 as failure and throws what ownerFailure builds from the status code and the
 * response text. Only a successful response is decoded into the call's reply type.
 */
package co.selmevia.owner.reset

import co.selmevia.owner.api.OwnerFailure
import co.selmevia.owner.api.OwnerHttp
import co.selmevia.owner.api.ownerFailure
import io.ktor.client.call.body
import io.ktor.client.request.parameter
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.contentType
import kotlinx.serialization.json.JsonObject

/**
 * Holds no state of its own, so concurrent calls share only the OwnerHttp client.
 */
class PasswordResetApi(
    private val http: OwnerHttp,
) {
    /** 문자 인증 시작. */
    suspend fun beginPhone(phone: String, tenantCode: String): PhoneVerifyBegin =
        http.client.post("${http.root}/auth/phone-verification") {
            contentType(ContentType.Application.Json)
            // A blank tenantCode is sent as null rather than as blank text, and the same rule
            // applies in resetByEmail.
            setBody(PhoneVerifyBeginRequest(phone = phone, tenantCode = tenantCode.takeIf { it.isNotBlank() }))
        }.let { resp ->
            if (resp.status.value !in 200..299) throw ownerFailure(resp.status.value, resp.bodyAsText())
            resp.body<PhoneVerifyBegin>()
        }

    /** 인증 폴링 1회. */
    suspend fun checkPhone(verificationId: String, tenantCode: String): PhoneVerifyCheck =
        http.client.post("${http.root}/auth/phone-verification/$verificationId/check") {
            contentType(ContentType.Application.Json)
            // The tenant goes on the query string here, not in the body, and is added only when it
            // is non-blank.
            if (!tenantCode.isNullOrBlank()) parameter("tenant_code", tenantCode)
            // 빈 JSON 본문
            setBody(JsonObject(emptyMap()))
        }.let { resp ->
            if (resp.status.value !in 200..299) throw ownerFailure(resp.status.value, resp.bodyAsText())
            resp.body<PhoneVerifyCheck>()
        }

    /** 문자 인증 토큰으로 비밀번호 재설정. */
    @Throws(OwnerFailure::class)
    suspend fun resetByPhone(request: PhoneResetRequest?): PhoneResetReply =
        http.client.post("${http.root}/auth/password-reset/phone") {
            contentType(ContentType.Application.Json)
            // The request object is serialized as given, with no blank-to-null cleanup like the
            // other calls.
            setBody(request)
        }.let { resp ->
            if (resp.status.value !in 200..299) throw ownerFailure(resp.status.value, resp.bodyAsText())
            resp.body<PhoneResetReply>()
        }

    /** 이메일로 비밀번호 재설정 요청. */
    suspend fun resetByEmail(tenantCode: String, loginId: String): EmailResetReply =
        http.client.post("${http.root}/auth/password-reset/email") {
            contentType(ContentType.Application.Json)
            setBody(
                EmailResetRequest(
                    tenantCode = tenantCode.takeIf { it.isNotBlank() },
                    loginId = loginId,
                ),
            )
        }.let { resp ->
            if (resp.status.value !in 200..299) throw ownerFailure(resp.status.value, resp.bodyAsText())
            resp.body<EmailResetReply>()
        }
}
