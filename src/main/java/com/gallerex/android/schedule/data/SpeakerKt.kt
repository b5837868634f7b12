@file:JvmName("SpeakerKt")

package com.gallerex.android.schedule.data

/**
 * A null name shows as "Speakers:"; a colon is always appended.
 */
val SpeakerSection.displayName: String
    get() = "${name ?: "Speakers"}:"

val Speaker.fullName: String
    get() = "$firstName $lastName"
