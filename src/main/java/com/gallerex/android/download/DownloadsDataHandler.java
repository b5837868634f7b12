/*
 * Turns JSON strings from the server into download and event models, and decides which files must
 * be fetched again. Each parse method returns null on null or empty input and on the parse
 * failures it catches, so callers must treat null as no data. parseStringToData walks a nested
 * structure by hand with org.json. The other parsers pull one named string field out of the root
 * object and hand it to Gson. filesRequireDownload checks each URL against the sync table through
 * getFilesDetails. It keeps a URL when there is no stored row, when the name is .html, or when the
 * server date is newer.
 */
package com.gallerex.android.download;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.gallerex.android.api.model.GeoNotificationResponse;
import com.gallerex.android.api.model.events.EventData;
import com.gallerex.android.download.model.DownloadsData;
import com.gallerex.android.download.model.FileLinks;
import com.gallerex.android.download.model.NavigationData;
import com.gallerex.android.download.model.eventattendee.EventAttendeeData;
import com.gallerex.android.provider.PaperlessContract;
import com.gallerex.android.util.DateFormatUtils;
import com.gallerex.android.util.FileUtils;
import com.gallerex.android.util.PrefUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadsDataHandler {

    private static final String TAG = DownloadsDataHandler.class.getSimpleName();

    /**
     * Expects a root object with a "status" string and a "data" array. Each array element becomes
     * one DownloadsData, and each key/value pair inside a file object becomes one FileLinks, with
     * the key as its URL and the value as its date.
     */
    public static List<DownloadsData> parseStringToData(String jsonString) {

        if (jsonString == null || TextUtils.isEmpty(jsonString)) {
            return null;
        }

        try {
            JSONObject rootObject = new JSONObject(jsonString);
            // fails with a JSONException when "status" is missing
            rootObject.getString("status");

            JSONArray dataArray = rootObject.getJSONArray("data");
            List<DownloadsData> resultData = new ArrayList<>();

            // For data [{"u":{"updated_at":"t","files":[{"a":"d1","b":"d2"}]}}] this yields one
            // DownloadsData with main URL u, update time t and two FileLinks, (a,d1) and (b,d2).
            for (int i = 0; i < dataArray.length(); i++) {
                JSONObject parentObject = dataArray.getJSONObject(i);
                DownloadsData data = new DownloadsData();

                Iterator<String> iterator = parentObject.keys();
                // Each key of an element overwrites the main URL, update time and files list set
                // by the previous key. When there are several keys, only the values of the last
                // key iterated remain.
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    data.setMainURL(key);

                    JSONObject childObject = parentObject.getJSONObject(key);
                    data.setUpdatedAt(childObject.getString("updated_at"));

                    JSONArray childFileArray = childObject.getJSONArray("files");
                    List<FileLinks> childFilesList = new ArrayList<>();

                    for (int j = 0; j < childFileArray.length(); j++) {
                        JSONObject fileObject = childFileArray.getJSONObject(j);

                        Iterator<String> iteratorFiles = fileObject.keys();
                        while (iteratorFiles.hasNext()) {
                            String fileKey = iteratorFiles.next();

                            String valueDate = fileObject.getString(fileKey);

                            FileLinks fileLinks = new FileLinks();
                            fileLinks.setUrlKey(fileKey);
                            fileLinks.setUrlDate(valueDate);

                            childFilesList.add(fileLinks);
                        }
                    }

                    data.setFilesList(childFilesList);
                }

                resultData.add(data);
            }

            return resultData;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static EventData parseStringToEventsData(String jsonString) {

        if (jsonString == null || TextUtils.isEmpty(jsonString)) {
            return null;
        }

        try {
            JSONObject rootObject = new JSONObject(jsonString);
            // Gson then parses the string stored under "event_data" a second time, into EventData.
            String event_data = rootObject.getString("event_data");

            Gson gson = new Gson();
            return gson.fromJson(event_data, EventData.class);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static EventAttendeeData parseStringToEventAttendeeData(String jsonString) {

        if (jsonString == null || TextUtils.isEmpty(jsonString)) {
            return null;
        }

        try {
            JSONObject rootObject = new JSONObject(jsonString);
            String attendee_data = rootObject.getString("event_attendee_data");

            Gson gson = new Gson();
            return gson.fromJson(attendee_data, EventAttendeeData.class);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static List<GeoNotificationResponse> parseStringToGeoNotificationData(String jsonString) {

        if (jsonString == null || TextUtils.isEmpty(jsonString)) {
            return null;
        }

        try {
            JSONObject rootObject = new JSONObject(jsonString);
            String notification_data = rootObject.getString("notification_data");

            Gson gson = new Gson();
            // The TypeToken subclass carries the generic element type, which List.class would lose
            // to erasure, so Gson builds GeoNotificationResponse items rather than maps.
            return gson.fromJson(notification_data, new TypeToken<List<GeoNotificationResponse>>() {}.getType());
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static List<NavigationData> parseStringToNavigationData(String jsonString) {

        if (jsonString == null || TextUtils.isEmpty(jsonString)) {
            return null;
        }

        try {
            JSONObject rootObject = new JSONObject(jsonString);
            String navigation_data = rootObject.getString("navigation_data");

            Gson gson = new Gson();
            return gson.fromJson(navigation_data, new TypeToken<List<NavigationData>>() {}.getType());
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns, in input order, the URLs from fileUrls that should be downloaded. The result is
     * never null and is empty for null or empty input. fileTimeMap supplies the server date for
     * each URL.
     */
    public static List<String> filesRequireDownload(Context context, List<String> fileUrls, HashMap<String, String> fileTimeMap){
        List<String> requiredUrls = new ArrayList<>();
        if (fileUrls == null || fileUrls.isEmpty()) {
            return requiredUrls;
        }

        boolean isRequired;
        String serverDate;
        String clientDeviceDate;
        Cursor filesCursor;

        for(String fileURL : fileUrls){
            if(fileURL == null || TextUtils.isEmpty(fileURL)){
                continue;
            }
            isRequired = false;

            serverDate = fileTimeMap.get(fileURL);

            // existing file stored path and name
            String existingFileName = FileUtils.getFileNameFromPath(fileURL, PrefUtils.getPrefCurrentEventId(context));

            // get the existing file details
            filesCursor = getFilesDetails(context, fileURL);
            // A null cursor skips the URL, so it is not marked as required.
            if(filesCursor == null){
                continue;
            }
            // No stored sync row means the file was never saved locally, so it is fetched.
            if(filesCursor.getCount() < 1) {
                isRequired = true;
            } else if(filesCursor.moveToFirst()){
                // HTML files are fetched every time, whatever their dates.
                if(existingFileName.contains(".html")){
                    isRequired = true;
                } else {
                    clientDeviceDate = filesCursor.getString( filesCursor.getColumnIndex("updated") );

                    // compare the client and server Date (returns true if the server date is newer)
                    isRequired = DateFormatUtils.serverDateNewer(serverDate, clientDeviceDate);
                }
            }
            // Closed before the next URL opens a new cursor.
            filesCursor.close();

            if(isRequired){
                requiredUrls.add(fileURL);
            }
        }

        return requiredUrls;
    }

    /**
     * Queries the sync table through the content resolver for rows whose sync_url equals fileUrl,
     * returning id, URL and update time. The caller owns the cursor and must close it.
     */
    private static Cursor getFilesDetails(Context context, String fileUrl){
        String[] projection = {
                "sync_id",
                "sync_url",
                "updated"
        };

        String selection = null;
        String[] selectionArgs = {""};

        // filesRequireDownload skips empty URLs, so calls from it always apply this filter.
        if(!TextUtils.isEmpty( fileUrl)){
            selectionArgs[0] = fileUrl;
            selection = "sync_url = ?";
        }

        return context.getContentResolver().query(PaperlessContract.SyncEntry.CONTENT_URI,
                projection,
                selection,
                selectionArgs,
                null);
    }
}
