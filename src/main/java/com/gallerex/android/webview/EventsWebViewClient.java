package com.gallerex.android.webview;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.gallerex.android.EventRepository;
import com.gallerex.android.schedule.ScheduleActivity;
import com.gallerex.android.util.AlertDialogUtils;
import com.gallerex.android.util.Constants;
import com.gallerex.android.util.DatadogLogger;
import com.gallerex.android.util.FileUtils;
import com.gallerex.android.util.PrefUtils;
import com.galberio.eventapp.BuildConfig;
import com.galberio.eventapp.R;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * All host actions go through the single webViewCallbacks field, and every call site checks it for
 * null, so with no callback set a routed URL is still consumed but nothing happens.
 */
public class EventsWebViewClient extends WebViewClient {

    private static final String TAG = "EventsWebViewClient";

    // Load custom protocol
    public static final String URL_REFRESH = "paperlessevents://refresh";
    /**
     * Like the other URL constants, this is matched with contains, so it can appear anywhere in a
     * URL, not only as a prefix.
     */
    public static final String URL_APP_REFRESH = "##sendToApp##refresh";
    /**
     * Uses its own scheme. navItemProcess passes this exact string to scanQR for QR reader items.
     */
    private static final String URL_QR = "events://scan";
    private static final String URL_SETTINGS = "events://settings";
    private static final String URL_HOME = "paperlessevents://home";
    private static final String URL_NOTIFICATIONS = "paperlessevents://notifications";

    /**
     * These labels are shown in the camera menu and also serve as the switch keys when an item is
     * picked, so the displayed text and the dispatch stay tied together.
     */
    public static final String TAKE_PHOTO = "Take Photo";
    public static final String TAKE_VIDEO = "Take Video";
    public static final String USE_GALLERY = "Use Gallery";

    // Camera actions
    public static final int CAMERA_ACTION_PHOTO = 0;
    /**
     * Passed to pickGallery so the host knows which media kinds to offer. BOTH is chosen only when
     * a camera URL carries allowVideo=yes.
     */
    public static final int CAMERA_ACTION_VIDEO = 1;
    public static final int CAMERA_ACTION_BOTH = 2;

    /**
     * Set and cleared by the host. While it is null, routed actions are dropped silently.
     */
    WebViewCallbacks webViewCallbacks;
    /**
     * Shared by the loads this class issues and holds at most an Authorization entry. The
     * local-page branch of shouldOverrideUrlLoading overwrites it on each load, while
     * loadCustomProtocolUrl fills it only while it is empty.
     */
    private final Map<String, String> headerMap = new HashMap<>();

    /**
     * Static, so errors from every instance of this client add to one count.
     */
    private static int refreshAttempt = 0;

    //create a map to hold query process param
    Map<String, String> queryProcessParams = new HashMap<String, String>();

    public void setCallback(WebViewCallbacks webViewCallbacks) {
        this.webViewCallbacks = webViewCallbacks;
    }

    /**
     * Clears the callback unconditionally; the argument is not compared with the current one.
     */
    public void removeCallback(WebViewCallbacks webViewCallbacks) {
        this.webViewCallbacks = null;
    }


    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        // Counts every failed request, whether main frame or subresource, since the request is not
        // inspected.
        refreshAttempt++;
    }

    /**
     * Read-and-reset: after three errors the first call returns 3, and the next call returns 0
     * until another error arrives.
     */
    public static int getRefreshAttempt() {
        int returnRefreshAttempt = refreshAttempt;
        refreshAttempt = 0;
        return returnRefreshAttempt;
    }

    /**
     * Items with a plugin link go through the same URL routing as page links. Items without one
     * are matched by substrings of the lower-cased name in a fixed order, so "Reset and Refresh"
     * triggers refresh because that test comes first. The plugin type is checked only for the QR
     * reader, after all name tests. A null item name throws here.
     */
    public void navItemProcess(WebView view, NavModel itemModel) {
        String itemURL = itemModel.getItemPluginLink();
        String itemName = itemModel.getItemName().toLowerCase();
        String type = itemModel.getItemPluginType() == null ? "" : itemModel.getItemPluginType().toLowerCase();
        // TextUtils.isEmpty also rejects the empty string. A present link always wins over the
        // name tests below.
        if (itemURL != null && !TextUtils.isEmpty(itemURL)) {
            // Pass nav item URL to shouldOverrideUrlLoading
            if ((itemName.contains("schedule") || itemName.contains("agenda"))
                    && EventRepository.INSTANCE.getShowNativeAgendaScreen()) {
                // Schedule or agenda items open the native screen only when the repository enables
                // it. Otherwise they fall through to the URL route.
                if (webViewCallbacks != null) {
                    webViewCallbacks.openScheduleScreen();
                }
            } else {
                // The link is mapped to its local copy and then fed to shouldOverrideUrlLoading
                // rather than loaded directly, so it gets the same interception as a tapped link.
                shouldOverrideUrlLoading(view, replaceRemoteURLWithLocal(itemURL, view.getContext()));
            }

        } else if (itemName.toLowerCase().contains("refresh")) {
            // Name tests run only when the item has no link.
            if (webViewCallbacks != null) {
                webViewCallbacks.refreshFiles();
            }
        } else if (itemName.toLowerCase().contains("reset")) {
            createResetFilesAlert(view);
        } else if (itemName.toLowerCase().contains("change event")) {
            createSwitchEventAlert(view);
        } else if (itemName.toLowerCase().contains("home")) {
            if (webViewCallbacks != null) {
                webViewCallbacks.loadHomePage();
            }
        } else if (itemName.toLowerCase().contains("log out")) {
            createLogOutAlert(view);
        } else if (itemName.toLowerCase().contains("profile")) {
            if (webViewCallbacks != null) {
                webViewCallbacks.loadProfilePage();
            }
        } else if (itemName.toLowerCase().contains("notification")) {
            if (webViewCallbacks != null) {
                webViewCallbacks.loadNotificationPage();
            }
        } else if (type.contains("qrreader")) {
            if (webViewCallbacks != null) {
                webViewCallbacks.scanQR(URL_QR);
            }
        }
    }

    public static String replaceRemoteURLWithLocal(String url, Context context) {
        String replacedUrl  = url.replaceAll(BuildConfig.BASE_URL + File.separator, "file://" + context.getFilesDir().getAbsolutePath() + File.separator).
                replaceAll(BuildConfig.HTTPS_ASSETS_PRIVATE_URL_ALT + File.separator, "file://" + context.getFilesDir().getAbsolutePath()+ File.separator).
                replaceAll(BuildConfig.GCP_URL + File.separator, "file://" + context.getFilesDir().getAbsolutePath()+ File.separator).
                replaceAll(BuildConfig.HTTP_ASSETS_URL + File.separator, "file://" + context.getFilesDir().getAbsolutePath()+ File.separator).
                replaceAll(BuildConfig.HTTPS_ASSETS_URL + File.separator, "file://" + context.getFilesDir().getAbsolutePath()+ File.separator).
                replaceAll(BuildConfig.HTTP_ASSETS_PUBLIC_URL + File.separator, "file://" + context.getFilesDir().getAbsolutePath()+ File.separator).
                replaceAll(BuildConfig.HTTPS_ASSETS_URL_ALT + File.separator, "file://" + context.getFilesDir().getAbsolutePath()+ File.separator).
                replaceAll(BuildConfig.HTTPS_ASSETS_PRIVATE_URL_ALT + File.separator, "file://" + context.getFilesDir().getAbsolutePath()+ File.separator).
                replaceAll(BuildConfig.HTTPS_ASSETS_PUBLIC_URL + File.separator, "file://" + context.getFilesDir().getAbsolutePath() + File.separator).
                replaceAll(BuildConfig.HTTP_ASSETS_URL_ALT + File.separator, "file://" + context.getFilesDir().getAbsolutePath()+ File.separator).
                replaceAll(BuildConfig.HTTPS_ASSETS_URL_ALT + File.separator, "file://" + context.getFilesDir().getAbsolutePath()+ File.separator).
                replaceAll(BuildConfig.HTTP_ASSETS_PUBLIC_URL_ALT + File.separator, "file://" + context.getFilesDir().getAbsolutePath()+ File.separator).
                replaceAll(BuildConfig.HTTPS_ASSETS_PUBLIC_URL_ALT + File.separator, "file://" + context.getFilesDir().getAbsolutePath()+ File.separator).
                replaceAll("http://app.mtgarchitect.com" + File.separator, "file://" + context.getFilesDir().getAbsolutePath()+ File.separator).
                replaceAll("https://app.mtgarchitect.com" + File.separator, "file://" + context.getFilesDir().getAbsolutePath()+ File.separator);

        if (replacedUrl.startsWith("file://") && !replacedUrl.endsWith(".html")) {
            if (replacedUrl.contains("?api_auth_token")) {
                // Keeps only the text before the first "?", which drops every query parameter, not
                // just the token.
                replacedUrl = replacedUrl.split(Pattern.quote("?"))[0];
            }
            // Images, videos and PDFs keep their own names. The PDF test is a plain suffix check
            // on "pdf".
            if (!FileUtils.isImageFile(replacedUrl) && !FileUtils.isVideoFile(replacedUrl) && !replacedUrl.endsWith("pdf")) {
                replacedUrl = replacedUrl + ".html";
            }
        }

        if (replacedUrl.contains("/./")) {
            replacedUrl = replacedUrl.replace("/./", "/");
        }
        return replacedUrl;
    }

    /**
     * Whether a file:// URL names a file inside the app's files folder once its "." and ".."
     * segments are resolved.
     */
    public static boolean isInFilesDir(String fileUrl, Context context) {
        try {
            String path = new File(Uri.parse(fileUrl).getPath()).getCanonicalPath();
            // The appended separator makes a sibling folder whose name merely starts with the same
            // text fail, and the files folder itself also returns false. Only entries beneath it
            // pass.
            return path.startsWith(context.getFilesDir().getCanonicalPath() + File.separator);
        } catch (IOException e) {
            // A path that cannot be resolved counts as outside.
            return false;
        }
    }

    /**
     * Checks run in a fixed order and most use contains, so the first matching substring wins. For
     * example, a URL with "social" anywhere goes to loadSocialLink before any media test. Every
     * path returns true; loads happen only through explicit loadUrl calls here or in the host.
     */
    @Override
    public boolean shouldOverrideUrlLoading(final WebView view, String url) {

        // The cast assumes the view is hosted in EventsWebViewActivity; any other context throws
        // here before routing starts.
        EventsWebViewActivity eventsWebViewContext = (EventsWebViewActivity)view.getContext();

        // Matches any URL that starts with the text "intent", and this branch returns before query
        // parameters are recorded.
        if (url.startsWith("intent")) { // Handle Android intents
            try {
                Context context = view.getContext();
                // The URL is percent-decoded before parsing, so encoded extras such as the
                // fallback URL arrive readable.
                Intent intent = parseBrowsableIntent(Uri.decode(url));
                if(context != null) {
                    try {
                        context.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        // When no app accepts the intent, the browser_fallback_url extra, if
                        // present, is loaded in this view. Otherwise nothing happens.
                        String fallbackUrl = intent.getStringExtra("browser_fallback_url");
                        if (fallbackUrl != null) {
                            view.loadUrl(fallbackUrl);
                        }
                    }
                }
            } catch (URISyntaxException e) {
                // not an intent Android can handle
            }
            // Returned even when parsing fails, so a malformed intent URL is swallowed instead of
            // showing an error page.
            return true;
        }  else if(url.endsWith("schedule-items")) {
            // Load native schedule
            if (eventsWebViewContext != null) {
                // When the native agenda is off, a schedule-items URL does not return here and
                // continues through the checks below.
                if(EventRepository.INSTANCE.getShowNativeAgendaScreen()) {
                    Intent intent = new Intent(eventsWebViewContext, ScheduleActivity.class);
                    eventsWebViewContext.startActivity(intent);
                    return true;
                }
            }
        }

        // Runs before the remaining checks, so parameters are recorded even for URLs that are
        // intercepted afterwards. onPageFinished replays them.
        addQueryParamsIfPresent(url);

        // Settings and notification links match even with a prefix or a query around them.
        if (url.contains(URL_SETTINGS)) {
            createSettingsButtonAlert(view);
            return true;
        } else if (url.contains(URL_NOTIFICATIONS)) {
            if (webViewCallbacks != null) {
                webViewCallbacks.loadNotificationPage();
            }
            return true;
        }
        // Handle refresh URLs
        if (url.contains(URL_REFRESH) || url.contains(URL_APP_REFRESH)) {
            // Both the scheme form and the "##sendToApp##" form trigger the same file refresh.
            if (webViewCallbacks != null) {
                webViewCallbacks.refreshFiles();
            }
            return true;
        } else if(view.getContext() instanceof EventsWebViewActivity) {
            EventsWebViewActivity context = (EventsWebViewActivity)view.getContext();
            // Recognizes the event's own page. For event id 12 and token t, any URL containing
            // "events/12?api_auth_token=t" loads the home page instead.
            if(context != null && context.getCurrentEvent() != null) {
                if (url.contains("events" + File.separator + context.getCurrentEvent().getmId() + "?api_auth_token=" + PrefUtils.getPrefUserToken(view.getContext()))) {
                    if (webViewCallbacks != null) {
                        webViewCallbacks.loadHomePage();
                    }
                    return true;
                }
            }
        }

        // Reached only after the event-page test, so URL_HOME goes to the logo-clicked callback,
        // not to loadHomePage.
        if (url.contains(URL_HOME)) {
            if (webViewCallbacks != null) {
                webViewCallbacks.homePageLogoClicked();
            }
            return true;
        }

        // If URL has enabled custom protocols, load in-app WebView
        for (String protocol : Constants.customProtocols) {
            // The first listed protocol found anywhere in the URL decides. "directories" goes to
            // the host, and every other protocol is loaded in this view.
            if (url.contains(protocol)) {
                if (protocol.equals("directories")) {
                    if (webViewCallbacks != null) {
                        webViewCallbacks.loadDirectories(url);
                    }
                } else {
                    loadCustomProtocolUrl(view, url);
                }
                return true;
            }
        }
        if (url.contains("social")) {
            if (webViewCallbacks != null) {
                webViewCallbacks.loadSocialLink(url);
            }
            return true;
        }
        // Any remaining link to an asset host is handed over as external rather than rewritten to
        // a local file.
        if (url.contains(BuildConfig.HTTP_ASSETS_URL)
                || url.contains(BuildConfig.HTTPS_ASSETS_PRIVATE_URL_ALT)
                || url.contains(BuildConfig.HTTPS_ASSETS_URL)
                || url.contains(BuildConfig.HTTP_ASSETS_PUBLIC_URL)
                || url.contains(BuildConfig.HTTPS_ASSETS_PUBLIC_URL)
                || url.contains(BuildConfig.HTTP_ASSETS_URL_ALT)
                || url.contains(BuildConfig.HTTPS_ASSETS_URL_ALT)
                || url.contains(BuildConfig.HTTP_ASSETS_PUBLIC_URL_ALT)
                || url.contains(BuildConfig.HTTPS_ASSETS_PUBLIC_URL_ALT)) {
            if (webViewCallbacks != null) {
                webViewCallbacks.loadExternalLink(url);
            }
            return true;
        } else if (url.contains("paperlessevents://goto")) {
            if (webViewCallbacks != null) {
                webViewCallbacks.loadInterHtmlLink(url);
            }
            return true;
        } else if (url.contains("paperlessevents://userProfile/")) {
            String profilePath = url.replace("paperlessevents://userProfile/", "");

            try {
                String eventIdText = profilePath.substring(0, profilePath.indexOf("/"));
                String attendeeIdText = profilePath.substring(profilePath.lastIndexOf("/") + 1);
                int eventID = Integer.parseInt(eventIdText);
                int attendeeID = Integer.parseInt(attendeeIdText);

                if (webViewCallbacks != null) {
                    webViewCallbacks.loadSpecificAttendee(attendeeID, eventID);
                }
            } catch (Exception e) {
                // A missing "/" or a non-numeric id throws, is printed and skipped, and the URL is
                // still consumed.
                e.printStackTrace();
            }
            return true;
        } else if (url.contains("mailto")) {
            if (webViewCallbacks != null) {
                webViewCallbacks.sendEmail(url);
            }
            return true;
        } else if (url.contains("paperlessevents://camera")) {
            List<String> menuItemList = new ArrayList<>();
            menuItemList.add(TAKE_PHOTO);

            int cameraAction;
            // With allowVideo=yes the menu is Take Photo, Take Video, Use Gallery with action
            // BOTH. Without it, the menu is Take Photo and Use Gallery with action PHOTO.
            if (url.contains("allowVideo=yes")) {
                cameraAction = CAMERA_ACTION_BOTH;
                menuItemList.add(TAKE_VIDEO);
            } else {
                cameraAction = CAMERA_ACTION_PHOTO;
            }

            menuItemList.add(USE_GALLERY);
            createCameraButtonAlert(view, url, menuItemList, cameraAction);
            return true;
        } else if (url.contains("paperlessevents://video")) {
            List<String> menuItemList = new ArrayList<>();
            menuItemList.add(TAKE_VIDEO);
            menuItemList.add(USE_GALLERY);
            // Video links offer only recording or the gallery, and the gallery is limited by
            // CAMERA_ACTION_VIDEO.
            createCameraButtonAlert(view, url, menuItemList, CAMERA_ACTION_VIDEO);
            return true;
        } else if (url.contains("openinsafariauth://") || url.contains("openinsafarisslauth://")
                || url.contains("openinsafari://") || url.contains("openinsafarissl://")) {
            if (webViewCallbacks != null) {
                webViewCallbacks.openSafariLinks(url);
            }
            return true;
        } else if (url.contains("tel:")) {
            // tel: and sms: are matched anywhere in the URL, so they only catch URLs that passed
            // every custom scheme test above.
            if (webViewCallbacks != null) {
                webViewCallbacks.makePhoneCall(url);
            }
            return true;
        } else if (url.contains("sms:")) {
            if (webViewCallbacks != null) {
                webViewCallbacks.sendSms(url);
            }
            return true;
        } else if (url.contains("paperlessevents://downloadfile")) {
            if (webViewCallbacks != null) {
                webViewCallbacks.downloadFile(url);
            }
            return true;
        } else if (url.contains("photo-streams")) {
            if (webViewCallbacks != null) {
               webViewCallbacks.photoStream(url);
            }
            return true;
        } else if (url.contains("savetophotoroll://") || url.contains("savetophotorollssl://")) {
            if (webViewCallbacks != null) {
                webViewCallbacks.saveToPhotoRoll(url);
            }
            return true;
        } else if (url.contains(URL_QR)) {
            if (webViewCallbacks != null) {
                webViewCallbacks.scanQR(url);
            }
            return true;
        } else if ((url.contains("png") || url.contains("jpg") || url.contains("jpeg") || url.contains("gif"))
                && !url.contains("downloadfile")) {
            // Extension words match anywhere, including in host names or query text. URLs
            // containing "downloadfile" skip this branch.
            if (webViewCallbacks != null) {
                webViewCallbacks.openImage(url);
            }
            return true;
        } else if (url.contains("mp4") || url.contains("mov") || (url.contains(".mp3") && !url.contains("downloadfile"))) {
            if (webViewCallbacks != null) {
                webViewCallbacks.playVideo(url);
            }
            return true;
        } else if (url.contains("pdf") || url.contains("PDF")) {
            // For a signed link, the text from the first "?" is dropped and the rest is mapped to
            // its local copy, so the signature is not passed on.
            if (FileUtils.isAmazonSignedUrl(url)) {
                String unsignedUrl = url.substring(0, url.indexOf("?"));
                url = replaceRemoteURLWithLocal(unsignedUrl, eventsWebViewContext);
            }
            if (webViewCallbacks != null) {
                webViewCallbacks.loadPdf(url);
            }
            return true;
        } else if (!url.contains("http") && !url.contains("https")) {
            if (url.startsWith("twitter://") || url.startsWith("linkedin://") || url.startsWith("fb://") || url.startsWith("market://") || url.startsWith("com.google.android")) {
                // Handle Twitter, LinkedIn, Facebook, app market and "com.google.android" links by opening them with an ACTION_VIEW intent
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

                // resolveActivity looks for a matching app before starting one, so a missing
                // handler shows an error dialog instead of throwing.
                ComponentName endActivity = intent.resolveActivity(view.getContext().getPackageManager());
                if(endActivity != null) { // Only handle the intent if another app on the user's device can handle it
                    view.getContext().startActivity(intent);
                    return true;
                } else {
                    // Halts any load already under way in this view before the dialog appears.
                    view.stopLoading();
                    AlertDialogUtils.showErrorAlertDialog(view.getContext(), view.getContext().getString(R.string.error_dialog_title), view.getContext().getString(R.string.alert_no_app));
                    return true;
                }
            } else if(url.startsWith("intent")){ // Handle Android intents
                try {
                    // This branch checks for a handler first and tries the fallback URL only when
                    // none exists. If neither applies, it falls through to the local load below.
                    Intent intent = parseBrowsableIntent(url);
                    if (intent.resolveActivity(view.getContext().getPackageManager()) != null) {
                        view.getContext().startActivity(intent);
                        return true;
                    } else {
                        String fallbackUrl = intent.getStringExtra("browser_fallback_url");
                        if (fallbackUrl != null) {
                            view.loadUrl(fallbackUrl);
                            return true;
                        }
                    }
                } catch (URISyntaxException ex) {
                    // not an intent Android can handle
                }
            }

            // A local page link is loaded as its .html copy
            url = replaceRemoteURLWithLocal(url, eventsWebViewContext);
            // Refreshes the shared header from preferences on each local load, so a changed token
            // is picked up. A null token leaves any earlier header in place.
            String bearerToken = PrefUtils.getPrefBearerToken(eventsWebViewContext);
            if (bearerToken != null) {
                headerMap.put("Authorization", "Bearer " + bearerToken);
            }

            // Strips the token query before loading; both branches send the shared header.
            if(url.contains("?api_auth_token")) {
                url = url.split(Pattern.quote("?"))[0];
                view.loadUrl(url, headerMap);
            } else {
                view.loadUrl(url, headerMap);
            }

            return true;
        } else {
            // Remaining http and https URLs need a network connection and are handed to the host.
            if (webViewCallbacks != null) {
                webViewCallbacks.loadInternetRequiredLink(url);
            }
            return true;
        }
    }

    /**
     * Parses only the text between the first and second "?". For
     * "page?Foo=1&api_auth_token=x&bar", it stores Foo=1, skips the token in any letter case, and
     * skips "bar" because it has no "=". A value containing "=" keeps only its first part, a
     * repeated key keeps the last value seen, and keys and values are stored still encoded.
     */
    private void addQueryParamsIfPresent(String url) {
        String[] splitUrlByQuestionMark = url.split(Pattern.quote("?"));
            if (splitUrlByQuestionMark.length > 1) {
                String[] splitQueryParams = splitUrlByQuestionMark[1].split(Pattern.quote("&"));
                if (splitQueryParams.length > 0) {
                    for (int i = 0; i < splitQueryParams.length; i++) {
                        String[] keyValueByEquals = splitQueryParams[i].split(Pattern.quote("="));
                        if (keyValueByEquals.length > 1 && !keyValueByEquals[0].equalsIgnoreCase("api_auth_token")) {
                            queryProcessParams.put(keyValueByEquals[0], keyValueByEquals[1]);
                        }
                    }

            }
        }
    }

    /**
     * Parses an intent: URI, adds the browsable category, and clears any explicit component and
     * selector. The target is therefore found only by matching intent filters.
     */
    private static Intent parseBrowsableIntent(String uri) throws URISyntaxException {
        Intent intent = Intent.parseUri(uri, Intent.URI_INTENT_SCHEME);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setComponent(null);
        intent.setSelector(null);
        return intent;
    }

    private void loadCustomProtocolUrl(WebView view, String url) {

        // The query is always dropped from the loaded URL; addQueryParamsIfPresent has already
        // captured its parameters.
        String[] splitUrlByQuestionMark = url.split(Pattern.quote("?"));

        // Fills the header only when it is empty, so a token stored by an earlier load is reused
        // unchanged.
        if(headerMap.isEmpty()) {
            String bearerToken = PrefUtils.getPrefBearerToken(view.getContext());
            if (bearerToken != null) {
                headerMap.put("Authorization", "Bearer " + bearerToken);
            }
        }

        // Local files without an .html extension are loaded as their .html counterpart
        if (url.startsWith("file://") && !splitUrlByQuestionMark[0].endsWith(".html")) {
            view.loadUrl(splitUrlByQuestionMark[0] + ".html");
        } else {
            view.loadUrl(splitUrlByQuestionMark[0], headerMap);
        }

        // Notify that the home page was left
        if (webViewCallbacks != null) {
            // Called after the load request is issued, whichever URL was loaded.
            webViewCallbacks.leftHome();
        }
    }

    /**
     * Builds a two-item menu from string resources. Index 0 takes a photo and index 1 opens the
     * gallery limited to photos; any other index does nothing.
     */
    private void createCameraButtonAlert(WebView view, String url) {
        AlertDialogUtils.showAlertDialogWithMenuItems(view.getContext(), "",
                new String[] {view.getContext().getResources().getString(R.string.alert_take_photo),
                view.getContext().getResources().getString(R.string.alert_use_gallery)},
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) { // Take Photo
                            if (webViewCallbacks != null) {
                                webViewCallbacks.takePhoto(url);
                            }
                        } else if (which == 1) { // Use Gallery
                            if (webViewCallbacks != null) {
                                webViewCallbacks.pickGallery(url, CAMERA_ACTION_PHOTO);
                            }
                        }
                    }
                });
    }

    private void createCameraButtonAlert(WebView view, final String url, final List<String> menuItemList, final int cameraAction) {
        AlertDialogUtils.showAlertDialogWithMenuItems(view.getContext(), "", menuItemList.toArray(new String[menuItemList.size()]), (dialog, which) -> {
            // Dispatches on the picked label rather than its index, so a menu without Take Video
            // does not shift the actions. A label outside the three constants does nothing.
            switch (menuItemList.get(which)) {
                case TAKE_PHOTO:
                    if (webViewCallbacks != null) {
                        webViewCallbacks.takePhoto(url);
                    }
                    break;
                case TAKE_VIDEO:
                    if (webViewCallbacks != null) {
                        webViewCallbacks.takeVideo(url);
                    }
                    break;
                case USE_GALLERY:
                    if (webViewCallbacks != null) {
                        webViewCallbacks.pickGallery(url, cameraAction);
                    }
                    break;
            }
        });
    }

    /**
     * The menu order Change Event, Reset, Log Out maps to indexes 0, 1 and 2. Each choice opens
     * its own confirmation dialog rather than acting at once.
     */
    private void createSettingsButtonAlert(WebView view) {
        AlertDialogUtils.showAlertDialogWithMenuItems(view.getContext(), view.getContext().getResources().getString(R.string.alert_settings_title),
                new String[] {view.getContext().getResources().getString(R.string.alert_settings_switch_event_title),
                view.getContext().getResources().getString(R.string.alert_settings_reset),
                view.getContext().getResources().getString(R.string.alert_settings_logout)}, (dialog, which) -> {
                    if(which == 0) { // Change Event
                        createSwitchEventAlert(view);
                    } else if(which == 1) { // Reset
                        createResetFilesAlert(view);
                    } else if(which == 2) { // Log Out
                        createLogOutAlert(view);
                    }
                });
    }

    private void createResetFilesAlert(WebView view) {
        String appName = view.getContext().getResources().getString(R.string.app_name);
        // The prompt resource is formatted with the app name as its argument. Only the yes button
        // triggers reset; the no button gets no listener here.
        String prompt = String.format(view.getContext().getResources().getString(R.string.alert_settings_reset_prompt), appName);
        AlertDialogUtils.showMessageAlertDialog(view.getContext(), view.getContext().getResources().getString(R.string.alert_settings_reset_title),
                prompt, view.getContext().getResources().getString(R.string.dialog_positive_yes),
                (dialog, which) -> {
            if (webViewCallbacks != null) {
                webViewCallbacks.reset();
            }
        }, view.getContext().getResources().getString(R.string.dialog_negative_no));
    }

    /**
     * Same yes/no pattern as the reset dialog; only yes asks the host to switch events.
     */
    private void createSwitchEventAlert(WebView view) {
        String appName = view.getContext().getResources().getString(R.string.app_name);
        String prompt = String.format(view.getContext().getResources().getString(R.string.alert_settings_switch_event_prompt), appName);
        AlertDialogUtils.showMessageAlertDialog(view.getContext(), view.getContext().getResources().getString(R.string.alert_settings_switch_event_title),
                prompt, view.getContext().getResources().getString(R.string.dialog_positive_yes),
                (dialog, which) -> {
            if (webViewCallbacks != null) {
                webViewCallbacks.switchEvent();
            }
        }, view.getContext().getResources().getString(R.string.dialog_negative_no));
    }

    /**
     * Same yes/no pattern; only yes asks the host to log out.
     */
    private void createLogOutAlert(WebView view) {
        String appName = view.getContext().getResources().getString(R.string.app_name);
        String prompt = String.format(view.getContext().getResources().getString(R.string.logout_alert_prompt), appName);
        AlertDialogUtils.showMessageAlertDialog(view.getContext(), view.getContext().getResources().getString(R.string.logout_alert_title),
                prompt, view.getContext().getResources().getString(R.string.dialog_positive_yes),
                (dialog, which) -> {
            if (webViewCallbacks != null) {
                webViewCallbacks.logOut();
            }
        }, view.getContext().getResources().getString(R.string.dialog_negative_no));
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        // Log requests for local files to Datadog
        if (url != null && !url.isEmpty()) {
            String filesBasePath = "file://" + view.getContext().getFilesDir().getAbsolutePath() + "/";
            if (url.startsWith(filesBasePath)) {
                String stripped = url.replace(filesBasePath, "");
                DatadogLogger.log(stripped);
            }

        }
    }

    @Override
    public void onPageFinished(final WebView view, String url) {
        super.onPageFinished(view, url);

        // When the native header is enabled, hides the page's .top-nav bar by appending a style
        // element.
        if (view != null && Constants.enableWebViewNativeHeader) {
            view.loadUrl("javascript:var style = document.createElement('style'); style.innerHTML = '.top-nav { visibility: hidden;}'; document.head.appendChild(style);");
        }
        // determine if queryProcessParams is not empty
        if (queryProcessParams.size() > 0) {
            // Each stored pair becomes one script call. A key such as "Foo%20Id" is decoded and
            // lower-cased to "foo id" before quoting.
            for (Map.Entry<String, String> entry : queryProcessParams.entrySet()) {
                // run processURLParamsForNative(key,value) for every pair, the decoded key and value
                // as JavaScript string literals (a javascript: URL would be percent-decoded once more)
                final String jsQuery = "processURLParamsForNative(" + JSONObject.quote(Uri.decode(entry.getKey()).toLowerCase())
                        + "," + JSONObject.quote(Uri.decode(entry.getValue())) + ");";
                // new Handler() binds to the calling thread's looper, here the UI thread, and runs
                // each call 500 ms after the page finished. The view is captured and checked again
                // when the call runs.
                new Handler().postDelayed(() -> {
                    if (view != null) {
                        view.evaluateJavascript(jsQuery, null);
                    }
                    }, 500);
            }
        }

        // Cleared on every finish, so parameters apply to one page only. The posted calls already
        // hold their own script strings, so clearing does not affect them.
        queryProcessParams.clear();
    }

    @Override
    public void onLoadResource(WebView view, String url) {
        super.onLoadResource(view, url);
        // Runs on each resource load and appends a new style element each time, so the bar is also
        // hidden before the page finishes.
        if (view != null && Constants.enableWebViewNativeHeader) {
            view.loadUrl("javascript:var style = document.createElement('style'); style.innerHTML = '.top-nav { visibility: hidden;}'; document.head.appendChild(style);");
        }
    }

}
