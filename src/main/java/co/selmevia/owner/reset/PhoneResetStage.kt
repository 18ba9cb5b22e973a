/*
 * Stages of the phone reset screen, with ordinals following the declared order.
 */
package co.selmevia.owner.reset

enum class PhoneResetStage {
    FORM,
    VERIFYING,
    NEW_PASSWORD,
}
