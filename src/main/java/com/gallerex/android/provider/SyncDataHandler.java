/*
 * Rebuilds the sync table from a list of downloads. Each download yields one row for its main URL
 * and one per file link, and all rows are collected before any database call. The write is an
 * asynchronous delete of every sync row; its completion callback then bulk-inserts the collected
 * rows and notifies observers, so the table is never filled before it is emptied. An empty list
 * leaves the table as it was.
 */
package com.gallerex.android.provider;

import android.content.AsyncQueryHandler;
import android.content.ContentValues;
import android.content.Context;

import com.gallerex.android.download.model.DownloadsData;
import com.gallerex.android.download.model.FileLinks;

import java.util.List;
import java.util.Vector;

public class SyncDataHandler {

    private static final String TAG = SyncDataHandler.class.getSimpleName();


    public static void updateSyncLogList(Context context, List<DownloadsData> downloadsDataList) {

        // The capacity is only a hint. For example, two downloads with three and zero file links
        // yield 2 + 3 = 5 rows.
        Vector<ContentValues> cValuesVector = new Vector<ContentValues>(downloadsDataList.size());
        for (DownloadsData downloadsData : downloadsDataList) {

            // Entry for the base URL, followed by one per file link
            final ContentValues downloadDataValues = convertSyncLogToContentValues(downloadsData.getMainURL(), downloadsData.getUpdatedAt());
            cValuesVector.add(downloadDataValues);

            for (FileLinks fileLinks : downloadsData.getFilesList()) {
                final ContentValues contentValues = convertSyncLogToContentValues(fileLinks.getUrlKey(), fileLinks.getUrlDate());
                cValuesVector.add(contentValues);
            }
        }

        if (cValuesVector.size() > 0) {

            final ContentValues[] cValuesArray = new ContentValues[cValuesVector.size()];
            cValuesVector.toArray(cValuesArray);

            AsyncQueryHandler queryHandler = new AsyncQueryHandler(context.getContentResolver()) {
                @Override
                protected void onDeleteComplete(int token, Object cookie, int result) {
                    super.onDeleteComplete(token, cookie, result);

                    // Runs on the thread that built the handler, where bulkInsert is synchronous.
                    // Since sync_id is unique with REPLACE, a URL that appears twice keeps only
                    // the row inserted last.
                    if (token == -1) {
                        context.getContentResolver().bulkInsert(PaperlessContract.SyncEntry.CONTENT_URI, cValuesArray);
                        context.getContentResolver().notifyChange(PaperlessContract.SyncEntry.CONTENT_URI, null);
                    }

                }
            };
            queryHandler.startDelete(-1, null, PaperlessContract.SyncEntry.CONTENT_URI, null, null);
        }


    }

    /**
     * The path serves as both the key and the URL. A null updated time breaks the NOT NULL
     * constraint on the updated column, so that row is not stored.
     */
    private static ContentValues convertSyncLogToContentValues(String itemPath, String itemUpdatedTime) {

        final ContentValues contentValues = new ContentValues();
        contentValues.put(PaperlessContract.SyncEntry.SYNC_ID, itemPath);
        contentValues.put(PaperlessContract.SyncEntry.SYNC_URL, itemPath);
        contentValues.put(PaperlessContract.SyncEntry.SYNC_UPDATED_TIME, itemUpdatedTime);

        return contentValues;
    }

}
