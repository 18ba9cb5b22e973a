/*
 * Ignores its argument and always returns null as the content type.
 */
package co.selmevia.owner.notices

internal object NullItemContentType : (Any?) -> Any? {
    override fun invoke(it: Any?): Any? = null
}
