/*
 * Turns EventData objects from the API into rows of the events table and writes them through the
 * content resolver under EventsEntry.CONTENT_URI. A single event is inserted asynchronously. A
 * whole list replaces the table: an asynchronous delete of every row runs first, and only its
 * completion callback bulk-inserts the new rows, so the insert cannot run ahead of the delete.
 * Both paths share convertEventToContentValues, which also adds a leading "#" to hex colors.
 * deleteEventsData clears the table synchronously on the calling thread.
 */
package com.gallerex.android.provider;

import android.content.AsyncQueryHandler;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.gallerex.android.api.model.events.EventData;

import java.util.List;
import java.util.Vector;

public class EventsDataHandler {

    private static final String TAG = EventsDataHandler.class.getSimpleName();


    public EventsDataHandler() {
    }

    /**
     * The events table is unique on event_id with ON CONFLICT REPLACE, so inserting an event whose
     * id is already stored replaces that row instead of adding a second one. The AsyncQueryHandler
     * must be created on a thread with a Looper, and its callback runs on that thread.
     */
    public static void insertEventFromCode(Context context, EventData eventData) {

        final ContentValues contentValues = convertEventToContentValues(eventData);

        AsyncQueryHandler queryHandler = new AsyncQueryHandler(context.getContentResolver()) {
            @Override
            protected void onInsertComplete(int token, Object cookie, Uri uri) {
                super.onInsertComplete(token, cookie, uri);

                // The token is the -1 passed to startInsert below, so this branch runs once the
                // insert finishes, whether or not a row was added.
                if (token == -1) {
                    context.getContentResolver().notifyChange(PaperlessContract.EventsEntry.CONTENT_URI, null);
                }

            }
        };
        queryHandler.startInsert(-1, null, PaperlessContract.EventsEntry.CONTENT_URI, contentValues);

    }

    /**
     * Replaces all stored events with the given list. An empty list returns without touching the
     * table, so the old rows stay.
     */
    public static void updateEventsList(Context context, List<EventData> eventDataList) {

        Vector<ContentValues> cValuesVector = new Vector<ContentValues>(eventDataList.size());
        for (EventData eventData : eventDataList) {
            final ContentValues contentValues = convertEventToContentValues(eventData);
            cValuesVector.add(contentValues);
        }

        if (cValuesVector.size() > 0) {

            final ContentValues[] cValuesArray = new ContentValues[cValuesVector.size()];
            cValuesVector.toArray(cValuesArray);

            AsyncQueryHandler queryHandler = new AsyncQueryHandler(context.getContentResolver()) {
                @Override
                protected void onDeleteComplete(int token, Object cookie, int result) {
                    super.onDeleteComplete(token, cookie, result);

                    if (token == -1) {
                        // Runs on the handler's thread after the delete has finished. bulkInsert
                        // passes the rows to the provider in array order, so when two events share
                        // an id, the later one in the list is the row that stays.
                        context.getContentResolver().bulkInsert(PaperlessContract.EventsEntry.CONTENT_URI, cValuesArray);
                        context.getContentResolver().notifyChange(PaperlessContract.EventsEntry.CONTENT_URI, null);
                    }

                }
            };
            queryHandler.startDelete(-1, null, PaperlessContract.EventsEntry.CONTENT_URI, null, null);
        }

    }

    /**
     * Maps one event to column values. A color string gets a "#" prefix when it lacks one:
     * "ff8800" becomes "#ff8800", "#ff8800" is kept, and null or "" is stored as given.
     */
    private static ContentValues convertEventToContentValues(EventData eventData) {

        final ContentValues contentValues = new ContentValues();

        contentValues.put(PaperlessContract.EventsEntry.EVENT_ID, String.valueOf(eventData.getId()));
        contentValues.put(PaperlessContract.EventsEntry.EVENT_TITLE, eventData.getName());
        contentValues.put(PaperlessContract.EventsEntry.EVENT_START, eventData.getStartDate());
        contentValues.put(PaperlessContract.EventsEntry.EVENT_END, eventData.getEndDate());
        contentValues.put(PaperlessContract.EventsEntry.EVENT_LOCATION, eventData.getLocation());
        contentValues.put(PaperlessContract.EventsEntry.EVENT_LOGO, eventData.getIconImageUrl());
        contentValues.put(PaperlessContract.EventsEntry.EVENT_UPDATED_TIME, eventData.getUpdatedAt());
        contentValues.put(PaperlessContract.EventsEntry.EVENT_TIME_ZONE, eventData.getTimezone());
        contentValues.put(PaperlessContract.EventsEntry.EVENT_LOGO_IMAGE_URL, eventData.getLogoImageUrl());
        contentValues.put(PaperlessContract.EventsEntry.APP_BACKGROUND_COLOR, eventData.getAppBackgroundColor());
        contentValues.put(PaperlessContract.EventsEntry.APP_TEXT_COLOR, eventData.getAppTextColor());

        String eventBackgroundColor = eventData.getBackgroundHexColor();
        if (eventBackgroundColor != null && !TextUtils.isEmpty(eventBackgroundColor)) {
            if (!eventBackgroundColor.startsWith("#")) {
                eventBackgroundColor = "#" + eventBackgroundColor;
            }
        }
        contentValues.put(PaperlessContract.EventsEntry.EVENT_BACKGROUND_COLOR, eventBackgroundColor);

        String eventAgendaIconColor = eventData.getAgendaIconHexColor();
        if (eventAgendaIconColor != null && !TextUtils.isEmpty(eventAgendaIconColor)) {
            if (!eventAgendaIconColor.startsWith("#")) {
                eventAgendaIconColor = "#" + eventAgendaIconColor;
            }
        }
        contentValues.put(PaperlessContract.EventsEntry.EVENT_AGENDA_ICON_HEX_COLOR, eventAgendaIconColor);

        // Text color and navigation icon color are put only when present, so a null leaves the key
        // out entirely. The background and agenda colors above are put even when null.
        if (eventData.getAdminBuilderCss() != null) {
            String eventTextColor = eventData.getAdminBuilderCss().getTextColor();
            if (eventTextColor != null) {
                if (!TextUtils.isEmpty(eventTextColor) && !eventTextColor.startsWith("#")) {
                    eventTextColor = "#" + eventTextColor;
                }
                contentValues.put(PaperlessContract.EventsEntry.EVENT_TEXT_COLOR, eventTextColor);
            }
        }

        if (eventData.getNavigationIconHexColor() != null) {
            String navigationIconHexColor = eventData.getNavigationIconHexColor();
            if (!TextUtils.isEmpty(navigationIconHexColor) && !navigationIconHexColor.startsWith("#")) {
                navigationIconHexColor = "#" + navigationIconHexColor;
            }
            contentValues.put(PaperlessContract.EventsEntry.EVENT_NAV_ICON_COLOR, navigationIconHexColor);
        }

        return contentValues;
    }

    /**
     * Deletes every row synchronously. The provider turns the null selection into "1", so the
     * count is returned and observers are notified if any row was removed.
     */
    public static void deleteEventsData(Context context) {
        context.getContentResolver().delete(PaperlessContract.EventsEntry.CONTENT_URI, null, null);
    }

}
