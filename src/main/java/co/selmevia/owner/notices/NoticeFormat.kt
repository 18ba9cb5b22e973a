package co.selmevia.owner.notices

import java.time.OffsetDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter

/**
 * ISO-8601(오프셋 포함) 시각을 한국 시간 문자열로 바꾼다.
 * 기기 시간대와 무관하게 Asia/Seoul 로 고정하고, 파싱 실패 시에는
 * 원문을 그대로 돌려준다.
 */
object NoticeFormat {

    private val SEOUL: ZoneId = ZoneId.of("Asia/Seoul")

    private val PATTERN: DateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")

    fun dateKo(iso: String): String = try {
        OffsetDateTime.parse(iso).atZoneSameInstant(SEOUL).format(PATTERN)
    } catch (e: Throwable) {
        iso
    }
}
