/*
 * Presents the schedule's tags as checkable chips in a bottom sheet that shares ScheduleViewModel
 * with its host activity, so filter changes made here reach the schedule directly. Colors come
 * from EventTheme: the background and title follow the content theme, and the clear action uses
 * the primary color. Clear and chip clicks only call the view model; the chips redraw when the
 * tags LiveData emits again.
 */
package com.gallerex.android.schedule.filter

import android.content.res.ColorStateList
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.activityViewModels
import com.gallerex.android.api.model.events.EventTheme
import com.gallerex.android.schedule.ScheduleViewModel
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import com.galberio.eventapp.R

/**
 * The tag filter: one chip per visible tag ("Bookmarked" first), toggled through the schedule's
 * shared view model.
 */
class FilterFragment : BottomSheetDialogFragment() {
    /**
     * Scoped to the activity, so this sheet and the schedule screen get the same instance.
     */
    private val viewModel: ScheduleViewModel by activityViewModels()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_filter, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.setBackgroundColor(EventTheme.contentBackgroundColor)
        view.findViewById<TextView>(R.id.filter_title).setTextColor(EventTheme.contentBackgroundTextColor)
        view.findViewById<TextView>(R.id.filter_clear).apply {
            setTextColor(EventTheme.primaryColor)
            setOnClickListener { viewModel.clearFilters() }
        }
        val chipGroup = view.findViewById<ChipGroup>(R.id.filter_tags)
        // Chips are rebuilt on every emission, so each click passes the tag of the latest list.
        viewModel.tags.observe(viewLifecycleOwner) { tags ->
            chipGroup.removeAllViews()
            // Hidden tags get no chip, and the chips follow the order of the emitted list.
            tags.filter { it.isVisible }.forEach { tag ->
                chipGroup.addView(Chip(requireContext()).apply {
                    text = tag.text
                    isCheckable = true
                    isCheckedIconVisible = true
                    // The checked state comes from the tag, so each rebuild shows what the view
                    // model holds rather than a local toggle.
                    isChecked = tag.isChecked
                    chipBackgroundColor = ColorStateList.valueOf(tag.color)
                    setTextColor(tag.textColor)
                    // The click hands the tag to applyFilter; any change shows up only through the
                    // next emission.
                    setOnClickListener { viewModel.applyFilter(tag) }
                })
            }
        }
    }
}
