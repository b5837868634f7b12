/*
 * Maps content URIs under the provider's authority to integer codes. The provider switches on
 * these codes to choose a table, and getContentType uses them to pick a directory or item MIME
 * type. A URI matching no pattern yields UriMatcher.NO_MATCH, which no case handles, so both
 * getContentType and the provider's methods throw for it.
 */
package com.gallerex.android.provider;

import android.content.UriMatcher;
import android.net.Uri;

public class PaperlessProviderUriMatcher {

    /**
     * Built once in the constructor; matching afterwards only reads it.
     */
    private UriMatcher mUriMatcher;

    // Event paths
    static final int EVENT = 100;
    static final int EVENT_WITH_TITLE = 101;
    static final int EVENT_WITH_TITLE_AND_DATE = 102;

    // Sync operation
    static final int SYNC = 200;
    static final int SYNC_WITH_URL = 201;

    public PaperlessProviderUriMatcher() {
        this.mUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        buildUriMatcher();
    }

    private void buildUriMatcher() {
        final String authority = PaperlessContract.CONTENT_AUTHORITY;

        // EVENT PATHS
        mUriMatcher.addURI(authority, PaperlessContract.PATH_EVENTS, PaperlessProviderUriMatcher.EVENT);
        // '*' matches any single segment, digits included, so events/123 maps here and not to a
        // code of its own.
        mUriMatcher.addURI(authority, PaperlessContract.PATH_EVENTS + "/*", PaperlessProviderUriMatcher.EVENT_WITH_TITLE);
        // '#' accepts only digits in the last segment: events/abc/20 matches 102, while
        // events/abc/x matches nothing.
        mUriMatcher.addURI(authority, PaperlessContract.PATH_EVENTS + "/*/#", PaperlessProviderUriMatcher.EVENT_WITH_TITLE_AND_DATE);

        // SYNC PATHS
        mUriMatcher.addURI(authority, PaperlessContract.PATH_SYNC, PaperlessProviderUriMatcher.SYNC);
        mUriMatcher.addURI(authority, PaperlessContract.PATH_SYNC + "/*", PaperlessProviderUriMatcher.SYNC_WITH_URL);


    }

    public int matchUri(Uri uri) {
        return mUriMatcher.match(uri);
    }

    public String getContentType(Uri uri) {

        switch (mUriMatcher.match(uri)) {
            case EVENT:
                return PaperlessContract.EventsEntry.CONTENT_TYPE;
            case EVENT_WITH_TITLE:
                return PaperlessContract.EventsEntry.CONTENT_ITEM_TYPE;
            case EVENT_WITH_TITLE_AND_DATE:
                return PaperlessContract.EventsEntry.CONTENT_ITEM_TYPE;
            case SYNC:
                return PaperlessContract.SyncEntry.CONTENT_TYPE;
            case SYNC_WITH_URL:
                return PaperlessContract.SyncEntry.CONTENT_ITEM_TYPE;
            default:
                throw new UnsupportedOperationException("Unknown Uri: " + uri);
        }
    }
}
