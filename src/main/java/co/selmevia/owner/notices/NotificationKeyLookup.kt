/*
 * Resolves a list index to its notification and applies the supplied key function.
 */
package co.selmevia.owner.notices

internal class NotificationKeyLookup(
    private val key: (NotificationView) -> Any?,
    private val items: List<NotificationView>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
