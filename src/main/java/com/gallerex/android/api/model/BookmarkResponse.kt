/*
 * Holds one bookmark record as Gson reads it: SerializedName maps snake_case JSON keys onto
 * camelCase properties, while name and id must match their JSON keys as written.
 */
package com.gallerex.android.api.model

import com.google.gson.annotations.SerializedName

data class BookmarkResponse(
    @SerializedName("event_id")
    val eventId: String,
    @SerializedName("bookmark_plugin_id")
    val bookmarkPluginId: String,
    @SerializedName("bookmark_plugin_type")
    val bookmarkPluginType: String,
    @SerializedName("event_attendee_id")
    val eventAttendeeId: Int,
    val name: String,
    @SerializedName("updated_at")
    val updatedAt: String,
    @SerializedName("created_at")
    val createdAt: String,
    val id: Int
)
