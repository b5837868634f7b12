/*
 * Uploads one photo or video, with its caption and tagged attendee ids, to the current event's
 * camera endpoint as a multipart request, and exposes progress and outcome as LiveData for a
 * screen to observe. The user token and current event id are read from preferences at call time.
 * isLoading goes true before the request and back to false in either callback, just before
 * uploaded is set.
 */
package com.gallerex.android.webview

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.gallerex.android.api.RetroService
import com.gallerex.android.api.model.directories.Attendee
import com.gallerex.android.util.PrefUtils
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.io.File
import java.net.URLConnection

class CameraViewModel(application: Application) : AndroidViewModel(application) {

    private val _isLoading = MutableLiveData(false)
    val isLoading: LiveData<Boolean> get() = _isLoading

    /**
     * Unset until an upload ends; then whether the server accepted it.
     */
    private val _uploaded = MutableLiveData<Boolean>()
    val uploaded: LiveData<Boolean> get() = _uploaded

    fun uploadPost(file: File, cameraId: String, caption: String, taggedUsers: List<Attendee>) {
        // Set on the calling thread before enqueueing, so this must be called from the main
        // thread, as LiveData.setValue requires.
        _isLoading.value = true
        val context = getApplication<Application>()
        // A PartMap key becomes the part's name; the file part carries its file name in the key.
        val params = mapOf(
            "data[file]\"; filename=\"${file.name}" to
                file.asRequestBody(URLConnection.guessContentTypeFromName(file.name)?.toMediaTypeOrNull()),
            "data[caption]" to caption.toRequestBody(),
            "data[tagged_event_attendee_ids]" to taggedUsers.joinToString(",") { it.eventAttendeeId.toString() }.toRequestBody()
        )
        // For the map built above, guessContentTypeFromName returns null for an unknown extension,
        // which leaves the file part without a media type. An empty tag list sends an empty
        // string, and attendees with ids 4 and 9 send "4,9".
        RetroService.createRetrofitService(PrefUtils.getPrefUserToken(context))
            .postImageFile(PrefUtils.getPrefCurrentEventId(context), cameraId, params)
            .enqueue(object : Callback<ResponseBody> {
                // Retrofit on Android delivers these callbacks on the main thread, so values are
                // set directly. Any HTTP status outside 2xx counts as a failed upload.
                override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                    _isLoading.value = false
                    _uploaded.value = response.isSuccessful
                }

                // Network errors, timeouts and cancellation end up here and also report failure.
                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    _isLoading.value = false
                    _uploaded.value = false
                }
            })
    }
}
