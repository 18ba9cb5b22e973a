/*
 * Maps a list index to a key by applying key to items[i].
 */
package co.selmevia.owner.analytics

private class DetailItemsKey(
    val key: (AnalyticsPoint) -> Any,
    val items: List<AnalyticsPoint>,
) : (Int) -> Any {
    override fun invoke(i: Int): Any = key(items[i])
}
