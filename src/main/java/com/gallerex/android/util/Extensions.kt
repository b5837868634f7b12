/*
 * Small Android extension helpers for image loading, compat color and font lookups, keyboard and
 * status bar control, toasts and ActionBar styling. The string helpers turn null-like text into an
 * empty string and color strings into nullable ints. setAttendeeSubtitles reads a JSON payload,
 * finds each listed attendee by ID, and writes a one- or two-line subtitle onto the matching
 * Attendee through addSubtitle and emptyIfNull.
 */
package com.gallerex.android.util

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.ImageView
import android.widget.Toast
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.annotation.FontRes
import androidx.appcompat.app.ActionBar
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import androidx.core.graphics.ColorUtils
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.Fragment
import com.gallerex.android.api.model.directories.Attendee
import com.google.gson.JsonArray
import com.google.gson.JsonParser
import com.squareup.picasso.Picasso
import com.galberio.eventapp.R
import org.json.JSONException

private const val TAG = "ExtensionsKt"

/**
 * Runs block with the receiver as T only if it is a T, and otherwise does nothing; reified lets
 * the is-check test T at runtime.
 */
inline fun <reified T : Any> Any?.tryCast(block: T.() -> Unit) {
    if (this is T) {
        block()
    }
}

fun ImageView.load(url: String) {
    Picasso.with(context).load(url).into(this)
}

fun ImageView.load(res: Int) {
    Picasso.with(context).load(res).into(this)
}

@ColorInt
fun Context.getColorCompat(@ColorRes colorRes: Int) =
        ResourcesCompat.getColor(resources, colorRes, null)

fun Context.getFontCompat(@FontRes fontRes: Int): Typeface? =
    ResourcesCompat.getFont(this, fontRes)

fun Fragment.getColor(@ColorRes colorRes: Int) =
        requireContext().getColorCompat(colorRes)

fun View.showKeyboard() {
    ViewCompat.getWindowInsetsController(this)?.show(WindowInsetsCompat.Type.ime())
    requestFocus()
}

fun View.hideKeyboard() {
    ViewCompat.getWindowInsetsController(this)?.hide(WindowInsetsCompat.Type.ime())
}

fun Activity.coloredStatusBarMode(@ColorInt color: Int = Color.WHITE,
                                  lightSystemUI: Boolean? = null) {
    var systemVisibility = window.decorView.systemUiVisibility
    // An explicit lightSystemUI wins; otherwise a dark color (luminance under 0.5) clears the
    // light-status-bar flag. For example, black (0.0) clears it and white (1.0) sets it.
    systemVisibility = when ((lightSystemUI ?: (ColorUtils.calculateLuminance(color) < 0.5))) {
        true -> systemVisibility.removeFlag(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR)
        else -> systemVisibility.addFlag(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR)
    }
    window.decorView.systemUiVisibility = systemVisibility
    window.statusBarColor = color
}

private fun Int.containsFlag(flag: Int) = this and flag != 0

private fun Int.addFlag(flag: Int) = if (!containsFlag(flag)) this or flag else this

private fun Int.removeFlag(flag: Int) = if (containsFlag(flag)) this and flag.inv() else this

fun Context.toast(msg: String, duration: Int = Toast.LENGTH_SHORT) {
    val toastLength = when (duration) {
        // Any value other than the two Toast constants falls back to the short duration.
        Toast.LENGTH_SHORT, Toast.LENGTH_LONG -> duration
        else -> Toast.LENGTH_SHORT
    }

    Toast.makeText(this, msg, toastLength).show()
}

fun ActionBar.setTitleColor(@ColorInt color: Int) {
    val title = SpannableString(this.title)
    title.setSpan(ForegroundColorSpan(color), 0, title.length, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
    this.title = title
}

fun ActionBar.setBackgroundColor(@ColorInt color: Int) {
    setBackgroundDrawable(ColorDrawable(color))
}

fun ActionBar.setUpIconColor(@ColorInt color: Int) {
    // Tints the AppCompat back arrow with SRC_ATOP, so the color fills the arrow's shape and keeps
    // its transparency.
    val upArrow = AppCompatResources.getDrawable(themedContext, R.drawable.abc_ic_ab_back_material)
    upArrow?.colorFilter = BlendModeColorFilterCompat
        .createBlendModeColorFilterCompat(color, BlendModeCompat.SRC_ATOP)
    setHomeAsUpIndicator(upArrow)
}

/**
 * null, the text "null", a pair of double quotes and blank strings all become ""; for example, "
 * " gives "" and "Bob" is returned as is.
 */
fun String?.emptyIfNull(): String {
    return when (this) {
        null -> ""
        "null" -> ""
        "\"\"" -> ""
        else -> if (isBlank()) "" else this
    }
}

@ColorInt
fun String?.toColorIntOrNull(): Int? {
    if (this == null) return null

    var color: Int? = null
    // Any parse failure is swallowed and gives null; for example, "#FF0000" gives an int and "xyz"
    // gives null.
    try {
        color = Color.parseColor(this)
    } catch (exception: Exception) {
    }
    return color
}

/**
 * Non-empty fields are joined with a newline: ("Sales", "Acme") gives "Sales\nAcme" and ("",
 * "Acme") gives "Acme". Two empty fields overwrite any earlier subtitle with "".
 */
fun Attendee.addSubtitle(fieldOne: String, fieldTwo: String) {
    var subtitle = ""
    if (fieldOne.isNotEmpty()) {
        subtitle += fieldOne
    }
    if (fieldTwo.isNotEmpty()) {
        subtitle += if (fieldOne.isNotEmpty()) "\n$fieldTwo" else fieldTwo
    }
    this.subtitle = subtitle
}

@Throws(JSONException::class)
fun setAttendeeSubtitles(json: String, attendeeList: List<Attendee>) {
    if (json.isBlank()) {
        throw JSONException("Empty or blank json string")
    }

    val jsonObject = JsonParser.parseString(json).asJsonObject
        ?: throw JSONException("Failed to parse $json as JsonObject")

    // Without a data key nothing changes. display_fields names the attendee keys used for the two
    // lines; for example, topfieldone = "company" reads each attendee's company value.
    if (jsonObject.has("data")) {
        val data = jsonObject.getAsJsonObject("data")
        val displayFields = data.getAsJsonObject("display_fields")
        val fieldOneString = displayFields.get("topfieldone").asString
        val fieldTwoString = displayFields.get("topfieldtwo").asString
        val attendees: JsonArray? = data.getAsJsonArray("attendees")

        attendees?.forEach {
            val obj = it.asJsonObject
            val id = obj.get("attendee_id").asInt
            // Matches by attendeeId and takes the first match. JSON IDs missing from the list are
            // skipped, and list entries absent from the JSON keep their subtitle.
            val matchedAttendee = attendeeList.firstOrNull { attendee ->
                attendee.attendeeId == id
            }
            matchedAttendee?.let { attendee ->
                val fieldOne = if (obj.get(fieldOneString)?.isJsonNull == false) obj.get(fieldOneString).asString.emptyIfNull() else ""
                val fieldTwo = if (obj.get(fieldTwoString)?.isJsonNull == false) obj.get(fieldTwoString).asString.emptyIfNull() else ""
                attendee.addSubtitle(fieldOne, fieldTwo)
            }
        }
    }
}
