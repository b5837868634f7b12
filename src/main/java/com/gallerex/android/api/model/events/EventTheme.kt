/*
 * Supplies per-event UI colors from a theme configuration parsed out of a JSON string. init turns
 * the string into an AdminBuilder kept in one shared field, and every color property reads that
 * field on each access, so a later init changes what all callers see. Until init runs, or when a
 * value is missing or toColorIntOrNull gives null, each property falls back to a fixed platform
 * color.
 */
package com.gallerex.android.api.model.events

import android.graphics.Color
import com.gallerex.android.util.toColorIntOrNull
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

object EventTheme {
    private const val TAG = "EventTheme"
    /**
     * Null until init succeeds; each init replaces it, so only the latest theme is kept.
     */
    private var adminBuilder: AdminBuilder? = null

    /**
     * A getter rather than a stored value, so the color is worked out again from adminBuilder on
     * every read.
     */
    val eventBackgroundColor: Int get() {
        return adminBuilder?.eventBackground?.toColorIntOrNull() ?: Color.WHITE
    }

    val eventBackgroundTextColor: Int get() {
        return adminBuilder?.eventBackgroundTextColor?.toColorIntOrNull() ?: Color.BLACK
    }

    val primaryColor: Int get() {
        return adminBuilder?.theme?.toColorIntOrNull() ?: Color.BLACK
    }

    val primaryTextColor: Int get() {
        return adminBuilder?.textColor?.toColorIntOrNull() ?: Color.WHITE
    }

    val secondaryColor: Int get() {
        return adminBuilder?.themeSecondaryColor?.toColorIntOrNull() ?: Color.GRAY
    }

    val secondaryTextColor: Int get() {
        return adminBuilder?.themeSecondaryTextColor?.toColorIntOrNull() ?: Color.BLACK
    }

    val contentBackgroundColor: Int get() {
        return adminBuilder?.contentBackground?.toColorIntOrNull() ?: Color.WHITE
    }

    val contentBackgroundTextColor: Int get() {
        return adminBuilder?.contentBackgroundTextColor?.toColorIntOrNull() ?: Color.BLACK
    }

    val linkColor: Int get() {
        return adminBuilder?.linkColor?.toColorIntOrNull() ?: Color.BLUE
    }

    val navBarBackgroundColor: Int get() {
        return adminBuilder?.navBarBackground?.toColorIntOrNull() ?: Color.BLACK
    }

    val navBarHighlightColor: Int get() {
        return adminBuilder?.navBarHighlight?.toColorIntOrNull() ?: Color.GRAY
    }

    val navBarTextColor: Int get() {
        return adminBuilder?.navBarText?.toColorIntOrNull() ?: Color.WHITE
    }

    /**
     * this parses per event theme detail from cssjson string
     */
    fun init(adminBuilderCssJson: String) {
        val gson = Gson()
        val adminBuilderType = object: TypeToken<AdminBuilder>(){}.type
        // If the JSON is malformed, Gson throws before this assignment, so the earlier
        // adminBuilder stays in place.
        adminBuilder = gson.fromJson(adminBuilderCssJson, adminBuilderType)
    }
}
