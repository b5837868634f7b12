/*
 * Opens the device calendar's insert screen prefilled with an agenda's times, name, description
 * and location, and shows an error dialog when no app can handle the request.
 */
package com.gallerex.android.schedule

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.provider.CalendarContract
import com.gallerex.android.schedule.data.Agenda
import com.gallerex.android.util.AlertDialogUtils
import com.galberio.eventapp.R

class CalendarHelper(
  private val context: Context,
) {
  fun addToCalendar(agenda: Agenda) {
    // Timestamps are multiplied by 1000 because the begin and end extras take milliseconds, so a
    // start of 60 seconds becomes 60000. The location field gets locationUrl, and availability is
    // marked free so the event does not show the user as busy.
    Intent(
      Intent.ACTION_INSERT,
    ).setData(CalendarContract.Events.CONTENT_URI)
      .putExtra(
        CalendarContract.EXTRA_EVENT_BEGIN_TIME,
        agenda.startTimestamp * 1000,
      )
      .putExtra(
        CalendarContract.EXTRA_EVENT_END_TIME,
        agenda.endTimestamp * 1000,
      )
      .putExtra(CalendarContract.Events.TITLE, agenda.name)
      .putExtra(
        CalendarContract.Events.DESCRIPTION,
        agenda.description,
      )
      .putExtra(
        CalendarContract.Events.EVENT_LOCATION,
        agenda.locationUrl,
      )
      .putExtra(
        CalendarContract.Events.AVAILABILITY,
        CalendarContract.Events.AVAILABILITY_FREE,
      )
      .also {
        // If no app handles this insert intent, the no-app error shows instead.
        try {
          context.startActivity(it)
        } catch (e: ActivityNotFoundException) {
          AlertDialogUtils.showErrorAlertDialog(context, context.getString(R.string.error_dialog_title), context.getString(R.string.alert_no_app))
        }
      }
  }
}
