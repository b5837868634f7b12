/*
 * A process-wide singleton holds the selected event and forwards login, schedule, directory and
 * bookmark calls to RetrofitClient. The event-scoped calls read the event id from currentEvent, so
 * currentEvent must be set first. If it is not, they throw IllegalArgumentException before any
 * request is sent, rather than returning a failed Result. getSchedule also refreshes the shared
 * tags list.
 */
package com.gallerex.android

import android.graphics.Color
import com.gallerex.android.api.RetrofitClient
import com.gallerex.android.api.model.ApiResponse
import com.gallerex.android.api.model.BookmarkResponse
import com.gallerex.android.api.model.login.LoginData
import com.gallerex.android.events.EventsListModel
import com.gallerex.android.schedule.data.Agenda
import com.gallerex.android.schedule.data.Schedule
import com.gallerex.android.schedule.data.Tag

object EventRepository {

    private const val TAG = "EventRepository"

    /**
     * Shared mutable state read by every event-scoped call; replacing it redirects all later
     * requests to the new event.
     */
    var currentEvent: EventsListModel.Event? = null
    var showNativeAgendaScreen: Boolean = false
    var showNativeDirScreen: Boolean = false

    private fun getEventId(): Int? {
        return currentEvent?.getmId()?.toInt()
    }

    // The first entry is always the local "Bookmarked" tag; server tags follow it.
    var tags: List<Tag> = listOf(
        Tag(1, "Bookmarked", Color.parseColor("#FFFFFF"), Color.parseColor("#000000"), 0, true, false)
    )
        private set


    suspend fun login(email: String, password: String, deviceId: String): Result<ApiResponse<LoginData>> {
         return RetrofitClient.login(email, password, deviceId)
    }

    suspend fun loginSSO(token: String, deviceId: String?, arn: String): Result<ApiResponse<LoginData>> {
        return RetrofitClient.loginSSO(token, deviceId, arn)
    }

    suspend fun getSchedule(): Result<List<Schedule>> {
        // toIntOrNull makes a non-numeric id throw the same exception as a missing event.
        val eventId = currentEvent?.getmId()?.toIntOrNull()
            ?: throw IllegalArgumentException("event_id is null")

        return RetrofitClient.schedule(eventId).map { response ->
            val data =
                response
                    .data
                    ?: return@map emptyList()
            // The local first entry is kept and all earlier server tags are replaced. For example,
            // [Bookmarked, A] plus server tags [B, C] becomes [Bookmarked, B, C]. The list
            // therefore never empties, so first() cannot fail.
            tags = listOf(tags.first()) + data.tags
            data.schedule
        }
    }

    suspend fun directoryDetails(
        directoryId: Int,
        directoryAttendeeId: Int
    ): Result<String> {
        val eventId = currentEvent?.getmId()?.toIntOrNull()
            ?: throw IllegalArgumentException("event_id is null")

        return RetrofitClient.directoryDetails(
            eventId = eventId,
            directoryId = directoryId,
            directoryAttendeeId = directoryAttendeeId
        )
    }

    suspend fun bookmark(agenda: Agenda): Result<ApiResponse<BookmarkResponse>> {
        val eventId = currentEvent?.getmId()?.toIntOrNull()
            ?: throw IllegalArgumentException("event_id is null")

        return RetrofitClient.bookmark(
            eventId = eventId,
            agendaId = agenda.id,
            agendaName = agenda.name
        )
    }

    suspend fun removeBookmark(agenda: Agenda):Result<ApiResponse<Any>>{
        val eventId = currentEvent?.getmId()?.toIntOrNull()
            ?: throw IllegalArgumentException("event_id is null")
        return RetrofitClient.removeBookmark(eventId, agenda.id, agenda.name)
    }

    /**
     * Returns null when no event is selected.
     */
    fun getEventLogo(): String? {
        return currentEvent?.getmLogoImageUrl()
    }

}
