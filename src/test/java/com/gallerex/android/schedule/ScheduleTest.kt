/*
 * Tests the schedule screen and its view model against the StandIn server, with the current event
 * and a signed-in RetrofitClient set before each test. UI tests open ScheduleActivity, wait until
 * the keynote appears, and search the view tree for cards and chips by their text; they cover day
 * tabs, the calendar insert intent, bookmarks reaching the server, rebinding a card and the
 * network-error dialog. View-model tests call fetchSchedule directly, wait on the LiveData, and
 * check tag filters, search and the upcoming-day index through the session ids of each day.
 */
package com.gallerex.android.schedule

import android.content.Intent
import android.provider.CalendarContract
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.galberio.eventapp.R
import com.gallerex.android.AppTestRunner
import com.gallerex.android.EventRepository
import com.gallerex.android.TestSupport.waitFor
import com.gallerex.android.api.RetrofitClient
import com.gallerex.android.events.EventsListModel
import com.gallerex.android.schedule.data.Schedule
import com.google.android.material.card.MaterialCardView
import com.google.android.material.chip.Chip
import com.google.android.material.tabs.TabLayout
import com.google.gson.Gson
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.server.StandIn
import java.time.LocalDate

/** The native schedule of event 1 for Ada, from the API stand-in's seed (ids 1001-1005 over three days). */
@RunWith(AppTestRunner::class)
class ScheduleTest {

    /** What the event web view sets before it starts the schedule: the event and the signed-in API client. */
    @Before
    fun openEvent() {
        // Only mId is set; every other event field stays unset.
        EventRepository.currentEvent = Gson().fromJson("{\"mId\":\"1\"}", EventsListModel.Event::class.java)
        RetrofitClient.initAuth()
        // login runs blocking and getOrThrow fails the setup if it did not succeed; the returned
        // token then configures the client.
        RetrofitClient.init(runBlocking { EventRepository.login("ada@example.com", "secret1", "test") }.getOrThrow().data.token)
    }

    private fun openSchedule(): ScheduleActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), ScheduleActivity::class.java)
        val activity = Robolectric.buildActivity(ScheduleActivity::class.java, intent).setup().get()
        // The schedule loads asynchronously, so the screen counts as open only once the keynote
        // title is on screen.
        waitFor { texts(activity.window.decorView).contains("Opening Keynote") }
        return activity
    }

    /**
     * Collects text depth-first from TextViews; any other leaf view contributes nothing.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * Depth-first, checking a view before its children, and returns the first match or null.
     */
    private fun find(view: View, match: (View) -> Boolean): View? = if (match(view)) view
        else (view as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it), match) } }

    private fun card(root: View, title: String) = find(root) { it is MaterialCardView && texts(it).contains(title) }

    private fun chip(root: View, text: String) = find(root) { it is Chip && it.text == text }

    /**
     * Registers an empty observer so the LiveData is active, then runs the main looper until it
     * holds a value.
     */
    private fun <T> LiveData<T>.await(): T {
        observeForever {}
        waitFor { value != null }
        return value!!
    }

    /**
     * Turns the days into one id list per day, such as [[1001, 1002], [1003]].
     */
    private fun ids(days: List<Schedule>) = days.map { day -> day.items.map { it.id } }

    private fun loaded() = ScheduleViewModel().apply { fetchSchedule(); schedule.await() }

    @Test
    fun showsDayTabsAndCardsBookmarksAndAddsToCalendar() {
        val activity = openSchedule()
        val tabs = activity.findViewById<TabLayout>(R.id.tab_layout)
        // One tab per seeded day.
        assertEquals(listOf("Tue, Jan 19", "Wed, Jan 20", "Thu, Jan 21"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text })
        val keynote = card(activity.window.decorView, "Opening Keynote")!!
        assertTrue(texts(keynote).containsAll(listOf("9:00 AM - 10:00 AM", "Main Hall", "Keynote", "Charles Babbage")))

        keynote.findViewById<View>(R.id.calendar).performClick()
        val insert = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_INSERT, insert.action)
        assertEquals("Opening Keynote", insert.getStringExtra(CalendarContract.Events.TITLE))

        keynote.findViewById<View>(R.id.bookmark).performClick()
        // The bookmark reaches the server asynchronously, so the test waits until it holds 1001
        // for this user and event 1.
        waitFor { 1001L in StandIn.server().bookmarks("ada@example.com", 1) }
        // A reload from the stand-in shows it bookmarked; un-bookmarking there removes it again.
        val reloaded = openSchedule()
        // The reloaded screen already loaded its schedule in openSchedule, so the value is read
        // directly.
        val days = ViewModelProvider(reloaded)[ScheduleViewModel::class.java].schedule.value!!
        assertTrue(days[0].items.first { it.id == 1001L }.bookmark)
        // The "Bookmarked" filter keeps the days with bookmarks; un-bookmarking under it drops the keynote's day.
        reloaded.findViewById<View>(R.id.search_button).performClick()
        reloaded.findViewById<View>(R.id.filter_button).performClick()
        // The filter dialog's chips appear after the dialog is built, so the test waits for the
        // Bookmarked chip.
        waitFor { ShadowDialog.getLatestDialog()?.let { chip(it.window!!.decorView, "Bookmarked") } != null }
        chip(ShadowDialog.getLatestDialog().window!!.decorView, "Bookmarked")!!.performClick()
        val dayTabs = reloaded.findViewById<TabLayout>(R.id.tab_layout)
        // Two days remain: the keynote's day and one other that has a bookmark.
        waitFor { dayTabs.tabCount == 2 }
        card(reloaded.window.decorView, "Opening Keynote")!!.findViewById<View>(R.id.bookmark).performClick()
        // Both the server and the tabs must change: removing the keynote's bookmark leaves only
        // the Wed, Jan 20 tab.
        waitFor { 1001L !in StandIn.server().bookmarks("ada@example.com", 1) && dayTabs.tabCount == 1 }
        assertEquals("Wed, Jan 20", dayTabs.getTabAt(0)!!.text)
    }

    @Test
    fun aCardBoundAgainShowsItsNewDetailsAndNoCalendarAppIsReported() {
        val activity = openSchedule()
        val keynote = card(activity.window.decorView, "Opening Keynote")!!
        val day = ViewModelProvider(activity)[ScheduleViewModel::class.java].schedule.value!![0].items
        val workshop = day.first { it.id == 1002L }
        // The keynote as a refreshed schedule would bring it: in the workshop's room, with its tag and hosts, one with no last name.
        val holder = (keynote.parent as RecyclerView).getChildViewHolder(keynote) as AgendaViewHolder
        holder.bind(day.first { it.id == 1001L }.copy(locations = workshop.locations, tagIds = workshop.tagIds,
            speakers = workshop.speakers + workshop.speakers[0].copy(id = 9, firstName = "Hypatia", lastName = ""),
            speakerSections = workshop.speakerSections))
        // The added speaker has an empty last name, so the card shows the first name with a
        // trailing space, "Hypatia ".
        waitFor { texts(keynote).containsAll(listOf("Room 1.01", "Workshop", "Hosts:", "Ada Lovelace", "Grace Hopper", "Hypatia ")) }
        // None of the keynote's old texts remain, so binding replaced the views' contents rather
        // than adding to them.
        assertTrue(texts(keynote).none { it in listOf("Main Hall", "Keynote", "Keynote:", "Charles Babbage") })

        // checkActivities(true) makes startActivity fail when no activity resolves the intent,
        // which is how a device with no calendar app is set up.
        shadowOf(activity.application).checkActivities(true)
        keynote.findViewById<View>(R.id.calendar).performClick()
        assertTrue(texts(ShadowDialog.getLatestDialog().window!!.decorView).contains(activity.getString(R.string.alert_no_app)))
    }

    @Test
    fun failedRequestsShowTheNetworkError() {
        val activity = openSchedule()
        val networkError = activity.getString(R.string.network_error)
        // True only while a showing dialog contains the network error text.
        fun errorShown() = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.let { texts(it.window!!.decorView) }?.contains(networkError) == true
        // The session ends: a bookmark tap and the next load both fail.
        RetrofitClient.init("signed-out")
        card(activity.window.decorView, "Opening Keynote")!!.findViewById<View>(R.id.bookmark).performClick()
        waitFor { errorShown() }
        ShadowDialog.getLatestDialog().dismiss()
        // A fresh screen's load also fails; its dialog takes the place of the dismissed one.
        Robolectric.buildActivity(ScheduleActivity::class.java, Intent(activity, ScheduleActivity::class.java)).setup()
        waitFor { errorShown() }
    }

    @Test
    fun tagFilterKeepsMatchingSessionsAndBookmarkedOnesOnce() {
        val vm = loaded()
        // applyFilter toggles the tag found by its text.
        fun toggle(text: String) = vm.applyFilter(vm.tags.value!!.first { it.text == text })
        toggle("Workshop")
        // Only 1002, on the first day, carries the Workshop tag.
        assertEquals(listOf(listOf(1002L)), ids(vm.schedule.value!!))
        toggle("Bookmarked")
        // Adding Bookmarked also keeps 1003 on the second day, so the checked filters combine as a
        // union.
        assertEquals(listOf(listOf(1002L), listOf(1003L)), ids(vm.schedule.value!!))
        toggle("Keynote")
        // With Keynote, 1001 joins the first day and 1005 a third; a session matching several
        // filters still appears once.
        assertEquals(listOf(listOf(1001L, 1002L), listOf(1003L), listOf(1005L)), ids(vm.schedule.value!!))
        vm.clearFilters()
        // Clearing restores all five seeded sessions and unchecks every tag.
        assertEquals(5, vm.schedule.value!!.sumOf { it.items.size })
        assertTrue(vm.tags.value!!.none { it.isChecked })
    }

    @Test
    fun searchKeepsTheMatchingSessionsOfEachDay() {
        val vm = loaded()
        // The query matches regardless of case.
        assertEquals(listOf(listOf(1002L)), ids(vm.search("ENGINES OF").await()))
        assertEquals(listOf(listOf(1004L)), ids(vm.search("networking").await()))
        assertEquals(listOf(listOf(1005L)), ids(vm.search("look ahead").await()))
        // A blank query keeps all three days.
        assertEquals(3, vm.search(" ").await().size)
    }

    @Test
    fun opensOnTheFirstDayFromToday() {
        val vm = loaded()
        val dates = vm.schedule.value!!.map { LocalDate.parse(it.scheduledDate) }
        // The seed's days are fixed (2027-01-19 to 21): the first not before today, else the first day.
        assertEquals(dates.indexOfFirst { !it.isBefore(LocalDate.now()) }.coerceAtLeast(0), vm.findUpcomingAgenda())
    }
}
