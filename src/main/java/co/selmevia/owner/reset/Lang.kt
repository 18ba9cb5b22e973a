/*
 * Field labels of the reset flow.
 */
package co.selmevia.owner.reset

object Lang {
    val txt = Texts(loginIdLabel = "아이디")

    data class Texts(val loginIdLabel: String)
}
