/*
 * Builds Korean messages for failed house-list reads and claims. Each message puts a fixed opening
 * sentence before a reason that reasonKo chooses from the error's type.
 */
package co.selmevia.owner.houses

import co.selmevia.owner.api.OwnerFailure
import io.ktor.client.call.NoTransformationFoundException
import io.ktor.serialization.ContentConvertException
import java.nio.channels.UnresolvedAddressException

/**
 * Turns failures of house-list reads and claims into Korean messages.
 */
object HouseErrors {
    /** The server could not be reached. */
    const val OFFLINE_KO = "서버에 연결하지 못했습니다. 통신 상태를 확인하세요."

    /** A reply arrived but could not be read. */
    const val UNREADABLE_KO = "서버 응답을 읽지 못했습니다. 앱이 최신 버전인지 확인하세요."

    /** A Korean message for a failed house-list read. */
    fun listKo(error: Throwable): String = "계근대 목록을 읽지 못했습니다. ${reasonKo(error, "잠시 후 다시 시도하세요.")}"

    /** A Korean message for a failed claim. */
    fun claimKo(error: Throwable): String = "등록하지 못했습니다. ${reasonKo(error, "회사에 배정된 계근대인지 확인하세요.")}"

    /**
     * The first matching branch wins. OwnerFailure keeps its own messageKo, I/O and
     * unresolved-address errors give OFFLINE_KO, and decode or conversion errors give
     * UNREADABLE_KO. Anything else gets the caller's fallback, so an IllegalStateException passed
     * to claimKo ends with the claim-specific hint.
     */
    internal fun reasonKo(error: Throwable, fallback: String): String = when (error) {
        is OwnerFailure -> error.messageKo
        is java.io.IOException, is UnresolvedAddressException -> OFFLINE_KO
        is kotlinx.serialization.SerializationException,
        is ContentConvertException,
        is NoTransformationFoundException -> UNREADABLE_KO
        else -> fallback
    }
}
