package co.selmevia.owner.api

import kotlinx.serialization.Serializable

/** Autentifikācijas atbilde ar žetoniem un konta datiem. */
@Serializable data class AuthResponse(val tokens: Tokens, val account: Account = Account())
