/*
 * Runs a repeating background sync for one event: it fetches the event's file manifest, stores the
 * raw response and several derived settings, works out which URLs need downloading, and starts
 * DownloadService once per URL. onResume goes through validateDownload, which either syncs at once
 * or arms a Handler timer for the rest of a five-minute window; that timer's runnable then
 * re-posts itself every five minutes. onPause cancels the timer and stops the service.
 * processDownloadsResponse rebuilds filesUrlList and downloadFilesHash, which onResponse then
 * reads, while hasStarted, hasCompleted and lastDownloadTime decide when a new sync may begin.
 */
package com.gallerex.android.service;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.galberio.eventapp.BuildConfig;
import com.gallerex.android.api.RetroService;
import com.gallerex.android.api.model.GeoNotificationResponse;
import com.gallerex.android.api.model.directories.Attendee;
import com.gallerex.android.api.model.directories.Directory;
import com.gallerex.android.api.model.events.AdminBuilder;
import com.gallerex.android.api.model.events.EventData;
import com.gallerex.android.download.DownloadsDataHandler;
import com.gallerex.android.download.model.DownloadsData;
import com.gallerex.android.download.model.FileLinks;
import com.gallerex.android.download.model.NavigationData;
import com.gallerex.android.download.model.eventattendee.AttendeeData;
import com.gallerex.android.download.model.eventattendee.EventAttendeeData;
import com.gallerex.android.events.EventsListModel;
import com.gallerex.android.provider.SyncDataHandler;
import com.gallerex.android.util.Constants;
import com.gallerex.android.util.FileUtils;
import com.gallerex.android.util.PrefUtils;
import com.gallerex.android.webview.directory.DirectoryUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DownloadBackgroundHelper {
    /*
     * Constants
     */

    private static final String TAG = "DownloadBackgroundHelper";
    /**
     * 1000 * 60 * 5 = 300000 ms, used both as the minimum gap since the last completed download
     * and as the timer's repeat interval.
     */
    private static final Long FIVE_MINUTES = 1000L * 60 * 5;

    /*
     * key Data
     */
    private boolean hasPaused;
    /**
     * Set when at least one URL is handed to DownloadService and cleared by markCompleted; while
     * it is true, the timer skips syncs.
     */
    private boolean hasStarted;
    /**
     * Read only in validateDownload, where a started but not completed batch allows an immediate
     * resync.
     */
    private boolean hasCompleted;
    /**
     * Compared with the Constants download types in onResponse to decide whether the sync log is
     * rewritten.
     */
    private int downloadType = -1;


    /**
     * Objects
     */
    private Context context;
    private Handler handler;
    /**
     * URLs collected from the latest manifest; a new list is created at the start of each sync,
     * before processDownloadsResponse appends to it.
     */
    private List<String> filesUrlList;
    /**
     * The subset of filesUrlList that DownloadsDataHandler reports as needing download; its size
     * is the count used by isComplete.
     */
    private List<String> toDownloadsFiles;
    private Runnable backgroundDownloadRunnable;
    /**
     * Maps each collected URL to the update date the server sent for it, so stale local copies can
     * be detected.
     */
    private HashMap<String, String> downloadFilesHash;
    /**
     * Time of the last completed download, loaded from preferences so the five-minute window also
     * covers earlier helper instances.
     */
    private long lastDownloadTime;
    private EventsListModel.Event currentEvent;
    private List<DownloadsData> downloadsDataList;
    private Long startTimeMillis;
    /*
     * Informational variables
     */
    private int downloadsCompleted;
    private boolean cancelled = false;



    Gson gson = new Gson();


    /**
     * new Handler() binds to the calling thread's Looper, so the helper must be built on a thread
     * that has one, and the timer's runnable runs on that thread.
     */
    public DownloadBackgroundHelper(Context context, EventsListModel.Event event , int downloadType) {

        this.context = context;
        this.currentEvent = event;

        this.downloadType = downloadType;

        toDownloadsFiles = new ArrayList<>();
        lastDownloadTime = PrefUtils.getPrefLastDownload(context);
        handler = new Handler();
        downloadsCompleted = 0;
        startTimeMillis =  System.currentTimeMillis();
    }

    /*
     * Activity onPause
     */
    public void onPause() {
        // Cancels any pending timer run before the service is stopped, so no new sync starts while
        // paused.
        hasPaused = true;
        stopTimer();

        if (hasStarted) {
            // Marking an in-flight batch as not completed makes validateDownload return true on
            // the next onResume, so the interrupted work is fetched again at once instead of
            // waiting out the window.
            hasCompleted = false;
        }

        stopDownloadService();
    }

    /*
     * Activity onResume
     */
    public void onResume() {
        // The sync happens only if validateDownload allows it; otherwise a delayed retry may be
        // scheduled.
        runBackgroundDownload(PrefUtils.getPrefUserToken(context));
    }

    /*
   * Handler listener sync process
   */
    private void configureTimer(Long timeinMilliSeconds) {
        // The runnable is created once and reused, so that stopTimer's removeCallbacks can find
        // every posted copy of it.
        if (backgroundDownloadRunnable == null) {
            backgroundDownloadRunnable = new Runnable() {
                @Override
                public void run() {
                    // A sync is skipped while a batch is in progress, but the runnable is still
                    // re-posted below, so checks continue every five minutes until stopTimer.
                    if (context != null && !hasStarted) {
                        getBackgroundSyncAPI(PrefUtils.getPrefUserToken(context));
                    }
                    handler.postDelayed(backgroundDownloadRunnable, FIVE_MINUTES);
                }
            };
        }
        // A zero delay posts nothing. Example: a download completed 2 minutes ago gives elapsed
        // 120000, so the first run is posted after 300000 − 120000 = 180000 ms.
        if (handler != null && timeinMilliSeconds > 0) {
            handler.postDelayed(backgroundDownloadRunnable, timeinMilliSeconds);
        }
    }

    private void stopTimer() {
        if (handler != null && backgroundDownloadRunnable != null) {
            handler.removeCallbacks(backgroundDownloadRunnable);
        }
    }

    /*
     * Background Download Process
     */
    private void runBackgroundDownload(String authToken) {
        if (!validateDownload()) {
            return;
        }

        getBackgroundSyncAPI(authToken);

    }


    private void getBackgroundSyncAPI(String authToken) {
        
        // The counters and list are reset before the request is sent, because
        // processDownloadsResponse only appends to filesUrlList.
        startTrackingTimer();
        downloadsCompleted = 0;
        filesUrlList = new ArrayList<>();

        // The request is asynchronous; all the work below happens in the callback, after this
        // method has returned.
        Call<ResponseBody> responseBodyCall = RetroService.createRetrofitService(authToken).getEventFilesSynchBackground(currentEvent.getmId());
        responseBodyCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                int statusCode = response.code();
                //SYNC DATA HANDLER
                if (statusCode >= 200 && statusCode < 300 && response.isSuccessful()) {
                    processDownloadsResponse(call, response);
                    // Must run after processDownloadsResponse, which rebuilds both filesUrlList
                    // and downloadFilesHash (URL to update date) for this response, and before
                    // the sync log is rewritten with the server's dates.
                    toDownloadsFiles = DownloadsDataHandler.filesRequireDownload(context, filesUrlList, downloadFilesHash);

                    // Only these three download types write the parsed manifest to the sync log;
                    // any other type still starts the downloads.
                    if (downloadType == Constants.DOWNLOAD_INITIAL
                            || downloadType == Constants.DOWNLOAD_RESET
                            || downloadType == Constants.DOWNLOAD_BACKGROUND) {
                        if (downloadsDataList != null) {
                            SyncDataHandler.updateSyncLogList(context, downloadsDataList);
                        }
                    }

                    // An empty list starts no service and leaves hasStarted unchanged.
                    startDownloadService(toDownloadsFiles);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
            }
        });
    }


    /*
     * Start Downloading Directories Json Text file and converting it into Objects
     */
     private void startDirectoriesJsonDownload(String directoryURL) {


        // The directory's JSON is requested at directoryURL followed by "/json", with the user
        // token passed both to build the service and as a call argument.
        Call<ResponseBody> responseBodyCall = RetroService.createRetrofitService(PrefUtils.getPrefUserToken(context)).getDirectoryJSON(directoryURL + File.separator + "json", PrefUtils.getPrefUserToken(context));
        responseBodyCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                int statusCode = response.code();
                // SYNC DATA HANDLER
                if (statusCode >= 200 && statusCode < 300 && response.isSuccessful()) {
                    try {
                        //Getting the String Data From API by using response.body()
                        String directoryJsonTxtFile = response.body().string();
                        // Gson builds the Directory object, and then its attendee list is replaced
                        // by DirectoryUtils' parse of the same text, which keeps all attendee
                        // fields.
                        Directory directory = new Gson().fromJson(directoryJsonTxtFile, new TypeToken<Directory>(){}.getType());

                        List<Attendee> attendees = DirectoryUtils.createAttendeesListWithAllFieldsMap(directoryJsonTxtFile);
                        directory.getData().setAttendees(attendees);

                        // Nothing is written to disk unless the response status is "success".
                        if (directory.getStatus().equals("success")) {

                            //Creating Directory Folder and List Folder for current Event if Not Exists
                            try {
                                //Create directory and files
                                String eventDirectoriesPath = FileUtils.getPathDirectoriesCreatedFromUrl(context, directoryURL, PrefUtils.getPrefCurrentEventId(context));
                                String fileNameAPI = FileUtils.getFileNameFromPath(directoryURL, PrefUtils.getPrefCurrentEventId(context));
                                // String.split takes a regex, so the dot is quoted; an unquoted
                                // "." would match every character. The part before the first dot
                                // gets ".txt", so "list.json" becomes "list.txt" and "a.b.json"
                                // becomes "a.txt".
                                String[] fileNameParts = fileNameAPI.split(Pattern.quote("."));
                                String newFileName = fileNameParts[0] + ".txt";
                                File myTxtFile = new File(eventDirectoriesPath, newFileName);
                                // FileOutputStream replaces any existing file with the same name,
                                // so each download overwrites the previous text copy.
                                FileOutputStream fileOutputStream = new FileOutputStream(myTxtFile);
                                // The try closes the file, also when writing fails.
                                try (OutputStreamWriter outputStreamWriter = new OutputStreamWriter(fileOutputStream)) {
                                    //Writing JSON String Into text File
                                    outputStreamWriter.write(directoryJsonTxtFile);
                                    outputStreamWriter.flush();
                                }

                            } catch (FileNotFoundException exception) {
                                // Write failures are only logged; the parsed Directory is not kept
                                // anywhere else.
                                exception.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                        }

                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
            }
        });
    }


    /*
     * Process Data from String
     */
    private void processDownloadsResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        // A fresh map on every call, so entries from an earlier manifest never reach
        // filesRequireDownload.
        downloadFilesHash = new HashMap<>();

        try {

            // The body can be read only once, so it is read into jsonData and every parser below
            // works on that same string.
            String jsonData = response.body().string();
            // The raw manifest goes to files_sync_log.txt in app-private storage, and MODE_PRIVATE
            // overwrites the previous copy.
            FileOutputStream fout = context.openFileOutput("files_sync_log.txt", Context.MODE_PRIVATE);
            // The try closes the file, also when writing fails.
            try (OutputStreamWriter osw = new OutputStreamWriter(fout)) {
                //---write the string to the file---
                osw.write(jsonData);
                osw.flush();
            }

            EventData eventData = DownloadsDataHandler.parseStringToEventsData(jsonData);

            //Setting Navigation Data
            if (eventData != null) {
                // The Boolean is checked for null before unboxing, which would otherwise throw
                // NullPointerException.
                if (eventData.getSideNavigationActive() != null) {
                    boolean eventSideNavigationActive = eventData.getSideNavigationActive();
                    PrefUtils.setPrefNavigationActive(context, eventSideNavigationActive);
                }

                //Setting Admin Builder here
                AdminBuilder adminBuilder = eventData.getAdminBuilderCss();

                if (adminBuilder != null) {
                    // The AdminBuilder object is turned back into JSON so it can be stored as a
                    // single preference string.
                    String adminBuilderJSON = gson.toJson(adminBuilder, new TypeToken<AdminBuilder>() {
                    }.getType());

                    PrefUtils.setPrefAdminBuilderCss(context, adminBuilderJSON);
                }
            }

            List<GeoNotificationResponse> geoNotificationResponses = DownloadsDataHandler.parseStringToGeoNotificationData(jsonData);
            String existingGeoLocationJson = PrefUtils.getPrefCurrentGeoLocationJson(context);
            // The stored geo-notification JSON is replaced on every sync; Gson turns a null list
            // into the string "null".
            String newGeoNotificationsJson = gson.toJson(geoNotificationResponses
                    , new TypeToken<List<GeoNotificationResponse>>() {
                    }.getType());
            //New Json Saved
            PrefUtils.setPrefCurrentGeoLocationJson(context, newGeoNotificationsJson);


            if (geoNotificationResponses != null && geoNotificationResponses.size() > 0) {
                for (GeoNotificationResponse mGeoNotificationResponse : geoNotificationResponses) {
                    List<GeoNotificationResponse.GeoNotification> mNotifications = mGeoNotificationResponse.getNotifications();
                    if (mNotifications != null) {
                        int notificationCount = mNotifications.size();
                    }
                }
            }

            // The attendee section is stored as JSON in preferences for the current event.
            final EventAttendeeData eventAttendeeData = DownloadsDataHandler.parseStringToEventAttendeeData(jsonData);
            if (eventAttendeeData != null) {
                AttendeeData attendeeData = eventAttendeeData.getData();

                String json = gson.toJson(attendeeData, new TypeToken<AttendeeData>() {
                }.getType());

                PrefUtils.setPrefCurrentEventAttendeeJson(context, json);
            }


            List<NavigationData> navigationDataList = DownloadsDataHandler.parseStringToNavigationData(jsonData);
            if(navigationDataList!= null){


                String json = gson.toJson(navigationDataList, new TypeToken<List<NavigationData>>() {
                }.getType());

                PrefUtils.setPrefCurrentNavigationJson(context, json);

            }



            // Kept in a field so onResponse can pass it to SyncDataHandler.updateSyncLogList after
            // this method returns.
            downloadsDataList = DownloadsDataHandler.parseStringToData(jsonData);

            if (downloadsDataList != null) {

                // First pass: every entry under BASE_URL/events/<current event id>/directories
                // starts its own asynchronous JSON download, whose result arrives independently of
                // this method.
                for (DownloadsData downloadsData : downloadsDataList) {
                    //Download Directories JSON First Only then send for adapter populates
                    String dirPath = BuildConfig.BASE_URL + File.separator + "events" + File.separator + PrefUtils.getPrefCurrentEventId(context) + File.separator + "directories";

                    if (downloadsData.getMainURL().contains(dirPath)) {
                        startDirectoriesJsonDownload(downloadsData.getMainURL());
                    }
                }

                for (DownloadsData downloadsData : downloadsDataList) {
                    // Second pass: a main URL is kept only if it contains one of the configured
                    // base or asset hosts followed by "/".
                    if (downloadsData.getMainURL().contains(BuildConfig.BASE_URL + "/")
                                        || downloadsData.getMainURL().contains(BuildConfig.HTTPS_URL + "/")
                                        || downloadsData.getMainURL().contains(BuildConfig.HTTP_ASSETS_URL + "/")
                                        || downloadsData.getMainURL().contains(BuildConfig.HTTPS_ASSETS_URL + "/")
                                        || downloadsData.getMainURL().contains(BuildConfig.HTTP_ASSETS_PUBLIC_URL + "/")
                                        || downloadsData.getMainURL().contains(BuildConfig.HTTPS_ASSETS_PUBLIC_URL + "/")
                                        || downloadsData.getMainURL().contains(BuildConfig.HTTP_ASSETS_URL_ALT + "/")
                                        || downloadsData.getMainURL().contains(BuildConfig.HTTPS_ASSETS_URL_ALT + "/")
                                        || downloadsData.getMainURL().contains(BuildConfig.HTTP_ASSETS_PUBLIC_URL_ALT + "/")
                                        || downloadsData.getMainURL().contains(BuildConfig.HTTPS_ASSETS_PUBLIC_URL_ALT + "/")
                                        || downloadsData.getMainURL().contains(BuildConfig.HTTPS_ASSETS_PRIVATE_URL_ALT + "/")
                                        || downloadsData.getMainURL().contains(BuildConfig.HTTPS_ASSETS_PRIVATE_URL + "/")
                                    ) {

                        filesUrlList.add(downloadsData.getMainURL());
                        // A URL listed twice is added to the list twice, while the map keeps the
                        // date from its last occurrence.
                        downloadFilesHash.put(downloadsData.getMainURL(), downloadsData.getUpdatedAt());
                    }


                    //To Check that Urls having ImageExtension or containing the name of eventId in URL case is for side
                    //navigation for which we no need to check whether if img contains or not, we have to download it
                    //for every Event

                    for (FileLinks fileLinks : downloadsData.getFilesList()) {
                        // A file link is kept if it is under BASE_URL or if FileUtils accepts it
                        // as a file URL for the current event id.
                        if (fileLinks.getUrlKey().contains(BuildConfig.BASE_URL + "/")
                                || FileUtils.fileWithExtensionInUrl(fileLinks.getUrlKey(), currentEvent.getmId())) {

                            filesUrlList.add(fileLinks.getUrlKey());
                            downloadFilesHash.put(fileLinks.getUrlKey(), fileLinks.getUrlDate());
                        }
                    }
                }
            }


        } catch (IOException e) {
            // On an IO failure the fields keep whatever was built before it, and onResponse still
            // goes on to compute downloads from them.
            e.printStackTrace();
        }
    }

    /**
     * Returns 0 both before any sync and when nothing needs downloading.
     */
    public int getBackgroundDownloadFilesCount() {
        if (toDownloadsFiles != null && toDownloadsFiles.size() != 0) {
            return toDownloadsFiles.size();
        } else {
            return 0;
        }
    }

    /*
     * Download Service Process
     */
    private synchronized void startDownloadService(List<String> urlsToDownload) {

        // Without a context, no service can be started.
        if (context == null) {
            return;
        }
        if (hasPaused) {
            hasPaused = false;
        }

        // hasStarted is set inside the loop, so it turns true only when at least one URL is
        // scheduled.
        for (String currentUrl : urlsToDownload) {
            hasStarted = true;
            scheduleJob(currentUrl, currentEvent.getmId());
        }
    }

    /**
     * Each call sends a separate intent to DownloadService carrying one URL and the event id as
     * extras.
     */
    public void scheduleJob(String currentUrl, String event_id) {
        Intent service = new Intent(context, DownloadService.class);
        service.putExtra("current_download_url", currentUrl);
        service.putExtra("current_event_id", event_id);
        context.startService(service);
    }

    /**
     * Stops DownloadService whether or not URLs are still pending, and sets the cancelled flag.
     */
    public synchronized void stopDownloadService() {

        cancelled = true;
        if (context != null) {
            Intent serviceIntent = new Intent(context, DownloadService.class);
            context.stopService(serviceIntent);
        }
    }

    /**
     * Stores the completion time both in the field and in preferences, so the next
     * validateDownload waits five minutes from now.
     */
    public void markCompleted() {
        hasStarted = false;
        hasCompleted = true;
        lastDownloadTime = System.currentTimeMillis();
        if (context != null) {
            PrefUtils.setPrefLastDownload(context, lastDownloadTime);
        }
    }

    /**
     * Returns true for an interrupted batch or once more than 300000 ms have passed since the last
     * completion. Otherwise it returns false and, if no batch has started, arms the timer for the
     * remaining time.
     */
    private boolean validateDownload() {

        long elapsedTime = System.currentTimeMillis() - lastDownloadTime;

        if (hasStarted && !hasCompleted) {
            return true;
        } else if (elapsedTime > FIVE_MINUTES) {
            return true;
        } else {
            if (!hasStarted) {
                configureTimer(FIVE_MINUTES - elapsedTime);
            }
            return false;
        }
    }

    public void incDownloadsCompleted() {
        downloadsCompleted++;
    }

    /**
     * True when the number of finished downloads equals the number required; with nothing to
     * download, it is true while downloadsCompleted is 0.
     */
    public boolean isComplete() {
        return downloadsCompleted == getBackgroundDownloadFilesCount();
    }

    /**
     * Called at the start of each sync, so getStartTimeMillis reports when the latest sync began.
     */
    private void startTrackingTimer() {
        startTimeMillis = System.currentTimeMillis();
    }

    public Long getStartTimeMillis() {
        return startTimeMillis;
    }
}
