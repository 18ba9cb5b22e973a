package co.selmevia.owner.proofs

/**
 * Texts for a camera-recognized plate label. Pure and android-free.
 */
object PlateBadgeLabels {
  /**
   * The row chip's plate text -- null when the label is null or blank.
   */
  fun chipKo(labelKo: String?): String? = labelKo?.trim()?.takeIf(String::isNotEmpty)

  /**
   * The document line for the plate -- null when there is no plate, so nothing is printed.
   * The suffix marks the plate as camera-recognized.
   */
  fun paperLineKo(labelKo: String?): String? =
    chipKo(labelKo)?.let { "※ $it (카메라 인식)" }
}
