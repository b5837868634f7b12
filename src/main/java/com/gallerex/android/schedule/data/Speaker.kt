package com.gallerex.android.schedule.data

/**
 * jobTitle and imageUrl may be null; both name parts may not.
 */
data class Speaker(
    val id: Int,
    val sectionId: Int,
    val firstName: String,
    val lastName: String,
    val jobTitle: String?,
    val imageUrl: String?
) : SpeakerItem()
