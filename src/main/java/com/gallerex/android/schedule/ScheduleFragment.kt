/*
 * Shows an event schedule as swipeable day pages with date tabs, plus a search bar that swaps
 * places with the toolbar. onViewCreated sets up the views through initViews, asks the shared view
 * model to fetch, then observes loading, error and schedule LiveData. Each schedule emission
 * refreshes the tab labels in dates and submits one item list per day to the pager adapter. Tabs
 * are attached once, on the first non-null schedule, and the first emission also jumps to the page
 * chosen by findUpcomingAgenda. Search results go through the same dates and adapter path, and the
 * tab styling switches each label between bold and regular fonts as the selection changes.
 */
package com.gallerex.android.schedule

import android.graphics.Typeface
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.LiveData
import androidx.viewpager2.widget.ViewPager2
import com.gallerex.android.api.model.events.EventTheme
import com.gallerex.android.schedule.data.Schedule
import com.gallerex.android.schedule.filter.FilterFragment
import com.gallerex.android.ui.BaseFragment
import com.gallerex.android.util.AlertDialogUtils
import com.gallerex.android.util.hideKeyboard
import com.gallerex.android.util.showKeyboard
import com.google.android.material.progressindicator.CircularProgressIndicator
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.google.android.material.textfield.TextInputLayout
import com.joanzapata.iconify.IconDrawable
import com.joanzapata.iconify.fonts.FontAwesomeIcons
import com.galberio.eventapp.R

class ScheduleFragment : BaseFragment(R.layout.fragment_schedule) {
    private lateinit var toolbarLayout: ViewGroup
    private lateinit var searchLayout: ViewGroup
    private lateinit var progressBar: CircularProgressIndicator
    internal lateinit var noDataLabel: TextView
    private lateinit var tabLayout: TabLayout
    private lateinit var viewPager: ViewPager2
    /**
     * Scoped to the host activity by activityViewModels, so the same instance outlives this
     * fragment's view.
     */
    private val viewModel: ScheduleViewModel by activityViewModels()
    /**
     * Created on first access, when initViews assigns it to the pager; bookmark events go straight
     * to viewModel.onBookmarked.
     */
    internal val pagerAdapter: PagerAdapter by lazy {
        PagerAdapter(viewModel::onBookmarked)
    }

    /**
     * Cleared after the first non-null schedule, so the jump to the upcoming agenda happens once
     * per fragment instance and later updates keep the page the user is on.
     */
    private var isInitialLoad = true

    /**
     * Tabs are attached once; their labels follow the dates of the days last shown.
     */
    private var dates = listOf<String>()
    /**
     * Keeps a second TabLayoutMediator from being attached when later schedules arrive.
     */
    private var setupApplied = false
    private var stylingApplied = false

    private val filterFragment by lazy { FilterFragment() }

    /**
     * The results of the query last typed; they stop being observed when the next query starts.
     */
    private var searchResults: LiveData<List<Schedule>>? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews(view)
        viewModel.fetchSchedule()

        viewModel.isLoading().observe(viewLifecycleOwner) { isLoading ->
            progressBar.visibility = if (isLoading) View.VISIBLE else View.GONE
        }

        // Only whether an error is present matters here; the dialog always uses the fixed network
        // strings, not the error's content.
        viewModel.error.observe(viewLifecycleOwner) { error ->
            if (error != null) {
                AlertDialogUtils.showErrorAlertDialog(
                    requireContext(),
                    getString(R.string.error_dialog_network_title),
                    getString(R.string.network_error),
                )
            }
        }

        viewModel.schedule.observe(viewLifecycleOwner) { schedule ->
            if (schedule != null) {
                // Updated before submitList so the mediator's label callback reads the new dates
                // when the page count changes.
                dates = schedule.map { it.formattedDate }
                if (!setupApplied) {
                    setupTabLayout()
                    setupApplied = true
                }
                tabLayout.visibility = View.VISIBLE
                // Each Schedule entry becomes one page; for example, three days give three pages
                // whose tabs are labelled dates[0], dates[1] and dates[2].
                pagerAdapter.submitList(schedule.map { it.items })
                noDataLabel.visibility = View.GONE
                if (isInitialLoad) {
                    val index = viewModel.findUpcomingAgenda()
                    // Passing false jumps straight to the page without a scroll animation.
                    viewPager.setCurrentItem(index, false)
                    isInitialLoad = false
                }
            }
        }
    }

    private fun initViews(rootView: View) {
        toolbarLayout = rootView.findViewById(R.id.toolbar_layout)
        toolbarLayout.setBackgroundColor(EventTheme.primaryColor)

        searchLayout = rootView.findViewById(R.id.search_layout)
        searchLayout.setBackgroundColor(EventTheme.primaryColor)

        noDataLabel = rootView.findViewById(R.id.label_no_data)
        noDataLabel.setTextColor(EventTheme.primaryTextColor)

        progressBar = rootView.findViewById(R.id.progressIndicator)
        progressBar.setIndicatorColor(EventTheme.primaryColor)

        val searchInput = searchLayout.findViewById<TextInputLayout>(R.id.search_input)
        searchInput.setBoxStrokeColor(EventTheme.primaryTextColor)
        val text: EditText? = searchInput.editText
        text?.setTextColor(EventTheme.primaryTextColor)

        val searchButton = toolbarLayout.findViewById<ImageView>(R.id.search_button)
        searchButton?.let { button ->
            button.setOnClickListener {
                // INVISIBLE rather than GONE keeps the toolbar's space in the layout while the
                // search bar is showing.
                searchLayout.visibility = View.VISIBLE
                toolbarLayout.visibility = View.INVISIBLE
                text?.showKeyboard()
            }
            button.setColorFilter(EventTheme.primaryTextColor)
        }

        val backButton = toolbarLayout.findViewById<ImageView>(R.id.back)
        backButton?.let { button ->
            button.setOnClickListener {
                requireActivity().finish()
            }
            button.setColorFilter(EventTheme.primaryTextColor)
        }

        val screenText = toolbarLayout.findViewById<TextView>(R.id.screen_text)
        screenText.setTextColor(EventTheme.primaryTextColor)

        val closeButton = searchLayout.findViewById<ImageView>(R.id.close_button)
        closeButton?.let { button ->
            button.setOnClickListener {
                // Closing only swaps the bars back; the query text and the pages last submitted
                // from search stay as they are.
                searchLayout.visibility = View.GONE
                toolbarLayout.visibility = View.VISIBLE
                text?.hideKeyboard()
            }
            button.setColorFilter(EventTheme.primaryTextColor)
        }

        val filterButton = searchLayout.findViewById<ImageView>(R.id.filter_button)
        filterButton?.let { button ->
            button.visibility = View.VISIBLE
            button.setImageDrawable(IconDrawable(requireContext(), FontAwesomeIcons.fa_sliders)
                .color(EventTheme.primaryTextColor)
                .actionBarSize())
            button.setOnClickListener {
                val fm = requireActivity().supportFragmentManager
                // The same lazily created FilterFragment is shown each time, on the activity's
                // fragment manager.
                filterFragment.show(fm, null)
            }
        }

        text?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {}

            // Every edit starts a new search, including an empty query when the field is cleared.
            // The earlier LiveData loses its observers first, so results from an older query
            // cannot overwrite those of a newer one.
            override fun afterTextChanged(s: Editable?) {
                s?.let {
                    searchResults?.removeObservers(viewLifecycleOwner)
                    searchResults = viewModel.search(it.toString())
                    searchResults?.observe(viewLifecycleOwner) { schedule ->
                        if (schedule != null) {
                            // Unlike the main schedule observer, this path leaves tab visibility
                            // and the current page unchanged.
                            dates = schedule.map { it.formattedDate }
                            pagerAdapter.submitList(schedule.map { it.items })
                            noDataLabel.visibility = View.GONE
                        }
                    }
                }
            }
        })

        tabLayout = rootView.findViewById(R.id.tab_layout)
        tabLayout.setBackgroundColor(EventTheme.contentBackgroundColor)
        tabLayout.setSelectedTabIndicatorColor(EventTheme.primaryColor)
        viewPager = rootView.findViewById(R.id.view_pager)
        viewPager.adapter = pagerAdapter
        // One page on each side of the current page is kept created.
        viewPager.offscreenPageLimit = 1
        viewPager.setBackgroundColor(EventTheme.contentBackgroundColor)
    }

    /**
     * Attaches the TabLayoutMediator that labels each tab from dates, then applies the font
     * styling the first time only.
     */
    private fun setupTabLayout() {
        // Tab labels are read from dates, so a position must be below its size.
        TabLayoutMediator(tabLayout, viewPager) { tab, position ->
            tab.text = dates[position]
        }.attach()

        // Guards against stacking a second tab-selection listener, which would apply every font
        // change twice.
        if (!stylingApplied) {
            applyFontAndStyling()
            stylingApplied = true
        }
    }

    private fun applyFontAndStyling() {
        // Both fonts are loaded once here and captured by the listener below, so they are not
        // reloaded on each tab change.
        val typefaceBold = ResourcesCompat.getFont(requireContext(), R.font.opensans_bold)
        val typefaceRegular = ResourcesCompat.getFont(requireContext(), R.font.opensans_regular)

        // The tab strip is the first child of the TabLayout; each tab view holds its label at index 1.
        fun updateTabFont(position: Int, typeface: Typeface?) {
            val tabLayoutContainer = tabLayout.getChildAt(0) as ViewGroup
            val tabView = tabLayoutContainer.getChildAt(position) as LinearLayout
            val tabTextView = tabView.getChildAt(1) as TextView
            tabTextView.typeface = typeface
        }

        // The newly selected tab's label turns bold and the tab being left goes back to regular;
        // reselecting a tab changes nothing.
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                tab?.let {
                    updateTabFont(it.position, typefaceBold)
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
                tab?.let {
                    updateTabFont(it.position, typefaceRegular)
                }
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {}
        })
    }

    companion object {
        private const val TAG = "ScheduleFragment"
    }
}
