/*
 * Turns the events content-provider query into Event objects for the events screen. The framework
 * learns the single EVENTS query from getQueries and asks createCursorLoader for a loader for its
 * id, which reads every row with a fixed column list. The resulting Cursor goes to
 * readDataFromCursor, which rebuilds mEvents row by row, and the view then reads the list through
 * getmEvents. Event is an immutable holder for one row's text, dates, location, image URLs and
 * color strings.
 */
package com.gallerex.android.events;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.gallerex.android.framework.Model;
import com.gallerex.android.framework.QueryEnum;
import com.gallerex.android.framework.UserActionEnum;

import java.util.ArrayList;
import java.util.List;

/**
 * Model class for the events list screen
 */
public class EventsListModel implements Model {
    private static final String TAG = "EventsListModel";
    private final Context mContext;
    private Activity mActivity;
    /**
     * Stays null until the first EVENTS cursor is read, so callers such as displayData check
     * getmEvents for null.
     */
    private List<Event> mEvents;

    public EventsListModel(Context context, Activity activity) {
        super();
        this.mContext = context;
        this.mActivity = activity;
    }

    public List<Event> getmEvents() {
        return mEvents;
    }

    @Override
    public boolean requestModelUpdate(UserActionEnum userAction, Bundle bundle) {
        return true;
    }

    @Override
    public QueryEnum[] getQueries() {
        // EventsListQueryEnum has only EVENTS, so the framework is given exactly that one query.
        return EventsListQueryEnum.values();
    }

    @Override
    public boolean readDataFromCursor(Cursor data, QueryEnum query) {
        if (query == EventsListQueryEnum.EVENTS) {
            // Each read replaces the list instead of appending to it, so a reloaded cursor does
            // not duplicate events.
            mEvents = new ArrayList<>();

            // A null or empty cursor skips the loop and leaves an empty list; the method still
            // returns true, since the EVENTS query was handled.
            if (data != null && data.moveToFirst()) {
                do {
                    // Columns are looked up by name, so their order in the cursor does not matter.
                    // The names match the EVENTS projection, which is what the loader requests.
                    final EventsListModel.Event event = new EventsListModel.Event(
                            data.getString(data.getColumnIndex("event_id")),
                            data.getString(data.getColumnIndex("event_title")),
                            data.getString(data.getColumnIndex("event_start")),
                            data.getString(data.getColumnIndex("event_end")),
                            data.getString(data.getColumnIndex("event_location")),
                            data.getString(data.getColumnIndex("event_logo")),
                            data.getString(data.getColumnIndex("background_hex_color")),
                            data.getString(data.getColumnIndex("agenda_icon_hex_color")),
                            data.getString(data.getColumnIndex("text_color")),
                            data.getString(data.getColumnIndex("nav_icon_hex_color")),
                            data.getString(data.getColumnIndex("logo_image_url")),
                            data.getString(data.getColumnIndex("app_background_color")),
                            data.getString(data.getColumnIndex("app_text_color"))
                    );

                    mEvents.add(event);
                } while (data.moveToNext());
            }

            return true;
        }

        // Any query other than EVENTS is reported as not handled, and mEvents stays as it was.
        return false;
    }

    @Override
    public Loader<Cursor> createCursorLoader(int id, Uri uri, Bundle args) {
        // Only id 1 (EVENTS) gets a loader. Any other id returns null.
        if (id == EventsListQueryEnum.EVENTS.getId()) {
            // The null selection, arguments and sort order request every row in the provider's
            // default order.
            return getCursorLoaderInstance(mContext,
                    uri,
                    EventsListQueryEnum.EVENTS.getProjection(),
                    null, null, null);
        }

        return null;
    }

    public CursorLoader getCursorLoaderInstance(Context mContext, Uri uri,
                                                String[] projection, String selection,
                                                String[] selectionArgs, String sortOrder) {
        return new CursorLoader(mContext, uri, projection,
                selection,
                selectionArgs,
                sortOrder);
    }

    public enum EventsListQueryEnum implements QueryEnum {
        /**
         * The id 1 is what createCursorLoader compares against. The column list is both the
         * loader's projection and the set of names read back in readDataFromCursor.
         */
        EVENTS(1, new String[]{
                "event_id",
                "event_title",
                "event_start",
                "event_end",
                "event_location",
                "event_logo",
                "background_hex_color",
                "agenda_icon_hex_color",
                "text_color",
                "nav_icon_hex_color",
                "logo_image_url",
                "app_background_color",
                "app_text_color"
        });

        private int id;
        private String[] projection;

        EventsListQueryEnum(int i, String[] projection) {
            this.id = i;
            this.projection = projection;
        }

        @Override
        public int getId() {
            return id;
        }

        @Override
        public String[] getProjection() {
            return projection;
        }
    }

    public enum EventsListUserActionEnum implements UserActionEnum {
        /**
         * Ids 1 and 2 identify the actions; EVENTS_SYNC is the one the fragment sends with its
         * sync bundle.
         */
        EVENTS_SYNC(1),
        EVENTS_CODE(2);

        private int id;

        EventsListUserActionEnum(int i) {
            this.id = i;
        }

        @Override
        public int getId() {
            return id;
        }
    }

    /**
     * Helper POJO class for domain objects like Event
     */
    public static class Event {
        /**
         * Every field is final and set once in the constructor. Any of them may be null, because
         * each comes straight from a cursor column.
         */
        private final String mId;
        private final String mTitle;
        private final String mStartDate;
        private final String mEndDate;
        private final String mLocation;
        private final String mImageUrl;
        private final String mBackgroundColor;
        private final String mIconColor;
        private final String mTextColor;
        private final String mNavIconColor;
        private final String mLogoImageUrl;
        private final String appBackgroundColor;
        private final String appTextColor;

        public Event(String id, String title, String startDate, String endDate, String location, String eventImageUrl, String backgroundHexColor, String agendaIconHexColor, String textHexColor, String navIconHexColor, String logoImageUrl, String appBackgroundColor, String appTextColor) {
            this.mId = id;
            this.mTitle = title;
            this.mStartDate = startDate;
            this.mEndDate = endDate;
            this.mLocation = location;
            this.mImageUrl = eventImageUrl;
            this.mBackgroundColor = backgroundHexColor;
            this.mIconColor = agendaIconHexColor;
            this.mTextColor = textHexColor;
            this.mNavIconColor = navIconHexColor;
            this.mLogoImageUrl = logoImageUrl;
            this.appBackgroundColor = appBackgroundColor;
            this.appTextColor = appTextColor;
        }

        public String getmId() {
            return mId;
        }

        public String getmTitle() {
            // A null title is returned as "", so the adapter can lowercase titles and bind them
            // without a null check; the other getters return null values unchanged.
            return mTitle != null ? mTitle : "";
        }

        public String getmStartDate() {
            return mStartDate;
        }

        public String getmEndDate() {
            return mEndDate;
        }

        public String getmLocation() {
            return mLocation;
        }

        public String getmImageUrl() {
            return mImageUrl;
        }

        public String getmIconColor() {
            return mIconColor;
        }

        public String getmBackgroundColor() {
            return mBackgroundColor;
        }

        public String getmTextColor() {
            return mTextColor;
        }

        public String getmNavIconColor() {
            return mNavIconColor;
        }

        public String getmLogoImageUrl() {
            return mLogoImageUrl;
        }

        public String getAppBackgroundColor() { return appBackgroundColor; }

        public String getAppTextColor() { return appTextColor; }
    }
}
