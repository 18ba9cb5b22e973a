/*
 * Turns raw server fields into Korean display text for movement rows: a station name with a
 * fallback, offset timestamps shown in Seoul time, and the inbound share of two counts. When
 * parsing fails, the time helpers return the raw input instead of throwing.
 */
package co.selmevia.owner.proofs

import java.time.LocalDate
import java.time.OffsetDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter

/**
 * Korean display labels for movement rows. Every output is a plain String.
 */
object ProofLabels {
  /** The server's placeholder name for a missing weighing station. */
  private const val SERVER_PLACEHOLDER = "미정 계근대"

  /** Shown for a blank name or the server placeholder. */
  const val NO_HOUSE_KO = "계근대 미정"

  /** Times are shown in Seoul time, not the device zone. */
  private val SEOUL: ZoneId = ZoneId.of("Asia/Seoul")
  /**
   * The patterns are fixed and DateTimeFormatter is immutable, so one shared instance serves every
   * call.
   */
  private val CLOCK = DateTimeFormatter.ofPattern("HH:mm")
  private val DAY_CLOCK = DateTimeFormatter.ofPattern("M/d HH:mm")
  private val STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")

  /**
   * The trimmed name, or [NO_HOUSE_KO] when it is blank or the server placeholder.
   */
  fun houseKo(name: String): String {
    // Trimming first lets " 미정 계근대 " with padding match the placeholder as well.
    val trimmed = name.trim()
    return if (trimmed.isEmpty() || trimmed == SERVER_PLACEHOLDER) NO_HOUSE_KO else trimmed
  }

  /**
   * A 24h clock for rows of [today], month/day plus clock otherwise. Anything
   * unparseable is returned verbatim.
   */
  fun clockKo(iso: String, today: LocalDate = LocalDate.now(SEOUL)): String = runCatching {
    // The offset in the string fixes the instant, and converting to Seoul can change the date:
    // 23:30Z is 08:30 the next day. Input with no offset throws and falls back to the raw string.
    val moment = OffsetDateTime.parse(iso.trim()).atZoneSameInstant(SEOUL)
    // The today parameter defaults to Seoul's date so the device zone cannot skew the check, and
    // callers can pin the day.
    if (moment.toLocalDate() == today) moment.format(CLOCK) else moment.format(DAY_CLOCK)
  }.getOrDefault(iso)

  /**
   * The full local timestamp ("yyyy-MM-dd HH:mm") in Seoul time; unparseable input is
   * returned verbatim.
   */
  fun stampKo(iso: String): String = runCatching {
    val moment = OffsetDateTime.parse(iso.trim()).atZoneSameInstant(SEOUL)
    moment.format(STAMP)
  }.getOrDefault(iso)

  /**
   * 입고 share in [0, 1] — null when nothing moved. Negative counts coerce to zero.
   */
  fun inboundShare(inbound: Int, outbound: Int): Float? {
    // Clamping keeps the result within [0, 1]: inbound -2 with outbound 3 counts as 0 of 3, which
    // gives 0.0.
    val inCount = inbound.coerceAtLeast(0)
    val outCount = outbound.coerceAtLeast(0)
    val total = inCount + outCount
    // Returning null here avoids the NaN that 0f / 0 would give.
    if (total == 0) return null
    // For example, 3 inbound and 1 outbound gives 0.75.
    return inCount.toFloat() / total
  }
}
