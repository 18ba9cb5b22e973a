/*
 * Forwards read-all for one box, up to until, to source.
 */
package co.selmevia.owner.notices

internal suspend fun readAllUntil(
    source: InboxSource,
    target: InboxBox,
    until: String?,
): Inbox<*> =
    source.readAll(target, until)
