/*
 * Resolves a list index to its notice, then applies the supplied key function.
 */
package co.selmevia.owner.notices

// Index-to-value lookups for LazyColumn's `key` and `contentType` parameters.
internal class NoticeKeyLookup(
    private val key: (NoticeView) -> Any?,
    private val items: List<NoticeView>,
) : (Int) -> Any? {
    /**
     * An index outside items throws.
     */
    override fun invoke(index: Int): Any? = key(items[index])
}
