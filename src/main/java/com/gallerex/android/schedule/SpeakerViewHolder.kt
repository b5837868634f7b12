/*
 * Binds one Speaker to a row with an avatar, full name and job title. The name and title colours
 * come from EventTheme once, when the holder is created, not on each bind. A speaker with no image
 * URL gets a rectangle of initials, which is built once per speaker and kept in drawableMap so
 * later binds reuse it.
 */
package com.gallerex.android.schedule

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.amulyakhare.textdrawable.TextDrawable
import com.gallerex.android.api.model.events.EventTheme
import com.gallerex.android.schedule.data.Speaker
import com.gallerex.android.schedule.data.fullName
import com.gallerex.android.util.getFontCompat
import com.gallerex.android.util.load
import com.galberio.eventapp.R
import java.util.Locale

class SpeakerViewHolder(itemView: View) : SpeakerItemViewHolder<Speaker>(itemView) {
    private val imageView: ImageView = itemView.findViewById(R.id.speaker_avatar)
    private val fullName: TextView = itemView.findViewById<TextView>(R.id.full_name).apply {
        setTextColor(EventTheme.contentBackgroundTextColor)
    }
    private val jobTitle: TextView = itemView.findViewById<TextView>(R.id.job_title).apply {
        setTextColor(EventTheme.contentBackgroundTextColor)
    }

    override fun bind(speakerItem: Speaker) {
        if (speakerItem.imageUrl == null) {
            // An empty first or last name adds no letter; "ada" and "lovelace" give "AL", and
            // Locale.ROOT keeps that independent of device locale.
            val initialsText = "${speakerItem.firstName.take(1).toUpperCase(Locale.ROOT)}${speakerItem.lastName.take(1).toUpperCase(Locale.ROOT)}"
            val drawable =
                drawableMap.getOrPut(speakerItem) {
                    TextDrawable.builder()
                        .beginConfig()
                        .useFont(imageView.context.getFontCompat(R.font.opensans_regular)!!)
                        .textColor(EventTheme.primaryTextColor)
                        .endConfig()
                        .buildRect(
                            initialsText,
                            EventTheme.primaryColor
                        )
                }
            imageView.setImageDrawable(drawable)
        } else {
            imageView.load(speakerItem.imageUrl)
        }

        fullName.text = speakerItem.fullName

        if (speakerItem.jobTitle.isNullOrBlank()) {
            // Holders are recycled, so both branches set visibility; otherwise a row hidden for
            // one speaker would stay hidden for the next.
            jobTitle.visibility = View.GONE
        } else {
            jobTitle.visibility = View.VISIBLE
            jobTitle.text = speakerItem.jobTitle
        }
    }
}
