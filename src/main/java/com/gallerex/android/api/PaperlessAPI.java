/*
 * Declares the server's HTTP endpoints as a Retrofit interface. RetroService builds instances of
 * it, and each method returns a Call that runs only when executed or enqueued. A path with a
 * leading slash resolves from the host root and ignores any path in the base URL. A path without
 * one resolves under that base path, which is how the V2 variants reach the /api/v2/ base of
 * builderV2. Form posts send URL-encoded fields, many named in the data[...] style. Several
 * endpoints return a raw ResponseBody for the caller to parse.
 */
package com.gallerex.android.api;

import com.gallerex.android.api.model.AuthValid;
import com.gallerex.android.api.model.LogOut;
import com.gallerex.android.api.model.directories.AttendeeSearch;
import com.gallerex.android.api.model.events.Event;
import com.gallerex.android.api.model.events.EventCode;
import com.gallerex.android.api.model.login.User;
import com.gallerex.android.api.model.notifications.NotificationsResponse;

import java.util.HashMap;
import java.util.Map;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PartMap;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public interface PaperlessAPI {

    /**
     * The path is passed as encoded so the slashes of a nested path such as "events/1/css/site.css"
     * stay path separators.
     */
    @GET("/{file_path}")
    @Streaming
    Call<ResponseBody> downloadFiles(@Path(value = "file_path", encoded = true) String filePath);

    /**
     * This DELETE has no body or parameters, so the session to end can only be identified by
     * headers the HTTP client adds.
     */
    @DELETE("/log_out")
    Call<LogOut> logOut();

    /**
     * Each map entry becomes one part named by its key, so the caller chooses both the file part
     * and any text parts.
     */
    @Multipart
    @POST("/events/{event_id}/photo-streams/{camera_id}/photos")
    Call<ResponseBody> postImageFile(
            @Path("event_id") String eventId,
            @Path("camera_id") String cameraId,
            @PartMap() Map<String, RequestBody> params);

    /**
     * The path is absolute, so it skips any path in the base URL. The email and password go as
     * plain form fields.
     */
    @FormUrlEncoded
    @POST("/api/v1/log_in")
    Call<User> logIn(@Field("email") String email, @Field("password") String password);

    /**
     * The path is relative, so it is resolved under the path of whichever base URL the Retrofit
     * instance uses. Unlike logIn, this also sends a device token and an arn.
     */
    @FormUrlEncoded
    @POST("api/v1/log_in_token")
    Call<User> loginInSSO(@Field("token") String token,
                          @Field("device_token") String device_token,
                          @Field("arn") String arn);

    /**
     * This POST has no parameters, so whatever it validates must arrive in headers the HTTP client
     * adds.
     */
    @POST("attendees/validate_token")
    Call<AuthValid> validAuthToken();

    /**
     * The absolute path uses a hyphen, "reset-password". Both reset calls send the new password
     * twice, the second copy as confirmation.
     */
    @FormUrlEncoded
    @POST("/attendees/reset-password")
    Call<ResponseBody> resetPassword(@Field("data[password]") String password,
                                     @Field("data[password_confirmation]") String passwordConfirm);

    /**
     * This is a relative path with an underscore, "reset_password", for use under the V2 base.
     */
    @FormUrlEncoded
    @POST("attendees/reset_password")
    Call<ResponseBody> resetPasswordV2(@Field("data[password]") String password,
                                       @Field("data[password_confirmation]") String passwordConfirm);

    /**
     * Gets events that the user associated with the current auth token is attending
     */
    @GET("/api/v1/events")
    Call<Event> getEvents();

    /**
     * The relative twin of getEvents. Under builderV2 it resolves to BASE_URL/api/v2/events.
     */
    @GET("events")
    Call<Event> getEventsV2();

    /**
     * Gets data to initialize an event
     */
    @GET("/events/{event_id}/synch-log/synch_initial")
    Call<ResponseBody> getEventFilesSynchInitial(@Path("event_id") String eventId);

    /**
     * The V2 sync calls repeat the four absolute sync paths without the leading slash, so they
     * resolve under the V2 base instead of the host root.
     */
    @GET("events/{event_id}/synch-log/synch_initial")
    Call<ResponseBody> getEventFilesSynchInitialV2(@Path("event_id") String eventId);

    /**
     * Gets data to keep an event up to date
     */
    @GET("/events/{event_id}/synch-log/synch_background")
    Call<ResponseBody> getEventFilesSynchBackground(@Path("event_id") String eventId);

    /**
     * The event id fills the path segment, and the body comes back unparsed, as with the other
     * sync calls.
     */
    @GET("events/{event_id}/synch-log/synch_background")
    Call<ResponseBody> getEventFilesSynchBackgroundV2(@Path("event_id") String eventId);

    /**
     * Gets refreshed data for an event
     */
    @GET("/events/{event_id}/synch-log/synch_refresh")
    Call<ResponseBody> getEventFilesSynchRefresh(@Path("event_id") String eventId);

    /**
     * This is the relative form of getEventFilesSynchRefresh. Only its resolution against the base
     * URL differs.
     */
    @GET("events/{event_id}/synch-log/synch_refresh")
    Call<ResponseBody> getEventFilesSynchRefreshV2(@Path("event_id") String eventId);

    /**
     * Asks for synch_reset under the event, with the same shape and raw body as the other sync
     * calls.
     */
    @GET("/events/{event_id}/synch-log/synch_reset")
    Call<ResponseBody> getEventFilesSynchReset(@Path("event_id") String eventId);

    /**
     * This is the relative form of getEventFilesSynchReset, for use under the V2 base.
     */
    @GET("events/{event_id}/synch-log/synch_reset")
    Call<ResponseBody> getEventFilesSynchResetV2(@Path("event_id") String eventId);

    /**
     * Gets json data for event directory (attendees data)
     */
    @GET("")
    Call<ResponseBody> getDirectoryJSON(@Url String url, @Query("api_auth_token") String auth_token);

    /**
     * The caller passes the full URL at call time, and it replaces the base URL. Unlike
     * getDirectoryJSON, no api_auth_token query is added, so authorization rests on headers the
     * client adds.
     */
    @GET("")
    Call<ResponseBody> getDirectoryJSONV2(@Url String url);

    /**
     * Waldo directory attendees data
     */
    @GET("")
    Call<ResponseBody> getDirectoryFromWaldo(@Url String url, @QueryMap Map<String, String> queryMap);

    /**
     * Verifies arbitrary event code
     */
    @FormUrlEncoded
    @POST("/events/code")
    Call<EventCode> postEventCode(@Field("data[code]") String code);

    /**
     * Update profile data
     */
    @FormUrlEncoded
    @POST("/events/{event_id}/directory_override")
    Call<ResponseBody> updateProfileData(@Path("event_id") String event_id,
                                         @Field("event_attendee_id") String event_attendee_id,
                                         @Field("json_data") String json_data);

    /**
     * Registers device
     */
    @FormUrlEncoded
    @POST("/api/v1/events/{event_id}/eventAttendees/{event_attendee_id}/devices")
    Call<ResponseBody> registerDeviceForEvent(@Path("event_id") Integer event_id,
                                              @Path("event_attendee_id") Integer event_attendee_id,
                                              @Field("data[device_token]") String device_token,
                                              @Field("data[arn]") String devicearn,
                                              @Field("data[device_name]") String devicename);

    /**
     * This registration is not tied to an event, unlike registerDeviceForEvent. The arn is sent as
     * the field data[aws_token].
     */
    @FormUrlEncoded
    @POST("/api/v1/attendees/set_device_token")
    Call<ResponseBody> registerDeviceToken(@Field("data[device_token]") String device_token,
                                           @Field("data[aws_token]") String arn);

    /**
     * Unregisters device
     */
    @FormUrlEncoded
    @POST("/api/v1/events/{event_id}/eventAttendees/{event_attendee_id}/destroy_device")
    Call<ResponseBody> unregisterDeviceForEvent(@Path("event_id") String event_id,
                                                @Path("event_attendee_id") String event_attendee_id,
                                                @Field("data[device_token]") String device_token);

    /**
     * Update connection tags
     */
    @FormUrlEncoded
    @POST("/events/{eventId}/event_attendee_update")
    Call<ResponseBody> updateUserConnectionsTags(@Path("eventId") String eventId,
                                                 @FieldMap HashMap<String, String> optionMap);

    /**
     * Here the event id goes as a form field, not as a path segment.
     */
    @FormUrlEncoded
    @POST("/api/v1/attendees/reset_notification_badge_count")
    Call<ResponseBody> resetNotificationsCount(@Field("data[event_id]") String event_id);

    /**
     * The query is sent URL-encoded as query=..., and Gson maps the JSON reply into
     * AttendeeSearch.
     */
    @GET("/events/{event_id}/eventAttendeeSearch")
    Call<AttendeeSearch> getAttendee(@Path("event_id") String event_id,
                                     @Query("query") String query);

    /**
     * The Gson converter maps the JSON into NotificationsResponse, unlike the calls that return a
     * raw ResponseBody.
     */
    @GET("/api/v1/events/{event_id}/attendees/notifications")
    Call<NotificationsResponse> getAllNotifications(@Path("event_id") String event_id);
}
