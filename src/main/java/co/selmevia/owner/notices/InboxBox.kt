/*
 * Defines the two inbox boxes, each with a wire id and a label.
 */
package co.selmevia.owner.notices

/**
 * 소식다발 = 두 보관함(알림/공지사항). wire 는 보관함의 전송용 식별자, labelKo 는 표시 이름.
 */
enum class InboxBox(val wire: String, val labelKo: String) {
    NOTIFICATIONS("notifications", "알림"),
    NOTICES("notices", "공지사항"),
}
