/*
 * Holds a user record parsed from JSON by Gson: @SerializedName maps the snake_case keys to
 * camelCase properties, while id and email match their keys by name.
 */
package com.gallerex.android.api.model.login

import com.google.gson.annotations.SerializedName

/**
 * The three Any? properties take whatever JSON value arrives, null included. All timestamps stay
 * raw strings and are never parsed into dates.
 */
data class Attendee(
    val id: Int,
    val email: String,
    @SerializedName("api_auth_token")
    val apiAuthToken: String,
    @SerializedName("api_auth_token_expires_at")
    val apiAuthTokenExpiresAt: Any?,
    @SerializedName("created_at")
    val createdAt: String,
    @SerializedName("updated_at")
    val updatedAt: String,
    @SerializedName("deleted_at")
    val deletedAt: Any?,
    @SerializedName("last_logged_in_at")
    val lastLoggedInAt: String,
    @SerializedName("password_updated_at")
    val passwordUpdatedAt: String,
    @SerializedName("sso_temp_token")
    val ssoTempToken: Any?,
    @SerializedName("remember_token")
    val rememberToken: String,
    @SerializedName("user_avatar_url")
    val userAvatarUrl: String,
    @SerializedName("user_avatar_url_medium")
    val userAvatarUrlMedium: String,
    @SerializedName("user_avatar_url_thumb")
    val userAvatarUrlThumb: String
)
