/*
 * Holds an accumulating cursor-paged list: append merges a page only for the current nextCursor,
 * map rewrites items while keeping paging state, and canLoadMore and until supply the next
 * request.
 */
package co.selmevia.owner.notices

/**
 * 소식다발 보관함의 누적 페이지 모델(cursor 기반).
 *
 * 정규화 규칙:
 *  - nextCursor == 요청 cursor 로 돌아오고 신규 항목이 없으면 → 종료(hasMore=false,
 *    nextCursor=null) 로 취급해 "더 보기" 루프를 차단한다.
 *  - 키 기준 클라이언트 dedupe — 같은 cursor 가 재요청돼도 누적 리스트에 중복 키가
 *    생기지 않는다.
 *  - asOf = 스냅샷 상한. 병합 시에는 그대로 유지된다.
 */
data class InboxPages<T>(
    val items: List<T> = emptyList(),
    val nextCursor: String? = null,
    val hasMore: Boolean = false,
    /** 이 목록이 그려진 스냅샷 상한(asOf). 빈값 = 미확정. */
    val asOf: String = "",
) {
    /**
     * Needs both the flag and a non-empty cursor, so hasMore with an empty cursor reports false.
     */
    val canLoadMore: Boolean get() = hasMore && !nextCursor.isNullOrEmpty()
    /** until 파라미터(빈값은 null). */
    val until: String? get() = asOf.ifBlank { null }

    fun map(transform: (T) -> T): InboxPages<T> = copy(items = items.map(transform))

    /**
     * 다음 페이지 병합. cursor 가 현재 nextCursor 와 다르면 아무것도 하지 않는다 —
     * 지연 응답이 hasMore/nextCursor 를 이중 전진시키지 않기 위한 가드.
     */
    fun append(
        cursor: String,
        more: List<T>,
        next: String?,
        hasMore: Boolean,
        key: (T) -> String,
    ): InboxPages<T> {
        // Stale replies, and every reply once nextCursor is null, return unchanged.
        if (cursor != nextCursor) return this
        val seen = items.mapTo(HashSet()) { key(it) }
        // seen.add is false for known keys, so duplicates inside more are dropped too, with the
        // first one kept.
        val fresh = more.filter { seen.add(key(it)) }
        // 서버가 같은 커서를 되돌린 종료 센티널 + 병합할 신규 0건 → 루프 차단(종료).
        val sentinel = fresh.isEmpty() && next == cursor
        return copy(
            items = items + fresh,
            nextCursor = if (sentinel) null else next,
            hasMore = hasMore && !sentinel,
        )
    }
}
