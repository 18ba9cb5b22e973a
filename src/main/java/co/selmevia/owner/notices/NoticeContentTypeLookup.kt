/*
 * Resolves an index to its notice and returns that notice's content type.
 */
package co.selmevia.owner.notices

internal class NoticeContentTypeLookup(
    private val contentType: (NoticeView) -> Any?,
    private val items: List<NoticeView>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
