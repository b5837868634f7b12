/*
 * Holds an event's schedule, its filter tags and loading and error state for a screen, loading
 * them through EventRepository inside viewModelScope. fetchSchedule fills scheduleList, the
 * unfiltered master copy, and publishes it. applyFilter, clearFilters and onBookmarked change tags
 * or agendas, then rebuild the visible schedule from that master copy through filterSchedule. A
 * bookmark toggle updates the local copy at once while the repository call runs in the background.
 * search derives its own LiveData from whatever schedule currently shows.
 */
package com.gallerex.android.schedule

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import androidx.lifecycle.viewModelScope

import com.gallerex.android.EventRepository
import com.gallerex.android.schedule.data.Agenda
import com.gallerex.android.schedule.data.Schedule
import com.gallerex.android.schedule.data.Tag

import java.time.LocalDate

import kotlinx.coroutines.launch

class ScheduleViewModel : ViewModel() {

    companion object {
        private const val TAG = "ScheduleViewModel"
    }

    private val eventRepo = EventRepository

    val currentEvent = liveData {
        emit(eventRepo.currentEvent)
    }

    private val _isLoading = MutableLiveData(false)

    /**
     * Unfiltered master list; _schedule holds either this list or a filtered copy built from it.
     */
    private val scheduleList = mutableListOf<Schedule>()
    private val _schedule = MutableLiveData<List<Schedule>>()
    val schedule: LiveData<List<Schedule>>
        get() = _schedule

    private val _tags = MutableLiveData<List<Tag>>()
    val tags: LiveData<List<Tag>>
        get() = _tags

    private val _error = MutableLiveData<Throwable?>()
    val error: LiveData<Throwable?>
        get() = _error

    /**
     * True while a bookmark call runs; onBookmarked ignores taps until it is cleared.
     */
    private var bookmarking = false

    fun isLoading(): LiveData<Boolean> = _isLoading

    fun fetchSchedule() {
        viewModelScope.launch {
            _isLoading.value = true
            _error.value = null
            // On failure the previous list and tags stay as they were; on success the new list is
            // published unfiltered.
            eventRepo.getSchedule().onSuccess {
                scheduleList.clear()
                scheduleList.addAll(it)
                _schedule.value = scheduleList
                _tags.value = eventRepo.tags
            }.onFailure {
                _error.value = it
            }
            // Reached after either outcome, so loading always ends.
            _isLoading.value = false
        }
    }

    /**
     * Returns the master-list index of the first day dated today or later. For yesterday, today
     * and tomorrow the result is 1; if every day is past, upcoming is null, indexOfFirst gives -1
     * and maxOf turns it into 0. scheduledDate must be ISO text that LocalDate.parse accepts.
     */
    fun findUpcomingAgenda(): Int {
        if (scheduleList.isEmpty()) return 0

        val currentDate = LocalDate.now()
        val upcoming = scheduleList.map {
            LocalDate.parse(it.scheduledDate)
        }.filter {
            it.isEqual(currentDate) || it.isAfter(currentDate)
        }.sorted().firstOrNull()
        val upcomingIndex = scheduleList.indexOfFirst {
            it.scheduledDate == upcoming?.toString()
        }
        return maxOf(0, upcomingIndex)
    }

    /**
     * The tag is found by equality, so its isChecked must match the stored one; when tags are
     * unset or the tag is not found, nothing happens.
     */
    fun applyFilter(tag: Tag) {
        _tags.value?.toMutableList()?.let { tags ->
            if (tag in tags) {
                val index = tags.indexOf(tag)
                if (index >= 0 && index < tags.size) {
                    tags[index] = tag.copy(isChecked = !tag.isChecked)
                    _tags.value = tags
                    filterSchedule()
                }
            }
        }
    }

    /**
     * Expects _tags to hold a value. Keeps agendas whose numeric tagIds include any checked tag
     * id, and drops days left empty.
     */
    private fun filterSchedule() {
        val tags = _tags.value!!
        val filteredTagIds = tags.filter { it.isChecked }.map { it.id }
        if (filteredTagIds.isEmpty()) {
            _schedule.value = scheduleList
            return
        }

        val mutableSchedule = mutableListOf<Schedule>()
        scheduleList.forEach { schedule ->
            val items = mutableListOf<Agenda>()
            items.addAll(
                schedule.items.filter { agenda ->
                    agenda.tagIds?.map {
                        it.toInt()
                    }?.any {
                        it in filteredTagIds
                    } == true
                }
            )
            // Tag id 1 also pulls in bookmarked agendas: with ids 1 and 3 checked, a bookmarked
            // agenda tagged only 5 is kept as well.
            if (1 in filteredTagIds) {
                // Saved agenda is being clicked
                items.addAll(schedule.items.filter {
                    it.bookmark && it !in items
                })
            }

            if (items.isNotEmpty()) {
                mutableSchedule.add(schedule.copy(items = items))
            }
        }
        _schedule.value = mutableSchedule
    }

    fun clearFilters() {
        val tags = _tags.value ?: return
        _tags.value = tags.map { currentTag ->
            currentTag.copy(isChecked = false)
        }
        // With every tag unchecked this republishes the full master list.
        filterSchedule()
    }

    /**
     * The API call receives the agenda before the flip, so its current bookmark value decides
     * between remove and add.
     */
    fun onBookmarked(agenda: Agenda) {
        if (bookmarking) return

        callBookmarkApi(agenda)

        val updatedAgenda = agenda.copy(bookmark = !agenda.bookmark)
        var itemSchedule: Schedule? = null
        scheduleList.forEach { schedule ->
            val isCurrentScheduleAgendaFound = schedule.items.toMutableList().let { currentScheduleAgendas ->
                val index = currentScheduleAgendas.indexOfFirst { it.id == agenda.id }
                if (index != -1) {
                    currentScheduleAgendas[index] = updatedAgenda
                    itemSchedule = schedule.copy(items = currentScheduleAgendas)
                    true
                } else false
            }
            // return@forEach ends only this lambda call, so every day is checked and itemSchedule
            // keeps the last day containing the agenda id.
            if (isCurrentScheduleAgendaFound) return@forEach
        }

        if (itemSchedule != null) {
            val tempList = mutableListOf<Schedule>().apply {
                addAll(scheduleList)
            }
            // The day is located in the master list by scheduledDate and swapped in through a
            // copy, then filters are reapplied to it.
            val itemScheduleIndex = scheduleList.find {
                it.scheduledDate == itemSchedule?.scheduledDate
            }?.run {
                scheduleList.indexOf(this)
            } ?: return
            if (itemScheduleIndex == -1) return
            tempList[itemScheduleIndex] = itemSchedule!!
            scheduleList.clear()
            scheduleList.addAll(tempList)
            filterSchedule()
        }
    }

    private fun callBookmarkApi(agenda: Agenda) {
        viewModelScope.launch {
            bookmarking = true
            if (agenda.bookmark) {
                eventRepo.removeBookmark(agenda)
            } else {
                eventRepo.bookmark(agenda)
            }.onSuccess {
                // TODO: Handle success
            }.onFailure {
                // A failure does not undo the local toggle already made by onBookmarked.
                _error.value = it
            }
            bookmarking = false
        }
    }

    /**
     * A blank query follows schedule live. Otherwise it emits one snapshot of the days with an
     * agenda matching, case-insensitively, each with only its matching agendas.
     */
    fun search(query: String) = liveData {
        if (query.isBlank()) {
            emitSource(schedule)
        } else {
            // The snapshot is taken from the already filtered schedule; a null value yields an
            // empty list.
            emit(schedule.value?.map {
                it.copy(items = it.items.filter { agenda -> agenda.name.contains(query, true)
                        || agenda.description?.contains(query, true) == true })
            }?.filter { it.items.isNotEmpty() } ?: emptyList())
        }
    }
}
