package com.gallerex.android.download;

import android.Manifest;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;

import butterknife.BindView;

import com.galberio.eventapp.BuildConfig;
import com.gallerex.android.EventRepository;
import com.gallerex.android.api.RetroService;
import com.gallerex.android.api.model.GeoNotificationResponse;
import com.gallerex.android.api.model.directories.Attendee;
import com.gallerex.android.api.model.directories.Directory;
import com.gallerex.android.api.model.events.AdminBuilder;
import com.gallerex.android.api.model.events.EventData;
import com.gallerex.android.download.model.DownloadsData;
import com.gallerex.android.download.model.FileLinks;
import com.gallerex.android.download.model.NavigationData;
import com.gallerex.android.download.model.eventattendee.AttendeeData;
import com.gallerex.android.download.model.eventattendee.EventAttendeeData;
import com.gallerex.android.events.EventsListModel;
import com.gallerex.android.provider.SyncDataHandler;
import com.gallerex.android.service.DownloadService;
import com.gallerex.android.service.DownloadsEvent;
import com.gallerex.android.ui.BaseActivity;
import com.gallerex.android.util.AlertDialogUtils;
import com.gallerex.android.util.ColorUtil;
import com.gallerex.android.util.Constants;
import com.gallerex.android.util.DatadogLogger;
import com.gallerex.android.util.FileUtils;
import com.gallerex.android.util.FirebaseAnalyticsHelper;
import com.gallerex.android.util.NotificationUtils;
import com.gallerex.android.util.PermissionUtil;
import com.gallerex.android.util.PrefUtils;
import com.gallerex.android.webview.EventsWebViewActivity;
import com.gallerex.android.webview.directory.DirectoryUtils;
import com.facebook.network.connectionclass.ConnectionQuality;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;
import com.galberio.eventapp.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Runs one sync for an event (initial, refresh, reset or single file). It queues each file with
 * DownloadService, tracks progress from DownloadsEvent, and opens the event web view once every
 * queued file succeeds.
 */
public class DownloadsActivity extends BaseActivity {
    // Store instance variables
    private static final String STATE_CURRENT_EVENT = "state_current_event";
    private static final String STATE_DOWNLOAD_TYPE = "state_download_type";
    private static final String STATE_SINGLE_DOWNLOAD_URL = "state_single_download_url";
    private static final int STORAGE_PERMISSION_REQUEST = 0;
    private String currentEventJson;

    private EventsListModel.Event currentEvent;
    Gson gson = new Gson();
    private static final String TAG = "DownloadsActivity";

    // Download tracker
    public static int downloadType = -1;
    private List<String> filesUrlList;
    /**
     * Error and cancel flags are static so they outlive this screen for other screens to read.
     * Only the paths in this class set them.
     */
    public static boolean displayInitialFilesError = false;
    public static boolean displayResetFilesError = false;
    public static boolean displayRefreshFilesError = false;
    public static boolean cancelClicked = false;
    private long startTimeMillis;

    // Notification vars
    public static int NOTIFICATION_ID = 1; // Notification ID to allow for future updates
    public static Toast toast;
    private NotificationManager notificationManager;
    private NotificationCompat.Builder builder;
    private NotificationUtils notificationUtils;

    /**
     * These counters drive both the on-screen percentage and the notification progress. They are
     * static so a screen recreated on a configuration change goes on counting the running sync.
     */
    private static int downloadSent = 0;
    private static int downloadsCompleted = 0;
    private int downloadProgressPercent = 0;

    private List<DownloadsData> downloadsDataList;
    /**
     * Maps each URL to its update date from the server.
     */
    private HashMap<String, String> downloadFilesHash; // used to compare event data
    private String singleDownloadUrl;

    // Class bindings
    @BindView(R.id.main_content)
    ConstraintLayout mainLayout;
    @BindView(R.id.download_item_image)
    ImageView downloadItemImage;
    @BindView(R.id.download_event_title)
    TextView downloadTitle;
    @BindView(R.id.download_event_date)
    TextView downloadDate;
    @BindView(R.id.download_event_location)
    TextView downloadLocation;
    @BindView(R.id.download_event_progress)
    TextView eventProgress;
    @BindView(R.id.download_event_progressbar_circle)
    ProgressBar downloadCircleProgressBar;
    @BindView(R.id.cancel_btn)
    ImageButton cancelBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_downloads);
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationUtils = new NotificationUtils(this);

        // A fresh launch reads the intent extras, and recreation reads the saved bundle. Both must
        // provide the event JSON, because every later step dereferences currentEvent.
        if (savedInstanceState == null) {
            if ((getIntent() != null)) {
                currentEventJson = getIntent().getStringExtra("current_event");
                // The event is kept as raw JSON in currentEventJson, so it can be saved and parsed
                // again after recreation.
                currentEvent = gson.fromJson(currentEventJson, EventsListModel.Event.class);
                downloadType = getIntent().getIntExtra("download_type", -1);
                singleDownloadUrl = getIntent().getStringExtra("download_single_file_url");
            }
        } else {
            currentEventJson = savedInstanceState.getString(STATE_CURRENT_EVENT);
            currentEvent = gson.fromJson(currentEventJson, EventsListModel.Event.class);
            // downloadType is static and survives while the process lives. It is saved as well so
            // it can be restored after the process is killed.
            downloadType = savedInstanceState.getInt(STATE_DOWNLOAD_TYPE);
            singleDownloadUrl = savedInstanceState.getString(STATE_SINGLE_DOWNLOAD_URL);
        }

        // Save the current event ID to prefs
        String eventId = currentEvent.getmId();
        // Stored early so later code reads the right event; processDownloadsResponse overwrites it
        // with the server's id.
        if (eventId != null && !TextUtils.isEmpty(eventId)) {
            PrefUtils.setPrefCurrentEventId(this, eventId);
        }

        setUpUI();
        // A screen recreated on a configuration change leaves the sync of the screen before it
        // running; only a fresh start, or a restart after the process was killed, starts one.
        if (getLastCustomNonConfigurationInstance() == null) {
            checkStoragePermissions();
        }
    }

    /**
     * Any non-null value tells the recreated screen that this screen's sync is running.
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        return currentEventJson;
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

        // Save variables before an orientation change occurs
        outState.putString(STATE_CURRENT_EVENT, currentEventJson);
        // All three values restored in onCreate must be saved here, or recreation loses them.
        outState.putInt(STATE_DOWNLOAD_TYPE, downloadType);
        outState.putString(STATE_SINGLE_DOWNLOAD_URL, singleDownloadUrl);
    }

    private void setUpUI() {
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelDownload();
            }
        });

        String appBackgroundColor = currentEvent.getAppBackgroundColor();
        int backColor;

        try {
            // Color.parseColor throws on an unrecognized format. The catch then leaves the status
            // bar, action bar and background at their defaults.
            if (appBackgroundColor != null && !TextUtils.isEmpty(appBackgroundColor)) {
                backColor = Color.parseColor(appBackgroundColor);
            } else {
                backColor = Color.BLACK;
            }

            // Set the status bar color
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(Color.BLACK);

            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setBackgroundDrawable(new ColorDrawable(backColor));
            }

            mainLayout.setBackgroundColor(backColor);
        } catch (Exception ex) {
            // ignore
        }

        String appTextColor = currentEvent.getAppTextColor();

        try {
            int textColor;
            // With no text color given, a foreground color is picked to contrast with the
            // background. With neither color given, white is used.
            if (appTextColor == null && appBackgroundColor != null) {
                textColor = ColorUtil.getForegroundColor(Color.parseColor(appBackgroundColor));
            } else if (appTextColor != null) {
                textColor = Color.parseColor(appTextColor);
            } else {
                textColor = Color.WHITE;
            }

            if (downloadCircleProgressBar != null && downloadCircleProgressBar.getIndeterminateDrawable() != null) {
                downloadCircleProgressBar.getIndeterminateDrawable().setColorFilter(textColor, PorterDuff.Mode.SRC_ATOP);
            }

            downloadTitle.setTextColor(textColor);
            downloadDate.setTextColor(textColor);
            downloadLocation.setTextColor(textColor);
            eventProgress.setTextColor(textColor);
            cancelBtn.setColorFilter(textColor);
        } catch (Exception ex) {
            // ignore
        }

        String url = currentEvent.getmImageUrl();
        if (url != null && !TextUtils.isEmpty(url)) {
            downloadItemImage.setVisibility(View.VISIBLE);
            // Images larger than 400x400 are scaled down and smaller ones are left as they are; a
            // failed load shows the default event image.
            Picasso.with(downloadItemImage.getContext())
                    .load(currentEvent.getmImageUrl())
                    .resize(400, 400)
                    .onlyScaleDown()
                    .error(R.drawable.ic_default_event)
                    .into(downloadItemImage);
        }

        String eventName = currentEvent.getmTitle();
        if (eventName != null && !TextUtils.isEmpty(eventName)) {
            downloadTitle.setText(eventName);
        }

        String startDateStr = currentEvent.getmStartDate();
        String endDateStr = currentEvent.getmEndDate();
        downloadDate.setText(startDateStr + " - " + endDateStr);

        String eventCity = currentEvent.getmLocation();
        if (eventCity != null && !TextUtils.isEmpty(eventCity)) {
            downloadLocation.setText(eventCity);
        }
    }

    private void checkStoragePermissions() {
        // On API 29 and above no storage permission is asked for. Below that, either the read or
        // the write grant is enough to continue.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            fetchFiles();
        } else {
            // Check if the write external storage state is granted
            int permissionExternalWrite = ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            int permissionExternalRead = ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
            if (permissionExternalWrite == PackageManager.PERMISSION_GRANTED || permissionExternalRead == PackageManager.PERMISSION_GRANTED) {
                fetchFiles();
            } else {
                // Permission is missing and must be requested.
                requestStoragePermissions();
            }
        }
    }

    private void requestStoragePermissions() {
        // When the user has denied the permission before, a rationale dialog is shown before
        // asking again. Both paths use STORAGE_PERMISSION_REQUEST, which
        // onRequestPermissionsResult checks.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                Manifest.permission.READ_EXTERNAL_STORAGE) || ActivityCompat.shouldShowRequestPermissionRationale(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            // Provide rationale and request again
            AlertDialogUtils.showUnknownErrorMessageAlertDialog(this, "", getResources().getString(R.string.permission_storage_rationale), getResources().getString(R.string.dialog_continue), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Request the permission
                    ActivityCompat.requestPermissions(DownloadsActivity.this, FileUtils.PERMISSIONS_STORAGE, STORAGE_PERMISSION_REQUEST);
                }
            });
        } else {
            // Request permission
            ActivityCompat.requestPermissions(this, FileUtils.PERMISSIONS_STORAGE, STORAGE_PERMISSION_REQUEST);
        }
    }

    @Override
    protected void onConnectionChange(ConnectionQuality currentConnectionQuality) {
        setmConnectionQuality(currentConnectionQuality);
    }

    /**
     * Helper method used to fetch files based on download type
     */
    private void fetchFiles() {
        // Start the timer for initial / reset / refresh
        startTimer();
        // Abort if there is no internet connection
        if (!isActiveInternetConnection()) {
            // Offline handling depends on the type. An initial download shows a toast, a reset
            // sets its own error flag, and every other type, including 3 and 5, sets the refresh
            // error flag. The screen then closes.
            if (downloadType == Constants.DOWNLOAD_INITIAL) {
                showNoInternetToast();
            } else if (downloadType == Constants.DOWNLOAD_RESET) {
                displayResetFilesError = true;
            } else {
                displayRefreshFilesError = true;
            }
            finish();
            return;
        }
        // Check if there is a valid login
        if (validTokenExistsInPreference()) {
            // Download the files - get the token through prefs
            if (downloadType == Constants.DOWNLOAD_INITIAL) {
                // Initial download: first clear any existing files on the phone, then download
                FileUtils.deleteDirectory(getFilesDir().getAbsolutePath());
                // Download types are 1 initial, 2 refresh, 3 nothing to fetch, 4 reset and 5
                // single file. Initial and reset first delete the whole internal files directory.
                getInitialsFilesAPI(PrefUtils.getPrefBearerToken(this));
            } else if (downloadType == Constants.DOWNLOAD_REFRESH) {
                // Refresh
                getRefreshFilesAPI(PrefUtils.getPrefBearerToken(this));
            } else if (downloadType == Constants.DOWNLOAD_BACKGROUND) {
                // Nothing to fetch for this type
            } else if (downloadType == Constants.DOWNLOAD_RESET) {
                // Reset: first clear any existing files on the phone, then download
                FileUtils.deleteDirectory(getFilesDir().getAbsolutePath());
                // Reset and single-file downloads use the user token; initial, refresh and the
                // directories call use the bearer token.
                getResetFilesAPI(PrefUtils.getPrefUserToken(this));
            } else if (downloadType == Constants.DOWNLOAD_SINGLE_FILE) {
                // Single file
                getSingleFileDownload(PrefUtils.getPrefUserToken(this));
            } else {
                // An unknown type closes the screen. Type 3 starts no request and does not close
                // it here.
                finish();
            }
        } else {
            // Log the user out
            logOutUser();
        }
    }

    /**
     * Invokes the initial sync API to download new files on first login
     *
     * @param authToken JWT User
     */
    private void getInitialsFilesAPI(String authToken) {
        startBandwidthSampling();
        // Create the list to hold files
        filesUrlList = new ArrayList<>();

        // filesUrlList was replaced just above, so processDownloadsResponse appends to a fresh
        // list for this call.
        Call<ResponseBody> call = RetroService.createRetrofitServiceV2(authToken).getEventFilesSynchInitialV2(currentEvent.getmId());

        // Start the call
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                final int responseCode = response.code();
                if (responseCode >= 200 && responseCode < 300 && response.isSuccessful()) {
                    // download files, unless processDownloadsResponse reported an error
                    if (processDownloadsResponse(call, response)) {
                        startDownloadService(filesUrlList);
                    }
                } else {
                    // error response, no access to resource?
                    errorCallbackHandler.onError(call, response);
                    stopBandwidthSampling();
                }
            }

            // something went completely south (like no internet connection)
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                stopBandwidthSampling();
                errorCallbackHandler.onFailure(call, t);
            }
        });
    }

    /**
     * Invoke the reset API to download new files
     *
     * @param authToken JWT User
     */
    private void getResetFilesAPI(String authToken) {
        startBandwidthSampling();
        // Create the list to hold files
        filesUrlList = new ArrayList<>();

        Call<ResponseBody> call = RetroService.createRetrofitServiceV2(authToken).getEventFilesSynchResetV2(currentEvent.getmId());

        // Start the call
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                final int responseCode = response.code();
                if (responseCode >= 200 && responseCode < 300 && response.isSuccessful()) {
                    // Download the files, unless processDownloadsResponse reported an error
                    if (processDownloadsResponse(call, response)) {
                        startDownloadService(filesUrlList);
                    }
                } else {
                    errorCallbackHandler.onError(call, response);
                    stopBandwidthSampling();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                stopBandwidthSampling();
                errorCallbackHandler.onFailure(call, t);
            }
        });
    }

    /**
     * Invokes the refresh sync API to download the new file(s) on refresh
     */
    private void getRefreshFilesAPI(String authToken) {
        startBandwidthSampling();
        // Create the list to hold files
        filesUrlList = new ArrayList<>();

        Call<ResponseBody> call = RetroService.createRetrofitServiceV2(authToken).getEventFilesSynchRefreshV2(currentEvent.getmId());

        // Start the call
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                final int responseCode = response.code();
                if (responseCode >= 200 && responseCode < 300 && response.isSuccessful()) {
                    if (!processDownloadsResponse(call, response)) {
                        return;
                    }

                    // run a diff for files only
                    List<String> filesList = DownloadsDataHandler.filesRequireDownload(DownloadsActivity.this, filesUrlList, downloadFilesHash);

                    for (String url : filesList) {
                    }

                    // Only the URLs that DownloadsDataHandler reports as needing download go to
                    // the service. That check uses the URL-to-date map built in
                    // processDownloadsResponse.
                    startDownloadService(filesList);
                } else {
                    errorCallbackHandler.onError(call, response);
                    stopBandwidthSampling();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                stopBandwidthSampling();
                errorCallbackHandler.onFailure(call, t);
            }
        });
    }

    private void getSingleFileDownload(String authToken) {
        // Create the list to hold files
        List<String> filesUrlList = new ArrayList<>();

        // This is a local list, so the filesUrlList field is left unchanged. With no URL, nothing
        // is started and the screen stays open.
        if (singleDownloadUrl != null && !TextUtils.isEmpty(singleDownloadUrl)) {
            filesUrlList.add(singleDownloadUrl);
            startDownloadService(filesUrlList);
        }
    }

    /**
     * Helper method that gets JSON array data from server as a string and converts the response into various data models
     *
     * @param response JSON array
     * @return false when it reported an error, so no download starts
     */
    private boolean processDownloadsResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
        // A new map for every response, so entries from an earlier sync never carry over.
        downloadFilesHash = new HashMap<>();
        // An OkHttp response body can be read only once, so it is read into one string and every
        // parser below works from that string.
        try {
            // Get the response to a string
            String responseString = response.body().string();
            // MODE_PRIVATE replaces any earlier file, so the log holds only the latest sync
            // response. It lives in getFilesDir(), so the next initial or reset download deletes
            // it with everything else there.
            FileOutputStream outputStream = openFileOutput("files_sync_log.txt", MODE_PRIVATE);
            // The try closes the file, also when writing fails.
            try (OutputStreamWriter outWriter = new OutputStreamWriter(outputStream)) {
                outWriter.write(responseString);
                outWriter.flush();
            }

            /**
             * Parse out the general EventData model, AdminBuilder, EventAttendeeData
             */
            // Parse into an EventData model
            EventData eventData = DownloadsDataHandler.parseStringToEventsData(responseString);
            if (eventData != null) {
                if (eventData.getSideNavigationActive() != null) {
                    PrefUtils.setPrefNavigationActive(this, eventData.getSideNavigationActive());
                }

                AdminBuilder adminBuilder = eventData.getAdminBuilderCss();
                if (adminBuilder != null) {
                    Type type = new TypeToken<AdminBuilder>() {
                    }.getType();
                    String adminBuilderJsonString = gson.toJson(adminBuilder, type);
                    PrefUtils.setPrefAdminBuilderCss(this, adminBuilderJsonString);
                }

                // Update the repo
                EventRepository.INSTANCE.setShowNativeAgendaScreen(eventData.getAppNativeAgendaScreen());
                EventRepository.INSTANCE.setShowNativeDirScreen(eventData.getAppNativeDirectoryScreen());
                PrefUtils.setAppNativeAgendaScreen(this, eventData.getAppNativeAgendaScreen());
                PrefUtils.setAppNativeDirScreen(this, eventData.getAppNativeDirectoryScreen());

                // Save basic details to Shared Prefs
                JSONObject jsonObject = new JSONObject(responseString);
                // getString throws JSONException when the key is absent, and the catch below then
                // reports the call as an error. The value is parsed as an int further down for
                // logging.
                String eventAttendeeIdStr = jsonObject.getString("event_attendee_id");

                // Replaces the event id stored in onCreate with the server's id. The directories
                // path below reads this pref, so it must be written first.
                PrefUtils.setPrefCurrentEventId(this, eventData.getId().toString());
                PrefUtils.setPrefEventAttendeeId(this, eventAttendeeIdStr);

                DatadogLogger.setEventAttributes(eventData.getId(), Integer.parseInt(eventAttendeeIdStr));
            }

            /**
             * Parse out the current geo notification JSONObject array into a list of GeoNotificationResponse
             * List<GeoNotificationResponse>
             */
            List<GeoNotificationResponse> geoNotificationRespList = DownloadsDataHandler.parseStringToGeoNotificationData(responseString);

            // Compare the current & new geo notification download
            String currentGeoNotificationsJsonStringStored = PrefUtils.getPrefCurrentGeoLocationJson(this);
            Type geoNotificationListType = new TypeToken<List<GeoNotificationResponse>>() {
            }.getType();
            String newGeoNotificationList = gson.toJson(geoNotificationRespList, geoNotificationListType);

            if ((currentGeoNotificationsJsonStringStored != null && newGeoNotificationList != null) && (currentGeoNotificationsJsonStringStored.equalsIgnoreCase(newGeoNotificationList))) {
                // no change, do nothing
            }
            // Persist to Shared Prefs
            PrefUtils.setPrefCurrentGeoLocationJson(this, newGeoNotificationList);

            if (geoNotificationRespList != null && geoNotificationRespList.size() > 0) {
                for (GeoNotificationResponse beacon : geoNotificationRespList) {
                    List<GeoNotificationResponse.GeoNotification> eventGeoNotificationList = beacon.getNotifications();

                    if (eventGeoNotificationList != null && eventGeoNotificationList.size() > 0) {
                        for (GeoNotificationResponse.GeoNotification geoNotification : eventGeoNotificationList) {
                        }
                    }
                }
            }

            /**
             * Parse out the EventAttendeeData JSON Object string --> EventAttendeeData object
             */
            EventAttendeeData eventAttendeeData = DownloadsDataHandler.parseStringToEventAttendeeData(responseString);
            // Store the data to Shared Prefs
            if (eventAttendeeData != null) {
                AttendeeData attendeeData = eventAttendeeData.getData();

                // Serialize to JSON, then persist to Shared Prefs
                Type attendeeDataType = new TypeToken<AttendeeData>() {
                }.getType();
                String attendeeDataJsonString = gson.toJson(attendeeData, attendeeDataType);


                PrefUtils.setPrefCurrentEventAttendeeJson(this, attendeeDataJsonString);
            }

            /**
             * Parse JSON Object array --> NavigationData array
             */
            List<NavigationData> navigationData = DownloadsDataHandler.parseStringToNavigationData(responseString);
            // Store the data to Shared Prefs
            // Serialize to JSON, then persist to Shared Prefs
            Type navigationDataType = new TypeToken<List<NavigationData>>() {
            }.getType();
            String navigationJsonString = gson.toJson(navigationData, navigationDataType);
            // When parsing yields null, Gson writes the text "null", and that replaces any earlier
            // stored value.
            PrefUtils.setPrefCurrentNavigationJson(this, navigationJsonString);

            /**
             * From the initial JSON array response, iterate each element and parse into the respective datatype
             */
            downloadsDataList = DownloadsDataHandler.parseStringToData(responseString);

            // Initial download or reset
            if (downloadType == Constants.DOWNLOAD_INITIAL || downloadType == Constants.DOWNLOAD_RESET) {
                // The sync log is replaced only on an initial download or a reset; a refresh
                // leaves it as it was.
                if (downloadsDataList != null) {
                    SyncDataHandler.updateSyncLogList(this, downloadsDataList);
                }
            }

            // Iterate through the data list and create new list of files. Directories.json files are fetched first so they can be properly referenced
            if (downloadsDataList != null) {
                for (DownloadsData data : downloadsDataList) {
                    // File.separator is "/" on Android, so this builds a URL prefix ending in
                    // events/<current event id>/directories.
                    String dirPath = BuildConfig.BASE_URL + File.separator + "events" + File.separator + PrefUtils.getPrefCurrentEventId(this) + File.separator + "directories";
                    if (data.getMainURL().contains(dirPath)) {
                        // Enqueued before the download service starts. Each call is asynchronous,
                        // so its file is written whenever its response arrives, independent of the
                        // file downloads.
                        startDirectoriesJsonDownload(data.getMainURL());
                    }
                }

                for (DownloadsData data : downloadsDataList) {
                    // contains() matches these hosts anywhere in the URL, not only at its start.
                    if (data.getMainURL().contains(BuildConfig.BASE_URL + "/") ||
                            data.getMainURL().contains(BuildConfig.HTTPS_URL + "/") ||
                            data.getMainURL().contains(BuildConfig.GCP_URL + "/") ||
                            data.getMainURL().contains(BuildConfig.HTTP_ASSETS_URL + "/") ||
                            data.getMainURL().contains(BuildConfig.HTTPS_ASSETS_PRIVATE_URL_ALT + "/") ||
                            data.getMainURL().contains(BuildConfig.HTTPS_ASSETS_URL_ALT + "/") ||
                            data.getMainURL().contains(BuildConfig.HTTPS_ASSETS_URL + "/") ||
                            data.getMainURL().contains(BuildConfig.HTTP_ASSETS_PUBLIC_URL + "/") ||
                            data.getMainURL().contains(BuildConfig.HTTPS_ASSETS_PUBLIC_URL + "/") ||
                            data.getMainURL().contains(BuildConfig.HTTP_ASSETS_URL_ALT + "/") ||
                            data.getMainURL().contains(BuildConfig.HTTPS_ASSETS_PRIVATE_URL + "/") ||
                            data.getMainURL().contains(BuildConfig.HTTP_ASSETS_PUBLIC_URL_ALT + "/") ||
                            data.getMainURL().contains(BuildConfig.HTTPS_ASSETS_PUBLIC_URL_ALT + "/")) {
                        // Only add certain mainURL files
                        filesUrlList.add(data.getMainURL());
                        // Maps each URL to its server update date for the refresh comparison. A
                        // URL listed twice goes into the list twice but keeps one map entry,
                        // holding the later date.
                        downloadFilesHash.put(data.getMainURL(), data.getUpdatedAt());
                    }
                    // Iterate through list and retrieve the file to download, for main_urls or meta data files
                    for (FileLinks fileLinks : data.getFilesList()) {
                        // A linked file is queued when it is on the API host, or when FileUtils
                        // finds a file extension in its URL for this event.
                        if ((fileLinks.getUrlKey().contains(BuildConfig.BASE_URL + "/")) || FileUtils.fileWithExtensionInUrl(fileLinks.getUrlKey(), currentEvent.getmId())) {
                            filesUrlList.add(fileLinks.getUrlKey());
                            downloadFilesHash.put(fileLinks.getUrlKey(), fileLinks.getUrlDate());
                        }
                    }
                }
            } else {
                // Error
                errorCallbackHandler.onError(call, response);
            }

            // Register push notification for the event if it is the initial download
            if (downloadType == Constants.DOWNLOAD_INITIAL) {
                // Registration runs only on an initial download, and only when the event data and
                // the attendee record were both parsed.
                if (eventData != null && eventAttendeeData != null && eventAttendeeData.getData() != null) {
                    Integer eventId = eventData.getId();
                    Integer eventAttendeeId = eventAttendeeData.getData().getEventAttendeeId();
                    String deviceGCMToken = PrefUtils.getGCMToken(this);
                    String deviceName = Build.MANUFACTURER + " " + Build.MODEL;

                    // Without a push token, registration is skipped. This return ends only this
                    // method, so the caller still starts the downloads.
                    if (deviceGCMToken == null || TextUtils.isEmpty(deviceGCMToken)) {
                        return downloadsDataList != null;
                    }

                    Call<ResponseBody> registerDevice = RetroService.createRetrofitService(PrefUtils.getPrefUserToken(this))
                            .registerDeviceForEvent(eventId, eventAttendeeId, deviceGCMToken, BuildConfig.AMAZON_APP_ARN, deviceName);

                    // Register the device for notifications on a background thread
                    registerDevice.enqueue(new Callback<ResponseBody>() {
                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                            int status = response.code();
                            // Only status 200 counts as registered. Any other code, including
                            // other 2xx codes, is tracked as "no".
                            if (status == 200) {
                                trackRegistration(true);
                            } else {
                                trackRegistration(false);
                            }
                        }

                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable t) {
                            trackRegistration(false);
                        }
                    });
                }
            }

        } catch (IOException | JSONException e) {
            e.printStackTrace();
            stopBandwidthSampling();
            // Errors from reading the body, writing the log or parsing JSON end processing here.
            errorCallbackHandler.onError(call, response);
            return false;
        }
        return downloadsDataList != null;
    }

    private void startDirectoriesJsonDownload(String url) {
        String authToken = PrefUtils.getPrefBearerToken(this);
        // The directory's JSON is requested at the main URL with "/json" appended.
        Call<ResponseBody> call = RetroService.createRetrofitServiceV2(authToken).getDirectoryJSONV2(url + File.separator + "json");

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                final int responseCode = response.code();
                if (responseCode >= 200 && responseCode < 300 && response.isSuccessful()) {
                    try {
                        String jsonStr = response.body().string();
                        Gson gson = new Gson();
                        Type directoryType = new TypeToken<Directory>() {
                        }.getType();
                        Directory directory = gson.fromJson(jsonStr, directoryType);
                        List<Attendee> attendees = DirectoryUtils.createAttendeesListWithAllFieldsMap(jsonStr);

                        for (Attendee a : attendees) {
                        }

                        directory.getData().setAttendees(attendees);
                        if (directory.getStatus().equals("success")) {
                            // Persist the directory.json file to local storage so other configurations can do a lookup locally
                            try {
                                // The path and file name are derived from the URL and the event id
                                // stored above.
                                String pathDirectories = FileUtils.getPathDirectoriesCreatedFromUrl(DownloadsActivity.this, url, PrefUtils.getPrefCurrentEventId(DownloadsActivity.this));
                                String fileName = FileUtils.getFileNameFromPath(url, PrefUtils.getPrefCurrentEventId(DownloadsActivity.this));
                                // Change the filename for sorting/matching
                                String[] parts = fileName.split(Pattern.quote("."));
                                // split takes a regular expression, so the dot is quoted; only the
                                // text before the first dot is kept. For example, "directory.json"
                                // becomes "directory.txt" and "a.b.json" becomes "a.txt".
                                String newFileName = parts[0] + ".txt";

                                File file = new File(pathDirectories, newFileName);
                                // FileOutputStream replaces any existing file of the same name, so
                                // each sync keeps only the latest directory JSON.
                                FileOutputStream outputStream = new FileOutputStream(file);
                                // The try closes the file, also when writing fails.
                                try (OutputStreamWriter outWriter = new OutputStreamWriter(outputStream)) {
                                    outWriter.write(jsonStr);
                                    outWriter.flush();
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        } else {
                            errorCallbackHandler.onError(call, response);
                        }

                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    errorCallbackHandler.onError(call, response);
                    stopBandwidthSampling();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable e) {
                // Update the download type if the call to sync API fails
                if (downloadType == Constants.DOWNLOAD_REFRESH) {
                    // A failed directories call sets the error flag for the current download type.
                    // The screen stays open and other downloads continue.
                    displayRefreshFilesError = true;
                } else if (downloadType == Constants.DOWNLOAD_RESET) {
                    displayResetFilesError = true;
                } else if (downloadType == Constants.DOWNLOAD_INITIAL) {
                    displayInitialFilesError = true;
                }
                stopBandwidthSampling();
                errorCallbackHandler.onFailure(call, e);
            }
        });
    }

    /**
     * These static flags outlive this screen, so other screens can read the outcome after it has
     * closed.
     */
    public static boolean showResetFilesError() {
        return displayResetFilesError;
    }

    public static boolean showRefreshFilesError() {
        return displayRefreshFilesError;
    }

    public static boolean showInitialFilesError() {
        return displayInitialFilesError;
    }

    public static boolean showIfCancelClicked() {
        return cancelClicked;
    }

    /**
     * Helper method to start a download service for each file URL
     *
     * @param files URLs of the files associated to this event
     */
    private void startDownloadService(List<String> files) {
        downloadCircleProgressBar.setVisibility(View.VISIBLE);

        // Sets the notification progress to 0
        if (files != null) {
            // This count is the denominator for progress.
            downloadSent = files.size();
        }
        downloadsCompleted = 0;

        // With nothing to download the sync is already complete, so the web view opens at once.
        if (downloadSent == 0) {
            stopBandwidthSampling();
            PrefUtils.setPrefLastDownload(this, System.currentTimeMillis());
            startWebViewActivity();
            return;
        }

        for (String url : files) {
            // Start the download intent
            Intent inDownload = new Intent(this, DownloadService.class);
            inDownload.putExtra("current_download_url", url);
            inDownload.putExtra("current_event_id", currentEvent.getmId());
            // DownloadService is started once per URL; each intent carries one URL plus the event
            // id.
            startService(inDownload);
        }

        // Create/update the notification
        String progressionString = getString(R.string.download_progression, "0%");
        // Set the textview
        eventProgress.setText(progressionString);
        // Update the notification
        createNotification(progressionString);
    }

    private void stopDownloadService() {
        // Stops the bandwidth sampler
        stopBandwidthSampling();

        // Stop the service
        Intent inStopDownload = new Intent(this, DownloadService.class);
        // Stops DownloadService as a whole, not a single URL.
        stopService(inStopDownload);
    }

    /**
     * Same teardown as the cancel button, without the toast and the flag changes. It is still
     * tracked as cancelled.
     */
    @Override
    public void onBackPressed() {
        // Stop the service
        stopDownloadService();
        // Remove notification
        removeNotification();
        // Track analytics
        FirebaseAnalyticsHelper.trackDownload("cancelled", downloadType, startTimeMillis);
        // Stop this activity
        finish();
    }

    private void cancelDownload() {
        // Show a toast depending on current download action
        if (downloadType == Constants.DOWNLOAD_REFRESH) {
            // Types 3 and 5 get no toast.
            Toast.makeText(this, getString(R.string.refresh_canceled_title), Toast.LENGTH_LONG).show();
        } else if (downloadType == Constants.DOWNLOAD_RESET) {
            Toast.makeText(this, getString(R.string.reset_cancelled_title), Toast.LENGTH_LONG).show();
        } else if (downloadType == Constants.DOWNLOAD_INITIAL) {
            Toast.makeText(this, getString(R.string.initial_download_cancelled_title), Toast.LENGTH_LONG).show();
        }

        // Reset the error display values
        displayRefreshFilesError = false;
        // Only the refresh and reset flags are cleared here. The initial-download flag keeps its
        // value, and nothing in this class sets cancelClicked back to false.
        displayResetFilesError = false;

        // Set the boolean flag for dialog
        cancelClicked = true;
        // Stop the existing downloads
        stopDownloadService();
        // Remove the notification
        removeNotification();
        // Track analytics
        FirebaseAnalyticsHelper.trackDownload("cancelled", downloadType, startTimeMillis);
        // Finish this activity after canceling
        finish();
    }

    /**
     * Status 1 is success and 2 is failure; any other status is ignored. synchronized serializes
     * updates to the shared counters, and view changes below go through runOnUiThread.
     */
    @Subscribe
    public synchronized void downloadStatusEvent(DownloadsEvent downloadsEvent) {
        // Status 1 is success, 2 is failure
        if (downloadsEvent.status == DownloadsEvent.DOWNLOAD_SUCCESS) {
            downloadFileSuccess(downloadsEvent);
        } else if (downloadsEvent.status == DownloadsEvent.DOWNLOAD_ERROR) {
            downloadFileFailure(downloadsEvent);
        }
    }

    private void downloadFileSuccess(DownloadsEvent downloadsEvent) {
        // Get the current percentage of files downloaded
        downloadsCompleted++;
        // Share of sent files finished so far, scaled to 100. With 3 files sent and 2 done, 100 /
        // 3 * 2 = 66.67, which is shown as 67%. This relies on startDownloadService having set
        // downloadSent above zero.
        double percent = 100 / (double) downloadSent * downloadsCompleted;
        // Get the value of the percentage to show to the user
        downloadProgressPercent = (int) Math.round(percent);

        final String msg = getString(R.string.download_progression, String.valueOf(downloadProgressPercent) + "%");

        // Update the notification
        if (builder != null) {
            // Progress uses file counts, not bytes: the maximum is the number sent and the value
            // is the number finished.
            builder.setProgress(downloadSent, downloadsCompleted, false);
            builder.setContentText(msg);
            builder.setStyle(new NotificationCompat.BigTextStyle().bigText(msg));
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (eventProgress != null)
                    eventProgress.setText(msg);
            }
        });

        // Completion is reached when the finished count matches the number sent. It then stops the
        // service, clears the notification, records the time and opens the web view.
        if (downloadsCompleted >= downloadSent) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // if the progress completes, show that the files are downloaded
                    if (downloadCircleProgressBar != null) {
                        downloadCircleProgressBar.setVisibility(View.INVISIBLE);
                    }

                    stopDownloadService();
                    removeNotification();
                }
            });
            // Track analytics
            FirebaseAnalyticsHelper.trackDownload("new_data", downloadType, startTimeMillis);

            // Mark the last download was complete
            PrefUtils.setPrefLastDownload(this, System.currentTimeMillis());
            // Show the webview
            startWebViewActivity();
        }

        // Notify change, only while files are still coming in: on completion the block above
        // removes the notification.
        if (downloadsCompleted < downloadSent && notificationManager != null && builder != null) {
            // Posts with the same id as createNotification, so the existing progress notification
            // is updated in place.
            notificationManager.notify(NOTIFICATION_ID, builder.build());
        }
    }

    private void downloadFileFailure(DownloadsEvent downloadsEvent) {
        // Only reset and initial downloads record a failure flag here. Any single failure stops
        // all remaining downloads.
        if (downloadType == Constants.DOWNLOAD_RESET) {
            displayResetFilesError = true;
        } else if (downloadType == Constants.DOWNLOAD_INITIAL) {
            displayInitialFilesError = true;
        }
        // If any file fails to download, stop the service
        stopDownloadService();
        // Remove notification
        removeNotification();
        // Track analytics
        FirebaseAnalyticsHelper.trackDownload("failed", downloadType, startTimeMillis);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Hide the progress bar
                if (downloadCircleProgressBar != null) {
                    downloadCircleProgressBar.setVisibility(View.INVISIBLE);
                }
            }
        });

        // Stop this activity
        finish();
    }

    /**
     * ========================================================================================
     * DOWNLOADS NOTIFICATION METHODS
     * ========================================================================================
     */

    private void createNotification(String msg) {
        // Create a pending intent if the user clicks the notification
        Intent notifyIntent = new Intent(this, DownloadsActivity.class);
        notifyIntent.setAction(Intent.ACTION_MAIN);
        notifyIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        // Brings the running download screen back; the extras let a new one start if it is gone.
        notifyIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        notifyIntent.putExtra("current_event", currentEventJson);
        notifyIntent.putExtra("download_type", downloadType);
        PendingIntent pendingIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // FLAG_IMMUTABLE exists from API 23 and must be set on API 31 and above. FLAG_ONE_SHOT
            // lets the intent fire only once.
            pendingIntent = PendingIntent.getActivity(this, 0, notifyIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntent = PendingIntent.getActivity(this, 0, notifyIntent, PendingIntent.FLAG_ONE_SHOT);
        }

        // Notification channel for the latest android versions (ANDROID O and higher)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Android O and later require a notification channel, so a separate builder is used
            // there.
            builder = notificationUtils.getAndroidChannelDownloadNotification(getResources().getString(R.string.app_name), msg, pendingIntent);
        } else {
            builder = notificationUtils.getDownloadNotification(getResources().getString(R.string.app_name), msg, pendingIntent);
        }
        // Set the progress notification to the downloadSent value
        builder.setProgress(downloadSent, 0, false);
        // Show the notification
        notificationManager.notify(NOTIFICATION_ID, builder.build());
    }

    private void removeNotification() {
        // Cancel the notification
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.cancel(NOTIFICATION_ID);
        // cancelAll also removes every other notification this app has posted, not only the
        // download one.
        mNotificationManager.cancelAll();
    }

    /**
     * Helper method that navigates the user to EventsWebViewActivity - called after file download service finishes
     */
    private void startWebViewActivity() {
        //Signal we have an active session
        PrefUtils.markSessionActive(this, true);
        // Save to Prefs
        PrefUtils.setPrefCurrentEventJson(this, gson.toJson(this.currentEvent, EventsListModel.Event.class));

        Intent intent = new Intent(this, EventsWebViewActivity.class);
        intent.putExtra("current_event", gson.toJson(currentEvent));
        // NEW_TASK with CLEAR_TOP reuses an existing web view screen and removes screens above it.
        // finish() below keeps Back from returning here.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == STORAGE_PERMISSION_REQUEST) {
            // Request for storage permission
            if (PermissionUtil.verifyPermissions(grantResults)) {
                // Show message and continue
                Snackbar.make(mainLayout, R.string.permission_available_storage, Snackbar.LENGTH_SHORT).show();
                fetchFiles();
            } else {
                // Permission denied - may be permanent (never ask checkbox checked) or not
                for (String permission : permissions) {
                    // When no rationale is offered after a denial, the user chose "never ask
                    // again", and only the settings screen can restore the permission. Choosing
                    // settings keeps this screen open; choosing "No" closes it.
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                        // Need to go to the settings to change permission
                        AlertDialogUtils.showPermissionAlertDialog(this, "", getResources().getString(R.string.permission_storage_rationale), getResources().getString(R.string.dialog_settings), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent();
                                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                Uri uri = Uri.fromParts("package", getPackageName(), null);
                                intent.setData(uri);
                                startActivity(intent);
                            }
                        }, getResources().getString(R.string.dialog_negative_no), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // If they do not allow, just finish without modifying the user's settings
                                DownloadsActivity.this.finish();
                            }
                        });
                    } else { // Permission is denied, never ask again checkbox not checked
                        Snackbar.make(mainLayout, R.string.permissions_not_granted, Snackbar.LENGTH_SHORT).show();
                        DownloadsActivity.this.finish();
                    }
                }
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private void trackRegistration(boolean registered) {
        Bundle params = new Bundle();
        String result = "";
        if (registered) {
            result = "yes";
        } else {
            result = "no";
        }
        // Logged as "push_notification" with aws_enabled set to "yes" or "no".
        params.putString("aws_enabled", result);
        FirebaseAnalyticsHelper.logEvent("push_notification", params);
    }

    private void startTimer() {
        startTimeMillis = System.currentTimeMillis();
    }

    public static int getDownloadType() {
        return downloadType;
    }
}
