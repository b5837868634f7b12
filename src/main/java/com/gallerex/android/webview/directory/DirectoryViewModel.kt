/*
 * Supplies the directory screen with the current event and one attendee's HTML page, both fetched
 * from EventRepository inside liveData builders, plus a loading flag that is true while that HTML
 * request runs.
 */
package com.gallerex.android.webview.directory

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import com.gallerex.android.EventRepository
import com.gallerex.android.events.EventsListModel

class DirectoryViewModel : ViewModel() {

    private val eventRepo: EventRepository = EventRepository

    val currentEvent = liveData<EventsListModel.Event?> { eventRepo.currentEvent.apply { emit(eventRepo.currentEvent) } }

    private val _isLoading = MutableLiveData<Boolean>(false)
    val isLoading: LiveData<Boolean> get() = _isLoading

    fun getAttendeeHtml(directoryId: Int, directoryAttendeeId: Int): LiveData<String> =
        liveData {
            _isLoading.value = true
            val result = eventRepo.directoryDetails(directoryId, directoryAttendeeId)
            if (result.isFailure) {
                result.exceptionOrNull()?.message?.let {
                }
            }
            // A failed fetch emits an empty string, which the activity skips as blank, so nothing
            // is loaded into the page.
            emit(result.getOrDefault(""))
            _isLoading.value = false
        }

    companion object {
        private const val TAG = "DirectoryViewModel"
    }
}
