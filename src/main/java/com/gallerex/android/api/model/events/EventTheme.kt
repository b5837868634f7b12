package com.gallerex.android.api.model.events

import android.graphics.Color
import com.gallerex.android.util.toColorIntOrNull
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * Process-wide theme state; until init runs, every getter returns its fixed default color.
 */
object EventTheme {
    private const val TAG = "EventTheme"
    private var adminBuilder: AdminBuilder? = null

    /**
     * Each getter falls back to its default when the field is null or toColorIntOrNull yields
     * null.
     */
    fun getEventBackgroundColor(): Int {
        return adminBuilder?.eventBackground?.toColorIntOrNull() ?: Color.WHITE
    }

    fun getEventBackgroundTextColor(): Int {
        return adminBuilder?.eventBackgroundTextColor?.toColorIntOrNull() ?: Color.BLACK
    }

    fun getPrimaryColor(): Int {
        return adminBuilder?.theme?.toColorIntOrNull() ?: Color.BLACK
    }

    fun getPrimaryTextColor(): Int {
        return adminBuilder?.textColor?.toColorIntOrNull() ?: Color.WHITE
    }

    fun getSecondaryColor(): Int {
        return adminBuilder?.themeSecondaryColor?.toColorIntOrNull() ?: Color.GRAY
    }

    fun getSecondaryTextColor(): Int {
        return adminBuilder?.themeSecondaryTextColor?.toColorIntOrNull() ?: Color.BLACK
    }

    fun getContentBackgroundColor(): Int {
        return adminBuilder?.contentBackground?.toColorIntOrNull() ?: Color.WHITE
    }

    fun getContentBackgroundTextColor(): Int {
        return adminBuilder?.contentBackgroundTextColor?.toColorIntOrNull() ?: Color.BLACK
    }

    fun getLinkColor(): Int {
        return adminBuilder?.linkColor?.toColorIntOrNull() ?: Color.BLUE
    }

    fun getNavBarBackgroundColor(): Int {
        return adminBuilder?.navBarBackground?.toColorIntOrNull() ?: Color.BLACK
    }

    fun getNavBarHighlightColor(): Int {
        return adminBuilder?.navBarHighlight?.toColorIntOrNull() ?: Color.GRAY
    }

    fun getNavBarTextColor(): Int {
        return adminBuilder?.navBarText?.toColorIntOrNull() ?: Color.WHITE
    }

    /**
     * this parses per event theme detail from cssjson string
     */
    fun init(adminBuilderCssJson: String) {
        val gson = Gson()
        val adminBuilderType = object: TypeToken<AdminBuilder>(){}.type
        // Replaces any earlier theme. Gson returns null for empty input, restoring all defaults;
        // malformed JSON throws and keeps the previous theme.
        adminBuilder = gson.fromJson(adminBuilderCssJson, adminBuilderType)
    }
}
