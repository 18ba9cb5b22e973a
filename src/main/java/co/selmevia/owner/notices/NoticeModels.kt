/*
 * Transforms an Inbox's value only when it is Ready, wrapping the result in a new Ready.
 */
package co.selmevia.owner.notices

/** Maps a ready inbox, keeping [Inbox.Unsupported] untouched. */
fun <T, R> Inbox<T>.map(transform: (T) -> R): Inbox<R> = when (this) {
    is Inbox.Ready -> Inbox.Ready(transform(value))
    Inbox.Unsupported -> Inbox.Unsupported
}
