/*
 * Pairs one date's agenda items with its raw and formatted date.
 */
package com.gallerex.android.schedule.data

data class Schedule(
    val scheduledDate: String,
    val formattedDate: String,
    val items: List<Agenda>
)
