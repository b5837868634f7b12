/*
 * Hosts the event's downloaded pages in a WebView and turns each kind of link that
 * EventsWebViewClient reports into a page load, another screen, an external app or a download.
 * onCreate configures the web view and the drawer, then setUpEvent parses the event JSON,
 * publishes it to EventRepository and RetrofitClient, fills the drawer and fetches the badge. Only
 * after that are downloadBackgroundHelper and the first page set up, since both read currentEvent.
 * onNewIntent repeats setUpEvent and openPage when a new event arrives, and onResume and onPause
 * pass the lifecycle to the background re-sync helper.
 */
package com.gallerex.android.webview;

import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.gallerex.android.EventRepository;
import com.gallerex.android.api.RetroService;
import com.gallerex.android.api.RetrofitClient;
import com.gallerex.android.api.model.directories.Directory;
import com.gallerex.android.api.model.events.EventTheme;
import com.gallerex.android.api.model.notifications.NotificationsResponse;
import com.gallerex.android.download.DownloadsActivity;
import com.gallerex.android.download.model.NavigationData;
import com.gallerex.android.events.EventsActivity;
import com.gallerex.android.events.EventsListModel;
import com.gallerex.android.schedule.ScheduleActivity;
import com.gallerex.android.service.DownloadBackgroundHelper;
import com.gallerex.android.service.DownloadsEvent;
import com.gallerex.android.ui.BaseActivity;
import com.gallerex.android.util.AlertDialogUtils;
import com.gallerex.android.util.Constants;
import com.gallerex.android.util.PrefUtils;
import com.gallerex.android.webview.directory.ConnectionsActivity;
import com.gallerex.android.webview.directory.DirectoryActivity;
import com.gallerex.android.webview.directory.DirectoryUtils;
import com.gallerex.android.webview.profile.ProfileActivity;
import com.facebook.network.connectionclass.ConnectionQuality;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;
import com.galberio.eventapp.BuildConfig;
import com.galberio.eventapp.R;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The event's downloaded site in a web view, with the navigation drawer. EventsWebViewClient routes
 * every link and drawer item to the callbacks below.
 */
public class EventsWebViewActivity extends BaseActivity implements WebViewCallbacks {

    /**
     * getUriForFile looks up the provider by this authority; it must match a provider registered
     * for the app, or the call throws IllegalArgumentException.
     */
    private static final String FILE_PROVIDER_AUTHORITY = "com.gallerex.android.fileprovider";

    @BindView(R.id.webview)
    WebView myWebView;

    @Nullable
    @BindView(R.id.drawer_layout)
    DrawerLayout drawerLayout;

    @BindView(R.id.nav_recyclerview)
    RecyclerView navigationRecyclerView;

    @BindView(R.id.banner_image_view)
    ImageView bannerImageView;

    @Nullable
    @BindView(R.id.default_toolbar)
    Toolbar defaultToolbar;

    private final Gson gson = new Gson();
    /**
     * Extra request headers for the home and notification page loads; setUpEvent adds the bearer
     * Authorization entry, which a later token overwrites but a missing token never removes.
     */
    private final Map<String, String> headerMap = new HashMap<>();
    /**
     * Null until setUpEvent parses it; almost every callback reads it.
     */
    private EventsListModel.Event currentEvent;
    private EventsWebViewClient eventsWebViewClient;
    private NavigationAdapter navigationAdapter;
    /**
     * Built once in onCreate, with the first event.
     */
    private DownloadBackgroundHelper downloadBackgroundHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_events_web_view);

        // Every link the page follows goes to the client, which calls back into this activity
        // through setCallback.
        eventsWebViewClient = new EventsWebViewClient();
        eventsWebViewClient.setCallback(this);
        WebSettings webSettings = myWebView.getSettings();
        // JavaScript and DOM storage let the downloaded pages run their scripts; file access is
        // needed because the pages load from the app's files folder, and universal access lets a
        // file page's scripts request other origins.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowUniversalAccessFromFileURLs(true);
        myWebView.setWebViewClient(eventsWebViewClient);

        // Created before setUpEvent, which fills it with the drawer items and the badge.
        navigationAdapter = new NavigationAdapter(this, PrefUtils.getPrefAdminBuilderCss(this));
        navigationRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        navigationRecyclerView.setAdapter(navigationAdapter);
        // A drawer item is handed to the client as a link would be, so it ends in the same
        // callbacks below.
        navigationAdapter.setOnItemClickListener((v, position) -> {
            drawerLayout.closeDrawers();
            eventsWebViewClient.navItemProcess(myWebView, navigationAdapter.getItem(position));
        });

        // With navigation on, the toolbar toggle opens the drawer; otherwise the drawer is locked
        // shut, so a swipe cannot open it either.
        if (PrefUtils.getPrefNavigationActive(this)) {
            ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, defaultToolbar,
                    R.string.navigation_drawer_open, R.string.navigation_drawer_close);
            drawerLayout.addDrawerListener(drawerToggle);
            drawerToggle.syncState();
        } else {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }

        // A return without extras (DirectoryDetails' Up) finds the event in the preferences.
        String eventJson = getIntent().getStringExtra("current_event");
        setUpEvent(eventJson != null ? eventJson : PrefUtils.getPrefCurrentEventJson(this));
        String logoUrl = currentEvent.getmLogoImageUrl();
        // The banner keeps its layout image when the event has no logo.
        if (logoUrl != null && !TextUtils.isEmpty(logoUrl)) {
            Picasso.with(this).load(logoUrl).into(bannerImageView);
        }
        downloadBackgroundHelper = new DownloadBackgroundHelper(this, currentEvent, Constants.DOWNLOAD_BACKGROUND);
        // Runs last, since the home URL and the link handling need currentEvent and the client.
        openPage(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this intent instead of the one that started
        // the activity.
        setIntent(intent);
        // Without extras the screen is only brought back as it was.
        if (intent.getStringExtra("current_event") != null) {
            setUpEvent(intent.getStringExtra("current_event"));
            openPage(intent);
        }
    }

    /**
     * Sets the event up for this screen and for the screens it opens, and fills the drawer.
     */
    private void setUpEvent(String eventJson) {
        currentEvent = gson.fromJson(eventJson, EventsListModel.Event.class);
        // The shared EventRepository gets this event and both native-screen switches from the
        // preferences, so they follow each switch of event.
        EventRepository.INSTANCE.setCurrentEvent(currentEvent);
        EventRepository.INSTANCE.setShowNativeAgendaScreen(PrefUtils.getAppNativeAgendaScreen(this));
        EventRepository.INSTANCE.setShowNativeDirScreen(PrefUtils.getAppNativeDirScreen(this));
        String bearerToken = PrefUtils.getPrefBearerToken(this);
        // Without a stored token, RetrofitClient is not initialised here and no Authorization
        // header is added.
        if (bearerToken != null) {
            RetrofitClient.INSTANCE.init(bearerToken);
            headerMap.put("Authorization", "Bearer " + bearerToken);
        }
        String adminBuilderCss = PrefUtils.getPrefAdminBuilderCss(this);
        if (adminBuilderCss != null) {
            EventTheme.INSTANCE.init(adminBuilderCss);
        }
        getSupportActionBar().setTitle(currentEvent.getmTitle());

        // The TypeToken carries the List<NavigationData> type, which a plain class literal cannot
        // express; a missing preference gives null and the drawer keeps its items.
        List<NavigationData> navigationData = gson.fromJson(PrefUtils.getPrefCurrentNavigationJson(this),
                new TypeToken<List<NavigationData>>() {
                }.getType());
        if (navigationData != null) {
            navigationAdapter.updateListItems(navigationData);
            // The cached badge shows at once, and fetchNotificationBadge then replaces it with the
            // server's count.
            navigationAdapter.updateNotificationBadge(PrefUtils.getPrefNotificationBadge(this));
        }
        fetchNotificationBadge();
    }

    /**
     * Stores and shows the count of unread notifications; none hides the badge.
     */
    private void fetchNotificationBadge() {
        // Sent with the user token for the current event; the call runs asynchronously.
        Call<NotificationsResponse> call = RetroService.createRetrofitService(PrefUtils.getPrefUserToken(this))
                .getAllNotifications(currentEvent.getmId());
        call.enqueue(new Callback<NotificationsResponse>() {
            @Override
            public void onResponse(Call<NotificationsResponse> call, Response<NotificationsResponse> response) {
                if (response.isSuccessful() && response.body() != null) {
                    Integer badgeCount = response.body().getBadgeCount();
                    // A count of 3 gives "3"; 0, a negative count or no count gives null, which
                    // hides the badge.
                    String badge = badgeCount != null && badgeCount > 0 ? String.valueOf(badgeCount) : null;
                    PrefUtils.setPrefNotificationBadge(EventsWebViewActivity.this, badge);
                    // The adapter is updated on the main thread; runOnUiThread runs the update at
                    // once when it is already there.
                    runOnUiThread(() -> navigationAdapter.updateNotificationBadge(badge));
                }
            }

            // On failure the cached badge stays as it is.
            @Override
            public void onFailure(Call<NotificationsResponse> call, Throwable t) {
            }
        });
    }

    /**
     * Opens the link passed in new_intent_params, or else the home page.
     */
    private void openPage(Intent intent) {
        String newIntentParams = intent.getStringExtra("new_intent_params");
        if (newIntentParams != null && !TextUtils.isEmpty(newIntentParams)) {
            // Passing the link through shouldOverrideUrlLoading dispatches it like a tapped link,
            // so it may open another screen instead of loading a page.
            eventsWebViewClient.shouldOverrideUrlLoading(myWebView,
                    EventsWebViewClient.replaceRemoteURLWithLocal(newIntentParams, this));
        } else {
            loadHomePage();
        }
    }

    public EventsListModel.Event getCurrentEvent() {
        return currentEvent;
    }

    @OnClick(R.id.banner_image_view)
    void onBannerImageClick() {
        loadHomePage();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The background re-sync helper follows the activity's resume and pause.
        downloadBackgroundHelper.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        downloadBackgroundHelper.onPause();
    }

    @Override
    protected void onDestroy() {
        // Detached before destruction so that the client no longer calls into this activity.
        eventsWebViewClient.removeCallback(this);
        super.onDestroy();
    }

    /**
     * Counts the files the background re-sync downloads, and marks it complete after the last.
     */
    @Subscribe
    public synchronized void downloadStatusEvent(DownloadsEvent downloadsEvent) {
        // Only successful downloads count; synchronized keeps the increment and the completion
        // check together when events arrive from several threads.
        if (downloadsEvent.status == DownloadsEvent.DOWNLOAD_SUCCESS && downloadBackgroundHelper != null) {
            downloadBackgroundHelper.incDownloadsCompleted();
            if (downloadBackgroundHelper.isComplete()) {
                downloadBackgroundHelper.markCompleted();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer, then steps back in the page history, and leaves the
        // screen only when neither applies.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawers();
        } else if (myWebView.canGoBack()) {
            myWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onConnectionChange(ConnectionQuality quality) {
        setmConnectionQuality(quality);
    }

    /**
     * The event goes as JSON in current_event, and download_type picks refresh, reset or single
     * file; only the single-file type carries a URL.
     */
    private void startDownloads(int downloadType, String singleFileUrl) {
        Intent downloadsActivity = new Intent(this, DownloadsActivity.class);
        downloadsActivity.putExtra("current_event", gson.toJson(currentEvent));
        downloadsActivity.putExtra("download_type", downloadType);
        if (singleFileUrl != null) {
            downloadsActivity.putExtra("download_single_file_url", singleFileUrl);
        }
        startActivity(downloadsActivity);
    }

    /**
     * cameraIntentType is 1 for a photo, 2 for a video and 3 for the gallery picker, as the
     * callers below pass it.
     */
    private void startCamera(String url, int cameraIntentType) {
        Intent camera = new Intent(this, NewCameraActivity.class);
        camera.putExtra("camera_url", url);
        camera.putExtra("camera_intent_type", cameraIntentType);
        startActivity(camera);
    }

    /**
     * Opens the file or link in an app that shows the type; local files are shared through the
     * FileProvider.
     */
    private void openInViewer(String url, String type) {
        Uri uri = Uri.parse(url);
        // Other apps cannot be handed a file: URI, so a local file is turned into a content URI
        // from the FileProvider; any other scheme passes unchanged.
        if ("file".equals(uri.getScheme())) {
            uri = FileProvider.getUriForFile(this, FILE_PROVIDER_AUTHORITY, new File(uri.getPath()));
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, type);
        // The read grant lets the receiving app open the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            AlertDialogUtils.showErrorAlertDialog(this, getString(R.string.error_dialog_title), getString(R.string.alert_no_app));
        }
    }

    @Override
    public void leftHome() {
        // Nothing on this screen changes when a page other than the home page is shown.
    }

    @Override
    public void loadHomePage() {
        // For event 42 and user token t this is BASE_URL/events/42?api_auth_token=t, which
        // replaceRemoteURLWithLocal maps before loading.
        String homeUrl = BuildConfig.BASE_URL + "/events/" + currentEvent.getmId()
                + "?api_auth_token=" + PrefUtils.getPrefUserToken(this);
        myWebView.loadUrl(EventsWebViewClient.replaceRemoteURLWithLocal(homeUrl, this), headerMap);
    }

    @Override
    public void homePageLogoClicked() {
        loadHomePage();
    }

    @Override
    public void returnHome() {
        loadHomePage();
    }

    @Override
    public void refreshFiles() {
        // Refresh and reset both go through DownloadsActivity and differ only in the download type
        // passed.
        startDownloads(Constants.DOWNLOAD_REFRESH, null);
    }

    @Override
    public void reset() {
        startDownloads(Constants.DOWNLOAD_RESET, null);
    }

    /**
     * The link carries the file's own URL after its scheme, e.g.
     * paperlessevents://downloadfile?url=https://host/file.pdf.
     */
    @Override
    public void downloadFile(String url) {
        String decodedUrl = Uri.decode(url);
        int fileUrlStart = decodedUrl.indexOf("http");
        if (fileUrlStart >= 0) {
            startDownloads(Constants.DOWNLOAD_SINGLE_FILE, decodedUrl.substring(fileUrlStart));
        }
    }

    @Override
    public void switchEvent() {
        // The session ends before the event list opens; CLEAR_TOP drops screens stacked above an
        // existing event list, and finish closes this one.
        endCurrentSession();
        Intent intent = new Intent(this, EventsActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

    @Override
    public void logOut() {
        endCurrentSession();
        logOutUser();
    }

    @Override
    public void openScheduleScreen() {
        // Overrides the interface's empty default, so this host opens the native schedule.
        startActivity(new Intent(this, ScheduleActivity.class));
    }

    /**
     * A directory named as connections opens the connections screen, any other the directory list.
     */
    @Override
    public void loadDirectories(String url) {
        // The remote directory URL is mapped to its downloaded file, whose JSON is read now to
        // choose the screen; the mapped URL is passed on.
        String directoryUrl = EventsWebViewClient.replaceRemoteURLWithLocal(url, this);
        Directory directory = DirectoryUtils.getDirectoryFromJSON(DirectoryUtils.getDirectoryJSONFromFile(directoryUrl));
        boolean connections = directory != null && directory.getData() != null && directory.getData().getName() != null
                && directory.getData().getName().toLowerCase().contains("connection");
        Intent intent = new Intent(this, connections ? ConnectionsActivity.class : DirectoryActivity.class);
        intent.putExtra("directory_url", directoryUrl);
        startActivity(intent);
    }

    /**
     * The link names the event and the attendee; the attendee is looked up in the event's
     * downloaded directory.
     */
    @Override
    public void loadSpecificAttendee(int attendeeId, int eventId) {
        // Only files ending in .txt in files/events/<eventId>/directories count; with none, or
        // with no such folder, nothing opens.
        File[] directoryFiles = new File(getFilesDir(), "events/" + eventId + "/directories")
                .listFiles((dir, name) -> name.endsWith(".txt"));
        if (directoryFiles != null && directoryFiles.length > 0) {
            String path = directoryFiles[0].getAbsolutePath();
            Intent intent = new Intent(this, DirectoryActivity.class);
            intent.putExtra("directory_url", "file://" + path.substring(0, path.length() - ".txt".length()));
            intent.putExtra("current_directory_attendee", attendeeId);
            startActivity(intent);
        }
    }

    /**
     * The notifications page is downloaded with the event's files (DownloadService stores it as
     * notifications-list.html); opening it clears the badge.
     */
    @Override
    public void loadNotificationPage() {
        String notificationsUrl = BuildConfig.BASE_URL + "/events/" + currentEvent.getmId()
                + "/notifications-list?api_auth_token=" + PrefUtils.getPrefUserToken(this);
        myWebView.loadUrl(EventsWebViewClient.replaceRemoteURLWithLocal(notificationsUrl, this), headerMap);

        // The badge is cleared locally before the server is told, and it stays cleared whatever
        // the reset call returns.
        PrefUtils.setPrefNotificationBadge(this, null);
        navigationAdapter.updateNotificationBadge(null);
        Call<ResponseBody> call = RetroService.createRetrofitService(PrefUtils.getPrefUserToken(this))
                .resetNotificationsCount(currentEvent.getmId());
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
            }
        });
    }

    @Override
    public void loadProfilePage() {
        startActivity(new Intent(this, ProfileActivity.class));
    }

    @Override
    public void loadExternalLink(String url) {
        // External pages open in their own web view screen instead of replacing the event page.
        Intent intent = new Intent(this, ExternalLinkWebViewActivity.class);
        intent.putExtra("external_url", url);
        startActivity(intent);
    }

    @Override
    public void loadSocialLink(String url) {
        loadExternalLink(url);
    }

    @Override
    public void loadInternetRequiredLink(String url) {
        // Without a connection only a toast shows, and the link is not opened.
        if (!isActiveInternetConnection()) {
            showNoInternetToast();
        } else {
            loadExternalLink(url);
        }
    }

    /**
     * The photo stream is a page of the server, also when the downloaded page links it locally.
     */
    @Override
    public void photoStream(String url) {
        loadInternetRequiredLink(url.replace("file://" + getFilesDir().getAbsolutePath(), BuildConfig.BASE_URL));
    }

    /**
     * paperlessevents://goto/path opens path from the downloaded files.
     */
    @Override
    public void loadInterHtmlLink(String url) {
        String fileUrl = "file://" + getFilesDir().getAbsolutePath() + File.separator
                + url.substring(url.indexOf("paperlessevents://goto") + "paperlessevents://goto".length());
        // Only a page inside the app's files folder is loaded
        if (EventsWebViewClient.isInFilesDir(fileUrl, this)) {
            myWebView.loadUrl(fileUrl);
        }
    }

    @Override
    public void openImage(String url) {
        Intent intent = new Intent(this, ImageWebViewActivity.class);
        intent.putExtra("image_url", url);
        startActivity(intent);
    }

    @Override
    public void playVideo(String url) {
        // Any URL containing ".mp3" goes to an audio player, and all others go to a video player.
        openInViewer(url, url.contains(".mp3") ? "audio/*" : "video/*");
    }

    @Override
    public void loadPdf(String url) {
        openInViewer(url, "application/pdf");
    }

    /**
     * openinsafari[ssl][auth]://host/path opens http[s]://host/path in the browser; the auth forms
     * send the bearer token with it.
     */
    @Override
    public void openSafariLinks(String url) {
        String scheme = url.substring(0, url.indexOf("://"));
        String webUrl = (scheme.contains("ssl") ? "https" : "http") + url.substring(scheme.length());
        if (scheme.endsWith("auth")) {
            Bundle headers = new Bundle();
            headers.putString("Authorization", "Bearer " + PrefUtils.getPrefBearerToken(this));
            openExternalBrowser(webUrl, headers);
        } else {
            openExternalBrowser(webUrl);
        }
    }

    /**
     * savetophotoroll[ssl]://host/path saves the image at http[s]://host/path to the pictures.
     */
    @Override
    public void saveToPhotoRoll(String url) {
        String scheme = url.substring(0, url.indexOf("://"));
        Uri imageUri = Uri.parse((scheme.endsWith("ssl") ? "https" : "http") + url.substring(scheme.length()));
        DownloadManager.Request request = new DownloadManager.Request(imageUri)
                .setDestinationInExternalPublicDir(Environment.DIRECTORY_PICTURES, imageUri.getLastPathSegment())
                .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        ((DownloadManager) getSystemService(DOWNLOAD_SERVICE)).enqueue(request);
    }

    @Override
    public void scanQR(String url) {
        // The app has no QR scanner.
    }

    @Override
    public void takePhoto(String url) {
        startCamera(url, 1);
    }

    @Override
    public void takeVideo(String url) {
        startCamera(url, 2);
    }

    /**
     * The camera screen's picker offers images and videos alike, whatever the link allows.
     */
    @Override
    public void pickGallery(String url, int cameraAction) {
        startCamera(url, 3);
    }

    @Override
    public void sendEmail(String url) {
        // ACTION_SENDTO with a mailto: or sms: URI lets only apps for that scheme answer, and with
        // none an error dialog shows.
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse(url));
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            AlertDialogUtils.showErrorAlertDialog(this, getString(R.string.error_dialog_title), getString(R.string.alert_no_app));
        }
    }

    /** An sms: link goes out as the mailto: one does. */
    @Override
    public void sendSms(String url) {
        sendEmail(url);
    }

    @Override
    public void makePhoneCall(String url) {
        // ACTION_DIAL only fills in the dialer, so no call is placed without the user and no call
        // permission is needed.
        startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(url)));
    }
}
