/*
 * Base row holder; each subclass fixes T to the one SpeakerItem type it binds.
 */
package com.gallerex.android.schedule

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.gallerex.android.schedule.data.SpeakerItem

abstract class SpeakerItemViewHolder<T : SpeakerItem>(itemView: View) :
    RecyclerView.ViewHolder(itemView) {
    abstract fun bind(speakerItem: T)
}
