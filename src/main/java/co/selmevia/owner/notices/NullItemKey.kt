/*
 * Function object that ignores its argument and always returns null.
 */
package co.selmevia.owner.notices

internal object NullItemKey : (Any?) -> Any? {
    override fun invoke(it: Any?): Any? = null
}
