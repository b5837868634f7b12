/*
 * Section header for speakers; name may be null, see displayName.
 */
package com.gallerex.android.schedule.data

data class SpeakerSection(
    val id: Int,
    val scheduleItemId: Int,
    val displayOrder: Int,
    val name: String?
) : SpeakerItem()
