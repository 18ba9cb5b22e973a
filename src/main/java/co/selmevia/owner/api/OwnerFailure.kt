/*
 * Turns failed Ktor responses into OwnerFailure exceptions. readOrFail checks the status and
 * either decodes the body or passes its raw text to ownerFailure, which reads the error JSON
 * leniently and falls back to a Korean message chosen by status.
 */
package co.selmevia.owner.api

import io.ktor.client.call.body
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsText
import kotlinx.serialization.json.Json

/**
 * 서버 오류 본문({"code","detail"})의 사유 코드(code)와 한국어 문구(detail)를 함께
 * 보존하는 예외. message도 같은 문구로 채운다.
 */
class OwnerFailure(
    val code: String,
    val messageKo: String,
    val status: Int,
) : Exception(messageKo)

/**
 * Ignoring unknown keys lets error bodies with extra fields still parse instead of dropping to the
 * fallback.
 */
private val problemJson = Json { ignoreUnknownKeys = true }

/** 성공(2xx)이면 본문을 타입으로, 실패면 [OwnerFailure]로 던진다. */
suspend inline fun <reified T> HttpResponse.readOrFail(): T {
    if (status.value !in 200..299) throw ownerFailure(status.value, bodyAsText())
    return body()
}

fun ownerFailure(status: Int, body: String): OwnerFailure {
    // An empty, non-JSON or mismatched body yields null instead of throwing, so a failure is still
    // built.
    val parsed = runCatching { problemJson.decodeFromString(ProblemBody.serializer(), body) }.getOrNull()
    val fallback = when (status) {
        401 -> "아이디 또는 비밀번호가 올바르지 않습니다."
        403 -> "이 작업을 할 수 있는 계정이 아닙니다."
        404 -> "요청한 대상을 찾을 수 없습니다."
        409 -> "이미 처리된 요청입니다."
        422 -> "입력하신 내용을 확인해 주세요."
        else -> "요청을 처리하지 못했습니다. ($status)"
    }
    // A missing or blank detail uses the fallback; e.g. status 404 with body "oops" gives an empty
    // code and the not-found message.
    return OwnerFailure(
        code = parsed?.code.orEmpty(),
        messageKo = parsed?.detail?.takeIf { it.isNotBlank() } ?: fallback,
        status = status,
    )
}
