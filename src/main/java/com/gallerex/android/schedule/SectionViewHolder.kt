/*
 * Shows a speaker-list section header. itemView must itself be a TextView, which is colored once
 * with the event theme's content text color and gets the section's displayName on each bind.
 */
package com.gallerex.android.schedule

import android.view.View
import android.widget.TextView

import com.gallerex.android.api.model.events.EventTheme
import com.gallerex.android.schedule.data.SpeakerSection
import com.gallerex.android.schedule.data.displayName

class SectionViewHolder(itemView: View) : SpeakerItemViewHolder<SpeakerSection>(itemView) {
    private val sectionName: TextView = itemView as TextView

    init {
        sectionName.setTextColor(EventTheme.contentBackgroundTextColor)
    }

    override fun bind(speakerItem: SpeakerSection) {
        sectionName.text = speakerItem.displayName
    }

}
