/*
 * Sealed base of Speaker and SpeakerSection, so code can match both exhaustively.
 */
package com.gallerex.android.schedule.data

sealed class SpeakerItem
