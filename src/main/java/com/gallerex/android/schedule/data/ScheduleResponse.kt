/*
 * Bundles every schedule day with the tag list, which defaults to empty.
 */
package com.gallerex.android.schedule.data

data class ScheduleResponse(
    val schedule: List<Schedule>,
    val tags: List<Tag> = emptyList()
)
