/*
 * Pairs an Attendee record with a separate token string in one object.
 */
package com.gallerex.android.api.model.login

data class LoginData(
    val attendee: Attendee,
    val token: String
)
