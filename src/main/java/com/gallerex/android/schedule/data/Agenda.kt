/*
 * Holds one agenda entry of an event as read by Gson, with its times both as strings and as Long
 * timestamps, plus its locations and speakers; tagIds is read by TagIdsDeserializer rather than by
 * default parsing.
 */
package com.gallerex.android.schedule.data

import com.google.gson.annotations.JsonAdapter

data class Agenda(
    val id: Long,
    val eventId: Long,
    val name: String,
    val description: String? = "",
    val formattedTimes: String,
    val startDatetime: String,
    val endDatetime: String,
    val startTimestamp: Long,
    val endTimestamp: Long,
    val locationUrl: String? = "",
    val addToCalendarLink: Boolean,
    val pluginButtonText: String,
    val agendaImageUrl: String? = "",
    val detailPage: Boolean,
    val bookmark: Boolean,
    val locations: List<Location>,
    @JsonAdapter(TagIdsDeserializer::class)
    val tagIds: List<String>?,
    val speakers: List<Speaker>,
    val speakerSections: List<SpeakerSection>?
)
