/*
 * Defines and opens the SQLite file behind the provider, which holds two tables, events and sync.
 * Each table has an autoincrement _ID and a text key that is unique with ON CONFLICT REPLACE.
 * SQLiteOpenHelper calls onCreate when the file is first opened and onUpgrade when the stored
 * version is lower than DATABASE_VERSION. The upgrade drops both tables and rebuilds them, so
 * every stored event and sync row is lost on each version bump.
 */
package com.gallerex.android.provider;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

import com.gallerex.android.provider.PaperlessContract.EventsColumns;
import com.gallerex.android.provider.PaperlessContract.SyncColumns;

public class PaperlessDatabase extends SQLiteOpenHelper {

    private static final String TAG = PaperlessDatabase.class.getSimpleName();

    private final Context mContext;

    private static final String DATABASE_NAME = "paperless.db";

    /**
     * Raising this number makes existing installs run onUpgrade, which wipes both tables.
     */
    private static final int DATABASE_VERSION = 4;

    /**
     * These table names equal PATH_EVENTS and PATH_SYNC in the contract, but they are separate
     * constants.
     */
    interface Tables {
        String EVENTS = "events";
        String SYNC = "sync";
    }

    public PaperlessDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.mContext = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Title, location, start and end are NOT NULL, so an event missing any of them fails to
        // insert. REPLACE on event_id deletes the old row and inserts the new one, which gets a
        // fresh _ID.
        final String SQL_CREATE_EVENTS_TABLE = "CREATE TABLE " + Tables.EVENTS + " ("
                + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + EventsColumns.EVENT_ID + " TEXT NOT NULL,"
                + EventsColumns.EVENT_TITLE + " TEXT NOT NULL,"
                + EventsColumns.EVENT_LOCATION + " TEXT NOT NULL,"
                + EventsColumns.EVENT_START + " TEXT NOT NULL,"
                + EventsColumns.EVENT_END + " TEXT NOT NULL,"
                + EventsColumns.EVENT_LOGO + " TEXT,"
                + EventsColumns.EVENT_UPDATED_TIME + " TEXT,"
                + EventsColumns.EVENT_TIME_ZONE + " TEXT,"
                + EventsColumns.EVENT_BACKGROUND_COLOR + " TEXT,"
                + EventsColumns.EVENT_AGENDA_ICON_HEX_COLOR + " TEXT,"
                + EventsColumns.EVENT_AGENDA_BACKGROUND_COLOR + " TEXT,"
                + EventsColumns.EVENT_TEXT_COLOR + " TEXT,"
                + EventsColumns.EVENT_NAV_ICON_COLOR + " TEXT,"
                + EventsColumns.EVENT_LOGO_IMAGE_URL + " TEXT,"
                + EventsColumns.APP_BACKGROUND_COLOR + " TEXT,"
                + EventsColumns.APP_TEXT_COLOR + " TEXT,"
                + "UNIQUE (" + EventsColumns.EVENT_ID + ") ON CONFLICT REPLACE)";

        final String SQL_CREATE_SYNC_TABLE = "CREATE TABLE " + Tables.SYNC + " ("
                + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + SyncColumns.SYNC_ID + " TEXT NOT NULL,"
                + SyncColumns.SYNC_URL + " TEXT NOT NULL,"
                + SyncColumns.SYNC_UPDATED_TIME + " TEXT NOT NULL,"
                + "UNIQUE (" + SyncColumns.SYNC_ID + ") ON CONFLICT REPLACE)";

        // Both statements share one try, so if creating the events table fails, the sync table is
        // not created either. The exception is printed and not rethrown.
        try {
            db.execSQL(SQL_CREATE_EVENTS_TABLE);
            db.execSQL(SQL_CREATE_SYNC_TABLE);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        try {
            // The tables are dropped before onCreate because CREATE TABLE without IF NOT EXISTS
            // fails on a table that already exists.
            db.execSQL("DROP TABLE IF EXISTS " + Tables.EVENTS);
            db.execSQL("DROP TABLE IF EXISTS " + Tables.SYNC);
            onCreate(db);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
