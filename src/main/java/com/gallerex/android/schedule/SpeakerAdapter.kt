/*
 * Shows a flat list of section headers and speakers in a RecyclerView. getItemViewType maps each
 * item's type to a view type, onCreateViewHolder inflates the matching layout and holder for it,
 * and onBindViewHolder hands the item to that holder's bind. submitList replaces the whole list at
 * once.
 */
package com.gallerex.android.schedule

import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.gallerex.android.schedule.data.Speaker
import com.gallerex.android.schedule.data.SpeakerItem
import com.gallerex.android.schedule.data.SpeakerSection
import com.galberio.eventapp.R

/**
 * Both view types are negative and are only compared with each other; any other value makes
 * onCreateViewHolder throw.
 */
private const val ITEM_SECTION = -1
private const val ITEM_SPEAKER = -2

// Initials drawables generated for speakers without an image, keyed by speaker
internal val drawableMap = mutableMapOf<Speaker, Drawable>()

class SpeakerAdapter : RecyclerView.Adapter<SpeakerItemViewHolder<in SpeakerItem>>() {
    private val speakerItems = mutableListOf<SpeakerItem>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SpeakerItemViewHolder<SpeakerItem> {
        val inflater = LayoutInflater.from(parent.context)
        val holder = when (viewType) {
            ITEM_SPEAKER -> inflater.inflate(R.layout.item_speaker, parent, false)
                .run(::SpeakerViewHolder)
            ITEM_SECTION -> inflater.inflate(R.layout.item_speaker_section, parent, false)
                .run(::SectionViewHolder)
            else -> throw IllegalArgumentException("Unknown viewType $viewType")
        }

        // The cast is unchecked, but getItemViewType picks the holder from the item's type, so
        // each holder only receives its own kind of item.
        @Suppress("UNCHECKED_CAST")
        return holder as SpeakerItemViewHolder<SpeakerItem>
    }

    override fun onBindViewHolder(holder: SpeakerItemViewHolder<in SpeakerItem>, position: Int) {
        // With an empty list there is nothing to bind, so the holder is left as it was.
        if (speakerItems.isEmpty() || (position > speakerItems.size)) return

        val item = speakerItems[position]
        holder.bind(item)
    }

    override fun getItemCount() = speakerItems.size

    // With no else branch, this when compiles only because SpeakerSection and Speaker cover every
    // SpeakerItem.
    override fun getItemViewType(position: Int) = when (speakerItems[position]) {
        is SpeakerSection -> ITEM_SECTION
        is Speaker -> ITEM_SPEAKER
    }

    fun submitList(list: List<SpeakerItem>) {
        speakerItems.clear()
        speakerItems.addAll(list)
        // Every row is redrawn, with no diffing against the previous list.
        notifyDataSetChanged()
    }
}
