/*
 * Holds process-wide Retrofit services for the event API and wraps each call so that any failure
 * comes back as Result.failure instead of being thrown. initAuth builds the login service. init
 * stores the bearer token and, on its first call only, builds two event services over different
 * base URLs and converters. Each service gets its own OkHttpClient, whose interceptor adds the
 * current token to every URL except signed Amazon URLs and log_in URLs. Login can therefore run
 * before init, because both login paths contain log_in and never read the unset token.
 */
package com.gallerex.android.api

import com.galberio.eventapp.BuildConfig
import com.gallerex.android.api.model.ApiResponse
import com.gallerex.android.api.model.BookmarkResponse
import com.gallerex.android.api.model.login.LoginData
import com.gallerex.android.schedule.data.ScheduleResponse
import com.gallerex.android.schedule.data.Tag
import com.gallerex.android.schedule.data.TagDeSerializer
import com.gallerex.android.util.FileUtils
import com.google.gson.FieldNamingPolicy
import com.google.gson.Gson
import com.google.gson.GsonBuilder

import java.util.concurrent.TimeUnit

import okhttp3.Interceptor
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

object RetrofitClient {
    private const val TAG = "RetrofitClient"
    /**
     * Read by the interceptor on every request not matching the skip rule. Each init call sets it.
     */
    private lateinit var authToken: String
    /**
     * Maps snake_case JSON keys to camelCase fields, so event_id fills eventId; Tag values are
     * read through TagDeSerializer.
     */
    private val gson: Gson = GsonBuilder()
        .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
        .registerTypeAdapter(Tag::class.java, TagDeSerializer)
        .create()
    private lateinit var apiService: RetrofitService
    /**
     * Used only for directoryDetails; with just the scalars converter it hands back bodies as
     * String rather than Gson models.
     */
    private lateinit var apiService2: RetrofitService
    private lateinit var authService: AuthService

    /**
     * Guards init so the services are built only once; initAuth has no such guard and rebuilds
     * authService on each call.
     */
    private var isInitialized = false

    private fun createOkHttpClient(): OkHttpClient {
        // Request and response logging is switched off
        val logging = HttpLoggingInterceptor().apply {
            level = HttpLoggingInterceptor.Level.NONE
        }
        // Each call builds a new client, so the three services share no connection pool.
        return OkHttpClient.Builder()
            .addInterceptor(logging)
            .addInterceptor(object : Interceptor {
                override fun intercept(chain: Interceptor.Chain): Response {
                    val original: Request = chain.request()
                    // Matching is on the whole URL text, so log_in_token, and any other URL
                    // containing log_in, also skips the header.
                    val url = original.url.toString()

                    // Signed Amazon URLs and login endpoints are sent without the Authorization header.
                    if (FileUtils.isAmazonSignedUrl(url) || url.contains("log_in")) {
                        // Just proceed with the original request without adding headers.
                        return chain.proceed(original)
                    }

                    // Otherwise, attach the Authorization header.
                    val request: Request = original.newBuilder()
                        .addHeader("Authorization", "Bearer $authToken")
                        .build()

                    return chain.proceed(request)
                }
            })
            // Configure connection timeout, write timeout, and read timeout
            .connectTimeout(10, TimeUnit.SECONDS) // Maximum time to establish a connection
            .writeTimeout(10, TimeUnit.SECONDS)   // Maximum time to complete a write operation
            .readTimeout(30, TimeUnit.SECONDS)    // Maximum time without activity before timing out
            .build()
    }

    private fun createApiService() {
        apiService = Retrofit.Builder()
            .baseUrl(BuildConfig.BASE_URL_V2)
            .client(createOkHttpClient())
            .addConverterFactory(GsonConverterFactory.create(gson))
            .addConverterFactory(ScalarsConverterFactory.create())
            .build()
            .create(RetrofitService::class.java)
    }

    private fun createApiService2() {
        apiService2 = Retrofit.Builder()
            .baseUrl(BuildConfig.BASE_URL)
            .client(createOkHttpClient())
            .addConverterFactory(ScalarsConverterFactory.create())
            .build()
            .create(RetrofitService::class.java)
    }

    private fun createAuthService() {
        authService = Retrofit.Builder()
            .baseUrl(BuildConfig.BASE_URL_V2)
            .client(createOkHttpClient())
            .addConverterFactory(GsonConverterFactory.create(gson))
            .addConverterFactory(ScalarsConverterFactory.create())
            .build()
            .create(AuthService::class.java)
    }

    /**
     * Only the first call creates the services. Every call sets the token they send, so a new
     * login's token replaces the old one.
     */
    fun init(authToken: String) {
        this.authToken = authToken
        if (isInitialized) return
        isInitialized = true
        createApiService()
        createApiService2()
    }

    /**
     * Must run before login or loginSSO; otherwise reading the unset authService throws inside
     * their try, and they return Result.failure.
     */
    fun initAuth() {
        createAuthService()
    }

    /**
     * Any exception from the request, including HTTP error responses and decoding failures,
     * becomes Result.failure, so callers never see a throw.
     */
    suspend fun login(email: String, password: String, deviceId: String): Result<ApiResponse<LoginData>> = try {
        Result.success(authService.login(email, password, deviceId))
    } catch (e: Throwable) {
        Result.failure(e)
    }

    /**
     * deviceId is sent as the device_token field and arn as the arn field.
     */
    suspend fun loginSSO(ssoToken: String, deviceId: String?, arn: String): Result<ApiResponse<LoginData>> = try {
        Result.success(authService.loginInSSO(ssoToken, deviceToken = deviceId, deviceARN = arn))
    } catch (e: Throwable) {
        Result.failure(e)
    }

    /**
     * Runs on the BASE_URL_V2 service with tags=true; before the first init, the lateinit
     * apiService throws here, and this returns Result.failure.
     */
    suspend fun schedule(eventId: Int): Result<ApiResponse<ScheduleResponse>> = try {
        Result.success(apiService.schedule(eventId))
    } catch (e: Throwable) {
        Result.failure(e)
    }

    /**
     * Uses the BASE_URL service, so the body comes back as unparsed text.
     */
    suspend fun directoryDetails(eventId: Int, directoryId: Int, directoryAttendeeId: Int): Result<String> = try {
        Result.success(
            apiService2.directoryDetails(
                eventId = eventId,
                directoryId = directoryId,
                directoryAttendeeId = directoryAttendeeId
            )
        )
    } catch (e: Throwable) {
        Result.failure(e)
    }

    suspend fun bookmark(eventId: Int, agendaId: Long, agendaName: String): Result<ApiResponse<BookmarkResponse>> {

        // For agendaId 42 and name "Keynote", the form parts are bookmark_plugin_id=42,
        // bookmark_plugin_type=ScheduleItem and name=Keynote.
        val requestBody = MultipartBody.Builder()
            .setType(MultipartBody.FORM)
            .addFormDataPart("bookmark_plugin_id", agendaId.toString())
            .addFormDataPart("bookmark_plugin_type", "ScheduleItem")
            .addFormDataPart("name", agendaName)
            .build()
        return try {
            Result.success(apiService.bookmark(eventId, requestBody = requestBody))
        } catch (e: Throwable) {
            Result.failure(e)
        }
    }

    suspend fun removeBookmark(eventId: Int, agendaId: Long, agendaName: String): Result<ApiResponse<Any>> = try {
        // The same id string goes into both the path segment and the pid query.
        Result.success(apiService.removeBookmark(eventId, agendaId.toString(), pid = agendaId.toString(), name = agendaName))
    } catch (e: Throwable) {
        Result.failure(e)
    }

}
