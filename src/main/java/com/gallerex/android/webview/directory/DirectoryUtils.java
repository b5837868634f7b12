/*
 * Loads a directory from a local text file and turns its JSON into a Directory whose attendees
 * also carry a flat map of every top-level field as a string. getDirectoryJSONFromFile feeds
 * getDirectoryFromJSON, which parses the JSON twice: once with Gson for the typed model, and once
 * with org.json to rebuild each attendee. createAttendeeTags then uses that field map to pick the
 * tags an attendee has answered "yes" to.
 */
package com.gallerex.android.webview.directory;

import android.text.TextUtils;

import com.gallerex.android.api.model.directories.Attendee;
import com.gallerex.android.api.model.directories.Directory;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DirectoryUtils {

    private static final String TAG = "DirectoryUtils";

    public static String getDirectoryJSONFromFile(String directoryUrl) {
        if (directoryUrl.contains("?")) {
            String splitWord = "?";
            String[] values = directoryUrl.split(Pattern.quote(splitWord));
            // split returns an empty array when directoryUrl is only "?".
            if (values.length > 0) {
               directoryUrl = values[0];
            }
        }
        directoryUrl = directoryUrl.replace("file://", "");
        directoryUrl = directoryUrl.replace(".html", "");
        File file = new File(directoryUrl + ".txt");
        if (file.exists()) {
            FileInputStream fis = null;
            StringBuilder sb = new StringBuilder();
            try {
                fis = new FileInputStream(file);
                BufferedReader reader = new BufferedReader(new InputStreamReader(fis));
                String line = null;
                // Lines are joined without any separator, so the file's line breaks are lost.
                while (( line = reader.readLine()) != null) {
                    sb.append(line);
                }

            } catch (IOException e) {
                e.printStackTrace();
            }
            return sb.toString();
        }
        return null;
    }

    /**
     * Returns null for null or empty input. The attendee list Gson produced is then replaced by
     * one whose entries carry field maps, so later lookups and createAttendeeTags can use them.
     */
    public static Directory getDirectoryFromJSON(String directoryJSON) {
        if (directoryJSON != null && !TextUtils.isEmpty(directoryJSON)) {
            Gson gson = new Gson();
            Directory directory = gson.fromJson(directoryJSON, new TypeToken<Directory>(){}.getType());
            List<Attendee> currentAttendees = createAttendeesListWithAllFieldsMap(directoryJSON);
            directory.getData().setAttendees(currentAttendees);
            return directory;
        }
        return null;
    }

    /**
     * Parses data.attendees one entry at a time, decoding each with Gson and attaching its field
     * map. Returns null for null or empty input, an empty list when "data" or "attendees" is
     * absent, and the attendees added so far when a JSONException occurs.
     */
    public static List<Attendee> createAttendeesListWithAllFieldsMap(String json) {
        if (json != null && !TextUtils.isEmpty(json)) {
            Gson gson = new Gson();
            List<Attendee> attendeeList = new ArrayList<Attendee>();
            try {
                JSONObject jsonObject = new JSONObject(json);
                if (jsonObject.has("data")) {
                    JSONObject dataJSON = jsonObject.getJSONObject("data");
                    if (dataJSON.has("attendees")) {
                        JSONArray attendeesArray = dataJSON.getJSONArray("attendees");
                        for (int i = 0; i < attendeesArray.length(); i++) {
                            // getString on an object element returns its JSON text, which both
                            // Gson and addAllFieldsMapForAttendee then parse.
                            String attendeeJSONString = attendeesArray.getString(i);
                            Attendee attendee = gson.fromJson(attendeeJSONString, new TypeToken<Attendee>(){}.getType());
                            attendee.setAllFieldsMap(addAllFieldsMapForAttendee(attendeeJSONString));
                            attendeeList.add(attendee);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return attendeeList;
        }
        return null;
    }

    /**
     * Flattens only the top-level keys: nested objects and arrays are kept as their JSON text, and
     * numbers and booleans as their string forms. Malformed input yields an empty map, or the
     * entries read before the error.
     */
    public static Map<String, String> addAllFieldsMapForAttendee(String attendeeJSONString) {
        Map<String, String> allFieldsMap = new HashMap<>();
        try {
            JSONObject jsonObject = new JSONObject(attendeeJSONString);
            Iterator iterator = jsonObject.keys();
            while (iterator.hasNext()) {
                String key = (String) iterator.next();
                String value = jsonObject.getString(key);
                allFieldsMap.put(key,value);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return allFieldsMap;
    }

    /**
     * Keeps, in tagsList order, the tags whose key is in the attendee's field map with the value
     * "yes" in any letter case, such as "YES" or "Yes". The field map must already be set. The
     * result replaces the attendee's tag list, even when it is empty.
     */
    public static void createAttendeeTags(Attendee attendee, List<Tag> tagsList) {
        Map<String, String> allFieldsMap = attendee.getAllFieldsMap();
        List<Tag> attendeeTagsList = new ArrayList<>();

        for(Tag tag : tagsList) {
            if (allFieldsMap.containsKey(tag.getKey()) &&
                    allFieldsMap.get(tag.getKey()).equalsIgnoreCase("yes")) {
                attendeeTagsList.add(tag);
            }
        }
        attendee.setAttendeeTagsList(attendeeTagsList);
    }
}
