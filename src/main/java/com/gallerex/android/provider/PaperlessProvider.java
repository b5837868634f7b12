/*
 * Serves the events and sync tables over content URIs. PaperlessProviderUriMatcher maps each URI
 * to a code, and PaperlessDatabase opens the tables. Every operation matches the URI first and
 * throws UnsupportedOperationException for codes it does not handle. query, delete and update pass
 * the caller's selection straight to SQLite. Writes to the events table send start and end dates
 * through normalizeDate first. After a change, observers of the request URI are notified, and
 * cursors from query are registered on that same URI so they receive those notifications.
 */
package com.gallerex.android.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.gallerex.android.util.DateFormatUtils;

public class PaperlessProvider extends ContentProvider {

    private static final String TAG = PaperlessProvider.class.getSimpleName();

    /**
     * Both fields are set in onCreate, which the framework runs before any other call.
     */
    private PaperlessDatabase mOpenHelper;
    private PaperlessProviderUriMatcher mUriMatcher;

    @Override
    public boolean onCreate() {
        mOpenHelper = new PaperlessDatabase(getContext());
        mUriMatcher = new PaperlessProviderUriMatcher();
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return mUriMatcher.getContentType(uri);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        final SQLiteDatabase db = mOpenHelper.getReadableDatabase();
        Cursor cursor = null;

        switch (mUriMatcher.matchUri(uri)) {

            case PaperlessProviderUriMatcher.EVENT:
                cursor = db.query(PaperlessDatabase.Tables.EVENTS, projection, selection, selectionArgs, null, null, sortOrder);
                break;

            // The title segment is not read: like EVENT, this queries the whole events table using
            // only the caller's selection.
            case PaperlessProviderUriMatcher.EVENT_WITH_TITLE:
                cursor = db.query(PaperlessDatabase.Tables.EVENTS, projection, selection, selectionArgs, null, null, sortOrder);
                break;

            case PaperlessProviderUriMatcher.EVENT_WITH_TITLE_AND_DATE:
                // No query for this path; no cursor is returned
                break;

            case PaperlessProviderUriMatcher.SYNC:
                cursor = db.query(PaperlessDatabase.Tables.SYNC, projection, selection, selectionArgs, null, null, sortOrder);
                break;

            // SYNC_WITH_URL also ends up here, so a single-sync URI cannot be queried.
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
        if (cursor != null) {
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
        }
        return cursor;
    }

    /**
     * Rows that the data handlers send with bulkInsert arrive here one at a time, because
     * ContentProvider's default bulkInsert calls insert for each entry. Each row therefore
     * notifies observers.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        long id = 0;
        Uri returnUri = null;

        switch (mUriMatcher.matchUri(uri)) {
            case PaperlessProviderUriMatcher.EVENT:
                normalizeDate(values);
                try {
                    // SQLiteDatabase.insert reports a failure, such as a NOT NULL violation, by
                    // returning -1 instead of throwing. So id > 0 is the real success test, and a
                    // failed row leaves returnUri null.
                    id = db.insert(PaperlessDatabase.Tables.EVENTS, null, values);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                if (id > 0) {
                    // For example, event_id "42" gives the events URI with a last segment of 42.
                    returnUri = PaperlessContract.EventsEntry.buildEventUri(values.getAsString(PaperlessContract.EventsEntry.EVENT_ID));
                }
                break;
            case PaperlessProviderUriMatcher.SYNC:
                try {
                    id = db.insert(PaperlessDatabase.Tables.SYNC, null, values);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
                if (id > 0) {
                    returnUri = PaperlessContract.SyncEntry.buildSyncUri(values.getAsString(PaperlessContract.SyncEntry.SYNC_ID));
                }
                break;
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
        // Observers are notified even when the insert failed and returnUri is null.
        getContext().getContentResolver().notifyChange(uri, null);
        return returnUri;
    }

    /**
     * Rewrites start and end in place through DateFormatUtils.formatDate, so the caller's
     * ContentValues change too. Both keys must be present; if only one is, neither is touched.
     */
    private void normalizeDate(ContentValues values) {
        if (values.containsKey(PaperlessContract.EventsEntry.EVENT_START) && values.containsKey(PaperlessContract.EventsEntry.EVENT_END)) {
            values.put(PaperlessContract.EventsEntry.EVENT_START, DateFormatUtils.formatDate(values.getAsString(PaperlessContract.EventsEntry.EVENT_START)));
            values.put(PaperlessContract.EventsEntry.EVENT_END, DateFormatUtils.formatDate(values.getAsString(PaperlessContract.EventsEntry.EVENT_END)));
        }
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        final int match = mUriMatcher.matchUri(uri);

        int rowsDeleted = 0;

        // If we pass null as the selection to SQLiteDatabase#delete, our entire table will be
        // deleted. However, if we do pass null and delete all of the rows in the table, we won't
        // get a count of the number of rows deleted. Because of this, we just pass "1".
        if (null == selection) {
            selection = "1";
        }

        switch (match) {
            // EVENT and SYNC match only the bare collection paths, so a delete by item URI throws.
            case PaperlessProviderUriMatcher.EVENT:
                rowsDeleted = db.delete(PaperlessDatabase.Tables.EVENTS, selection, selectionArgs);
                break;
            case PaperlessProviderUriMatcher.SYNC:
                rowsDeleted = db.delete(PaperlessDatabase.Tables.SYNC, selection, selectionArgs);
                break;
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }

        // When no row matched, no notification is sent, so observing cursors are not requeried.
        if (rowsDeleted != 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }

        return rowsDeleted;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        final SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        final int match = mUriMatcher.matchUri(uri);

        int rowsUpdated = 0;

        // Unlike delete, a null selection is passed through here unchanged, and SQLite then
        // updates every row of the table.
        switch (match) {
            case PaperlessProviderUriMatcher.EVENT:
                // Dates are normalized only when both start and end are among the columns being
                // updated.
                normalizeDate(values);
                rowsUpdated = db.update(PaperlessDatabase.Tables.EVENTS, values, selection, selectionArgs);
                break;
            case PaperlessProviderUriMatcher.SYNC:
                rowsUpdated = db.update(PaperlessDatabase.Tables.SYNC, values, selection, selectionArgs);
                break;
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }

        if (rowsUpdated != 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return rowsUpdated;
    }


}
