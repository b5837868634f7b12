package com.gallerex.android.provider;

import android.content.ContentResolver;
import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Shared names for the provider: authority, URIs, MIME types and column names. Column values are
 * also the SQLite column names, so changing one needs a database version bump.
 */
public class PaperlessContract {

    /**
     * Must equal the authority the provider is registered under, or resolver calls to these URIs
     * find no provider.
     */
    public static final String CONTENT_AUTHORITY = "com.galberio.eventapp";

    /**
     * Base of all content URIs (Uniform Resource Identifiers)
     */
    public static final Uri BASE_CONTENT_URI = Uri.parse("content://" + CONTENT_AUTHORITY);

    /**
     * Also the table names in PaperlessDatabase and the first path segment matched by
     * PaperlessProviderUriMatcher.
     */
    public static final String PATH_EVENTS = "events";
    public static final String PATH_SYNC = "sync";


    interface EventsColumns {

        /**
         * Event ID. Type: TEXT
         */
        String EVENT_ID = "event_id";

        /**
         * Event title. Type: TEXT
         */
        String EVENT_TITLE = "event_title";

        /**
         * Event start. Type: TEXT
         */
        String EVENT_START = "event_start";

        /**
         * Event end. Type: TEXT
         */
        String EVENT_END = "event_end";

        /**
         * Event location. Type: TEXT
         */
        String EVENT_LOCATION = "event_location";

        /**
         * Event logo. Type: TEXT
         */
        String EVENT_LOGO = "event_logo";

        /**
         * Event logo image URL. Type: TEXT
         */
        String EVENT_LOGO_IMAGE_URL = "logo_image_url";

        /**
         * Event Updated Time. Type: TEXT
         */
        String EVENT_UPDATED_TIME = "updated_at";

        /**
         * Event timezone. Type: TEXT
         */
        String EVENT_TIME_ZONE = "timezone";

        /**
         * Event Background Color. Type: TEXT
         */
        String EVENT_BACKGROUND_COLOR = "background_hex_color";


        /**
         * Event Agenda Icon Color. Type: TEXT
         */
        String EVENT_AGENDA_ICON_HEX_COLOR = "agenda_icon_hex_color";

        /**
         * Event Agenda Background Color. Type: TEXT
         */
        String EVENT_AGENDA_BACKGROUND_COLOR = "agenda_background_hex_color";

        /**
         * Event Text Color. Type: TEXT
         */
        String EVENT_TEXT_COLOR = "text_color";

        /**
         * Event Navigation Icon Color. Type: TEXT
         */
        String EVENT_NAV_ICON_COLOR = "nav_icon_hex_color";

        /**
         * Application Background Color. Type: TEXT
         */
        String APP_BACKGROUND_COLOR = "app_background_color";

        /**
         * Application Text Color. Type: TEXT
         */
        String APP_TEXT_COLOR = "app_text_color";
    }

    public interface SyncColumns {

        /**
         * Sync operation ID. Type: TEXT
         */
        String SYNC_ID = "sync_id";

        /**
         * Sync operation URL. Type: TEXT
         */
        String SYNC_URL = "sync_url";

        /**
         * Sync operation last Updated Time. Type: TEXT
         */
        String SYNC_UPDATED_TIME = "updated";
    }

    /**
     * Constants for the events table. BaseColumns adds _ID, the autoincrement key, which is
     * separate from EVENT_ID.
     */
    public static final class EventsEntry implements EventsColumns, BaseColumns {

        /**
         * This path represent the base location for the list of events data.
         */
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_EVENTS).build();


        /**
         * The mime type of a directory of items.
         */
        public static final String CONTENT_TYPE =
                ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + CONTENT_AUTHORITY + "/" + PATH_EVENTS;

        /**
         * The mime type of a single item.
         */
        public static final String CONTENT_ITEM_TYPE =
                ContentResolver.CURSOR_ITEM_BASE_TYPE + "/" + CONTENT_AUTHORITY + "/" + PATH_EVENTS;


        /**
         * Builds /events/[eventId]
         */
        public static Uri buildEventUri(String eventId) {
            return CONTENT_URI.buildUpon().appendPath(eventId).build();
        }

        /**
         * Read event ID item section from {@link android.net.Uri}.
         */
        public static String getEventId(Uri uri) {
            // Segment 0 is "events", so this returns "42" for /events/42. A URI without a second
            // segment throws IndexOutOfBoundsException.
            return uri.getPathSegments().get(1);
        }
    }

    /**
     * Constants for the sync table, keyed by SYNC_ID.
     */
    public static final class SyncEntry implements SyncColumns, BaseColumns {

        /**
         * This path represent the base location for the list of sync data.
         */
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_SYNC).build();


        /**
         * The mime type of a directory of items.
         */
        public static final String CONTENT_TYPE =
                ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + CONTENT_AUTHORITY + "/" + PATH_SYNC;

        /**
         * The mime type of a single item.
         */
        public static final String CONTENT_ITEM_TYPE =
                ContentResolver.CURSOR_ITEM_BASE_TYPE + "/" + CONTENT_AUTHORITY + "/" + PATH_SYNC;


        /**
         * Builds /sync/[syncId]
         */
        public static Uri buildSyncUri(String syncId) {
            return CONTENT_URI.buildUpon().appendPath(syncId).build();
        }

        /**
         * Read sync ID item section from {@link android.net.Uri}.
         */
        public static String getSyncId(Uri uri) {
            // Same layout as getEventId: /sync/<id>, with the ID in segment 1.
            return uri.getPathSegments().get(1);
        }
    }
}
