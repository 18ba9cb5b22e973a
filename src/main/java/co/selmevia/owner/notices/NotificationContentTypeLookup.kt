/*
 * Resolves an index to its notification and returns that notification's content type.
 */
package co.selmevia.owner.notices

internal class NotificationContentTypeLookup(
    private val contentType: (NotificationView) -> Any?,
    private val items: List<NotificationView>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
