/*
 * Speakers share SpeakerItem with section headers; extensions build display labels.
 */
package com.gallerex.android.schedule.data

data class Speaker(
    val id: Int,
    val sectionId: Int,
    val firstName: String,
    val lastName: String,
    val jobTitle: String?,
    val imageUrl: String?
) : SpeakerItem()

/**
 * Falls back when name is null: a null name gives "Speakers:".
 */
val SpeakerSection.displayName: String
    get() = "${name ?: "Speakers"}:"

val Speaker.fullName: String
    get() = "$firstName $lastName"
