/*
 * Tag with packed colour ints, capacity, visibility and a checked flag.
 */
package com.gallerex.android.schedule.data

data class Tag(
    val id: Int,
    val text: String,
    val textColor: Int,
    val color: Int,
    val capacity: Int,
    val isVisible: Boolean,
    val isChecked: Boolean
)
