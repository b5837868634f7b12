/*
 * Fills a card view in a RecyclerView with one agenda: image, title, description, times, a plugin
 * button, bookmark and calendar icons, location rows, tag chips and a speaker list. The
 * constructor looks up the views once and applies theme colors. Bind then copies an agenda's
 * fields in, and it must run before the icons respond, because their click handlers read the
 * agenda stored by the latest bind. Location rows, chips and the speaker list are built once per
 * agenda and cached in maps, so a rebind only detaches and reattaches the cached views.
 */
package com.gallerex.android.schedule

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.GradientDrawable
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.core.graphics.ColorUtils
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.view.children
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.gallerex.android.EventRepository
import com.gallerex.android.api.model.events.EventTheme
import com.gallerex.android.schedule.data.Agenda
import com.gallerex.android.schedule.data.Location
import com.gallerex.android.schedule.data.SpeakerItem
import com.gallerex.android.util.getFontCompat
import com.gallerex.android.util.load
import com.google.android.material.card.MaterialCardView
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import com.joanzapata.iconify.IconDrawable
import com.joanzapata.iconify.fonts.FontAwesomeIcons
import com.galberio.eventapp.R

/**
 * Shared by every holder and keyed by the agenda itself, so an agenda whose speakers or sections
 * change gets its list built again.
 */
private val speakerMap: MutableMap<Agenda, List<SpeakerItem>> = mutableMapOf()

/**
 * onBookmarked defaults to a no-op and receives the bound agenda; the click handler does not
 * change the icon itself, so the new state shows only when the item is bound again.
 */
class AgendaViewHolder(
  itemView: View,
  private val onBookmarked: (agenda: Agenda) -> Unit = {},
) : RecyclerView.ViewHolder(itemView) {
  // Set by bind and read by the click listeners at click time, so a click always acts on the last
  // bound agenda; it is null before the first bind, and clicks then do nothing.
  private var currentAgenda: Agenda? = null
  private lateinit var calendarHelper: CalendarHelper

  private val context: Context
  // Per-holder caches keyed by agenda. Views are built the first time this holder binds an
  // agenda and reused when it binds an equal one again.
  private val locationTextViews: MutableMap<Agenda, List<TextView>> = mutableMapOf()
  private val chipsMap: MutableMap<Agenda, List<Chip>> = mutableMapOf()
  private val chipGroup: ChipGroup
  private val title: TextView
  private val description: TextView
  private val recyclerSpeakers: RecyclerView
  private val imageView: ImageView
  private val detailPageIcon: ImageView
  private val bookmarkIcon: ImageView
  private val calendarIcon: ImageView
  private val time: TextView
  private val pluginButtons: ViewGroup
  private val locationsContainer: LinearLayout

  init {
    (itemView as? MaterialCardView)?.apply {
      setCardBackgroundColor(EventTheme.contentBackgroundColor)
      radius = 20f
    }

    if (!::calendarHelper.isInitialized) {
      calendarHelper = CalendarHelper(itemView.context)
    }

    context = itemView.context
    chipGroup = itemView.findViewById(R.id.chip_group)

    title = itemView.findViewById<TextView>(R.id.agenda_title).apply {
      setTextColor(EventTheme.contentBackgroundTextColor)
    }

    description = itemView.findViewById<TextView>(R.id.description).apply {
      // Alpha 153 of 255 draws the description at 60% opacity of the title's color.
      setTextColor(
        ColorUtils.setAlphaComponent(EventTheme.contentBackgroundTextColor, 153),
      )
    }

    recyclerSpeakers = itemView.findViewById<RecyclerView>(R.id.recycler_speakers).apply {
      adapter = SpeakerAdapter()
      itemAnimator = null
    }

    imageView = itemView.findViewById(R.id.agenda_image)

    detailPageIcon = itemView.findViewById<ImageView>(R.id.detail_page_arrow).apply {
      setColorFilter(
        EventTheme.primaryColor,
      )
    }

    bookmarkIcon = itemView.findViewById<ImageView>(R.id.bookmark).apply {
      setOnClickListener {
        currentAgenda?.let { onBookmarked(it) }
      }
    }

    calendarIcon = itemView.findViewById<ImageView>(R.id.calendar).apply {
      setColorFilter(
        EventTheme.primaryColor,
      )
      // Mutate so the stroke is not shared with other users of this background
      val drawable = background as? GradientDrawable
      drawable?.mutate()
      drawable?.setStroke(
        4,
        EventTheme.primaryColor,
      )

      setOnClickListener {
        if (currentAgenda != null) {
          calendarHelper.addToCalendar(currentAgenda!!)
        }
      }
    }

    time = itemView.findViewById<TextView>(R.id.agenda_time).apply {
      setTextColor(EventTheme.contentBackgroundTextColor)
      // Index 0 of the relative compound drawables is the start drawable; it is tinted only when
      // the layout defines one.
      compoundDrawablesRelative[0]?.let {
        DrawableCompat.setTint(
          it,
          EventTheme.primaryColor,
        )
      }
    }

    pluginButtons =
      itemView.findViewById(R.id.plugin_buttons)

    locationsContainer = itemView.findViewById(R.id.locations_container)
  }

  companion object {
    private const val TAG = "AgendaViewHolder"
  }

  fun bind(
    agenda: Agenda,
  ) {
    // Stored first so the listeners set up in the constructor see this agenda.
    currentAgenda = agenda

    if (agenda.agendaImageUrl != null) {
      imageView.isVisible = true
      imageView.load(agenda.agendaImageUrl)
    } else {
      imageView.isVisible = false
    }
    title.text = agenda.name
    description.text = agenda.description
    time.text = agenda.formattedTimes

    // Only the first child of the plugin container is themed, and only when it is a Button; any
    // other layout is left untouched.
    with(pluginButtons.children.firstOrNull() as? Button) {
      this?.setBackgroundColor(EventTheme.primaryColor)
      this?.text = agenda.pluginButtonText
    }

    // The background and image are set again on every bind because a recycled holder may still
    // show the other state's circle and icon.
    if (agenda.bookmark) {
      bookmarkIcon.apply {
        setColorFilter(EventTheme.primaryColor)
        setBackgroundResource(R.drawable.filled_circle)
        // Alpha 50 of 255 gives a faint, roughly 20% tint of the primary color behind the filled
        // icon.
        val backgroundColor = ColorUtils.setAlphaComponent(EventTheme.primaryColor, 50)
        // Mutate so the color is not shared with other users of this background
        val drawable = background as? GradientDrawable
        drawable?.mutate()
        drawable?.setColor(backgroundColor)
        setImageResource(R.drawable.ic_bookmark_filled)
      }
    } else {
      bookmarkIcon.apply {
        setColorFilter(EventTheme.primaryColor)
        setBackgroundResource(R.drawable.outlined_circle)
        // Mutate so the stroke is not shared with other users of this background
        val drawable = background as? GradientDrawable
        drawable?.mutate()
        drawable?.setStroke(4, EventTheme.primaryColor)

        setImageResource(R.drawable.ic_bookmark)
      }
    }

    // INVISIBLE rather than GONE keeps the icon's space, so the row does not shift between
    // agendas.
    if (agenda.addToCalendarLink) {
      calendarIcon.visibility = View.VISIBLE
    } else {
      calendarIcon.visibility = View.INVISIBLE
    }

    if (agenda.detailPage) {
      detailPageIcon.visibility = View.VISIBLE
    } else {
      detailPageIcon.visibility = View.INVISIBLE
    }

    // Add locations
    addLocations(agenda, locationsContainer, agenda.locations)

    // add chips
    agenda.addTags()

    // add speakers
    agenda.addSpeakers()
  }

  private fun addLocations(
    agenda: Agenda,
    container: LinearLayout,
    locations: List<Location>,
  ) {
    // Locations are read only on the first bind of this agenda. The click callback passed here does
    // nothing.
    val views = locationTextViews.getOrPut(agenda) {
      locations.map { createLocationTextView(it) {} }
    }
    // Removing first is required: cached views were added to this container on an earlier bind,
    // and adding a view that already has a parent throws.
    container.removeAllViews()
    views.forEach { container.addView(it) }
  }

  private fun createLocationTextView(
    location: Location,
    onLocationClick: (
      location: Location,
    ) -> Unit,
  ): TextView {
    // Padding values are raw pixels, while the text size is in sp and the marker icon size in dp.
    return TextView(context).apply {
      // The row takes the location's id as its view id.
      id = location.id
      text = location.name
      compoundDrawablePadding = 22
      typeface = context.getFontCompat(R.font.helvetica_neue_regular)
      maxLines = 1
      ellipsize = TextUtils.TruncateAt.END
      setTextColor(EventTheme.contentBackgroundTextColor)
      setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
      setPadding(16, 16, 16, 16)
      setCompoundDrawablesWithIntrinsicBounds(
        IconDrawable(
          context,
          FontAwesomeIcons.fa_map_marker,
        ).apply {
          color(EventTheme.primaryColor)
          sizeDp(20)
        },
        null,
        null,
        null,
      )
    }
  }

  // Hides the chip group and stops when tagIds is null or empty; otherwise shows one chip for each
  // tag whose id appears in tagIds.
  private fun Agenda.addTags() {
    if (tagIds?.isNotEmpty() == true) {
      chipGroup.isVisible = true
    } else {
      chipGroup.isVisible = false
      return
    }
    val tags = EventRepository.tags
    // Ids are converted to Int and matched against EventRepository.tags, so chips follow the
    // repository's order, not tagIds order, and ids with no matching tag are dropped. Example:
    // tagIds 3 and 1 with tags 1 "A", 2 "B", 3 "C" yield the texts "A" and "C".
    val tagTexts = tagIds.orEmpty().map { it.toInt() }.run {
      tags.filter { contains(it.id) }
    }.map { it.text }

    // Cached per agenda, so tag texts and colors are read only on the first bind of that agenda in
    // this holder. The lookup by text cannot fail because every text came from tags, but two tags
    // with the same text both get the first one's colors.
    val chips = chipsMap.getOrPut(this) {
      tagTexts.map { text ->
        val tag = tags.first { it.text ==
                text
        }
        createChip(
          text = text,
          textColor = tag.textColor,
          background = tag.color,
        )
      }
    }
    // Cached chips must leave their old parent before they are added again, as with the location
    // rows.
    chipGroup.removeAllViews()
    chips.forEach { chipGroup.addView(it) }
  }

  private fun createChip(
    text: String,
    @ColorInt textColor: Int,
    @ColorInt background: Int,
  ): Chip {
    // These chips are labels only: checking, clicking and focus are all turned off.
    return Chip(context).apply {
      setText(
        text,
      )
      isCheckable = false
      isClickable = false
      isFocusable = false
      chipBackgroundColor = ColorStateList.valueOf(background)
      typeface = context.getFontCompat(R.font.opensans_regular)
      setTextColor(textColor)
      setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f)
    }
  }

  private fun Agenda.addSpeakers() {
    // An empty speaker list hides the list and returns before the shared cache is touched.
    if (speakers.isEmpty()) {
      recyclerSpeakers.isVisible = false
      return
    } else {
      recyclerSpeakers.isVisible = true
    }

    // get list of sections defined inline with the speakers
    val speakerItemList = speakerMap.getOrPut(this) {
      mutableListOf<SpeakerItem>().apply {
        // Create a map of agendaSectionId - List<Speaker>
        val sectionSpeakersMap = speakers.groupBy { it.sectionId }
        for ((id, list) in sectionSpeakersMap) {
          speakerSections?.find { it.id == id }?.let {
            add(it)
            addAll(list)
          }
        }
      }
    }
    (recyclerSpeakers.adapter as? SpeakerAdapter)?.submitList(speakerItemList)
  }
}
