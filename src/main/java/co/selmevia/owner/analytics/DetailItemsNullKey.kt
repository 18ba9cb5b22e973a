/*
 * Key selector that returns null for every input.
 */
package co.selmevia.owner.analytics

private object DetailItemsNullKey : (Any) -> Any? {
    override fun invoke(it: Any): Any? = null
}
