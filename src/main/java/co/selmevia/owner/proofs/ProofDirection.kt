/*
 * Sorts a movement into inbound, outbound or unknown from its Korean direction label.
 */
package co.selmevia.owner.proofs

/**
 * The 입고 / 출고 split read from the Korean direction label; any other label is [UNKNOWN].
 */
enum class ProofDirection {
  INBOUND,
  OUTBOUND,
  UNKNOWN;

  companion object {
    /**
     * Surrounding spaces are trimmed before the exact match.
     */
    fun of(labelKo: String): ProofDirection = when (labelKo.trim()) {
      "입고" -> INBOUND
      "출고" -> OUTBOUND
      else -> UNKNOWN
    }
  }
}
