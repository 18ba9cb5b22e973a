/*
 * Works out which freshly fetched proofs this install has not seen and keeps a size-capped,
 * insertion-ordered set of seen ids. Call unseen against the memory before remember folds that
 * batch in, because afterwards the batch's ids count as seen.
 */
package co.selmevia.owner.proofs

import co.selmevia.owner.api.Proof

/**
 * Which of the freshly fetched movements this install has never seen before, and the
 * bounded memory of the ids already seen.
 */
object NewProofs {

  /** The memory is bounded so it cannot grow for the life of the install. */
  const val MEMORY_LIMIT = 300

  /** The freshly fetched proofs whose ids are not in [seen]. */
  fun unseen(seen: Set<String>, incoming: List<Proof>): List<Proof> =
    incoming.filter { it.id !in seen }

  /** The memory grown by the incoming proofs (placed first), trimmed to the first [MEMORY_LIMIT]. */
  fun remember(seen: Set<String>, incoming: List<Proof>): Set<String> {
    // Incoming ids go in first so that trimming keeps the newest batch, and duplicates within the
    // batch collapse to one.
    val grown = LinkedHashSet<String>(incoming.map(Proof::id))
    // An id already present keeps its earlier position, so the older ids end up behind the batch.
    grown += seen
    // With 20 new ids and 295 seen, the set holds 315 and is cut to the first 300, which drops the
    // 15 oldest.
    return if (grown.size <= MEMORY_LIMIT) grown
    else grown.take(MEMORY_LIMIT).toCollection(LinkedHashSet<String>())
  }
}
