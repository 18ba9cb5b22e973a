/*
 * Lists the two password-reset routes, each with a Korean label.
 */
package co.selmevia.owner.reset

/** 재설정 길. */
enum class ResetRoute(val labelKo: String) {
    PHONE("휴대폰 인증"),
    EMAIL("이메일")
}
