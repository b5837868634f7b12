/*
 * Describes the event endpoints, with each path filled from @Path values; RetrofitClient builds
 * this twice, once with Gson over BASE_URL_V2 and once returning raw String over BASE_URL.
 */
package com.gallerex.android.api

import com.gallerex.android.api.model.ApiResponse
import com.gallerex.android.api.model.BookmarkResponse
import com.gallerex.android.schedule.data.ScheduleResponse

import okhttp3.RequestBody

import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface RetrofitService {

    /**
     * tags defaults to true, so calls send ?tags=true.
     */
    @GET("events/{event_id}/schedule")
    suspend fun schedule(@Path("event_id") eventId: Int, @Query("tags") tags: Boolean = true): ApiResponse<ScheduleResponse>

    @GET("events/{event_id}/directories/{directory_id}/attendee/{directory_attendee_id}")
    suspend fun directoryDetails(@Path("event_id") eventId: Int, @Path("directory_id") directoryId: Int, @Path("directory_attendee_id") directoryAttendeeId: Int): String

    @POST("events/{event_id}/bookmark")
    suspend fun bookmark(@Path("event_id") eventId: Int, @Body requestBody: RequestBody): ApiResponse<BookmarkResponse>

    /**
     * With defaults, id 42 gives
     * bookmark/42?bookmark_plugin_type=ScheduleItem&name=…&bookmark_plugin_id=42.
     */
    @DELETE("events/{event_id}/bookmark/{bookmark_plugin_id}")
    suspend fun removeBookmark(@Path("event_id") eventId: Int, @Path("bookmark_plugin_id") id: String, @Query("bookmark_plugin_type") bookmarkPluginType: String = "ScheduleItem", @Query("name") name: String, @Query("bookmark_plugin_id") pid: String): ApiResponse<Any>

}
