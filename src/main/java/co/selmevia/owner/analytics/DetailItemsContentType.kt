/*
 * Maps a list index to a content type by applying contentType to items[i], and a null result is
 * returned as is.
 */
package co.selmevia.owner.analytics

private class DetailItemsContentType(
    val contentType: (AnalyticsPoint) -> Any?,
    val items: List<AnalyticsPoint>,
) : (Int) -> Any? {
    override fun invoke(i: Int): Any? = contentType(items[i])
}
