/*
 * Shows one external URL in a WebView; the URL comes from the launch intent or from saved state,
 * and the activity closes itself when there is none. A bearer token from preferences is sent as an
 * Authorization header on the first load and on later navigations that keep the same scheme and
 * host. File-chooser requests from the page open a system picker, and the picked result goes back
 * to the page through onActivityResult. The inner ExternalWebViewClient sends app links to other
 * apps, opens custom goto links as pages in the app's files folder, and sends refresh links to the
 * downloads screen. It hands mailto and tel links to the matching system apps.
 */
package com.gallerex.android.webview;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import butterknife.BindView;

import com.gallerex.android.download.DownloadsActivity;
import com.gallerex.android.events.EventsListModel;
import com.gallerex.android.ui.BaseActivity;
import com.gallerex.android.util.AlertDialogUtils;
import com.gallerex.android.util.Constants;
import com.gallerex.android.util.PrefUtils;
import com.facebook.network.connectionclass.ConnectionQuality;
import com.google.gson.Gson;
import com.galberio.eventapp.R;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class ExternalLinkWebViewActivity extends BaseActivity implements WebViewCallbacks {

    /**
     * Bundle key used to keep the URL across activity recreation.
     */
    private static final String STATE_CURRENT_EXTERNAL_URL = "current_external_url";

    @BindView(R.id.external_webview)
    WebView externalWebView;

    // Loading bar
    @BindView(R.id.external_web_progressbar)
    ProgressBar progressBar;

    private static final String TAG = ExternalLinkWebViewActivity.class.getSimpleName();
    /**
     * Request code for the picker launched by onShowFileChooser; onActivityResult checks it on API
     * 21 and above.
     */
    public static final int REQUEST_SELECT_FILE = 100;
    /**
     * Request code for the single-file legacy pickers; onActivityResult checks it only below API
     * 21.
     */
    private final static int FILECHOOSER_RESULTCODE = 1;
    /**
     * Pending multi-file callback from onShowFileChooser; it is non-null only while a picker
     * result is awaited.
     */
    public ValueCallback<Uri[]> uploadMessage;
    private Gson gson;
    private EventsListModel.Event currentEvent;
    /**
     * Pending single-file callback set by the legacy openFileChooser variants.
     */
    private ValueCallback<Uri> mUploadMessage;
    private ExternalWebViewClient externalWebViewClient;
    private String externalUrl;
    /**
     * Extra request headers; they hold Authorization only when a token exists, and are reused for
     * same-origin navigations.
     */
    private final Map<String, String> headerMap = new HashMap<String, String>();


    @Override
    protected void onCreate(final Bundle bundle) {
        // Window features must be requested before content is added, so this comes ahead of
        // super.onCreate and setContentView.
        getWindow().requestFeature(Window.FEATURE_PROGRESS);
        super.onCreate(bundle);
        setContentView(R.layout.activity_external_link_web_view);
        getWindow().setFeatureInt(Window.FEATURE_PROGRESS, Window.PROGRESS_VISIBILITY_ON);

        // On a fresh start the URL comes from the "external_url" extra; after recreation it comes
        // from the saved bundle instead.
        if (bundle == null) {
            if (getIntent() != null && getIntent().getExtras() != null) {
                externalUrl = getIntent().getExtras().getString("external_url");
            }
        } else {
            externalUrl = bundle.getString(STATE_CURRENT_EXTERNAL_URL);
        }
        final String currentEventJson = PrefUtils.getPrefCurrentEventJson(this);
        gson = new Gson();
        // The stored current event is parsed only so refreshFiles can pass it on to the downloads
        // screen.
        currentEvent = gson.fromJson(currentEventJson, EventsListModel.Event.class);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_close);
        getActionBarToolbar().setBackgroundColor(Color.parseColor("#9E9E9E"));

        Window window = this.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.parseColor("#000000"));

        progressBar.getIndeterminateDrawable()
                .setColorFilter(Color.parseColor("#333333"), PorterDuff.Mode.SRC_IN);
        progressBar.setProgress(0);
        // Settings and both clients are installed before the first load, so the first page already
        // reports progress and has its links routed.
        webViewSettings();
        if (externalUrl != null && !TextUtils.isEmpty(externalUrl)) {
            final String token = PrefUtils.getPrefBearerToken(this);
            // Without a stored token the page loads with no Authorization header.
            if (token != null) {
                headerMap.put("Authorization", "Bearer " + token);
            }
            // A URL such as base?api_auth_token=… loads only base, because everything after the
            // first '?' is dropped, and the header carries the token instead.
            if (externalUrl.contains("?api_auth_token")) {
                String[] splitString = externalUrl.split(Pattern.quote("?"));
                externalWebView.loadUrl(splitString[0], headerMap);
            } else {
                externalWebView.loadUrl(externalUrl, headerMap);
            }
        } else {
            // With no URL there is nothing to show, so the activity closes at once.
            finish();
        }
    }


    /**
     * Returns true only when the scheme and host match the starting URL, ignoring case; port and
     * path are not compared. For example, another page on the same host over the same scheme
     * counts as a match. False when either URL is null.
     */
    private boolean isExternalUrlOrigin(String url) {
        if (externalUrl == null || url == null) {
            return false;
        }
        final Uri base = Uri.parse(externalUrl);
        final Uri target = Uri.parse(url);
        return base.getHost() != null && base.getHost().equalsIgnoreCase(target.getHost())
                && base.getScheme() != null && base.getScheme().equalsIgnoreCase(target.getScheme());
    }

    /**
     * Sets up the WebView for the external page: JavaScript, DOM storage, zoom with built-in
     * controls, wide viewport and file/content access, while universal access from file URLs stays
     * off. It then installs the chrome client that drives the progress bar and file choosers, and
     * the view client that routes links.
     */
    private void webViewSettings() {
        final WebSettings webSettings = externalWebView.getSettings();
        webSettings.setDomStorageEnabled(true);
        webSettings.setSaveFormData(false);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowContentAccess(true);
        //noinspection deprecation
        webSettings.setAllowUniversalAccessFromFileURLs(false);

        // Renders the WebView in a hardware layer.
        externalWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        externalWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        externalWebView.setScrollbarFadingEnabled(true);
        externalWebView.requestFocus(View.FOCUS_DOWN);

        externalWebView.setWebChromeClient(new WebChromeClient() {
            // The bar is shown on each progress update and hidden once the page reports 100.
            @Override
            public void onProgressChanged(WebView view, int progress) {
                progressBar.setProgress(progress);
                progressBar.setVisibility(View.VISIBLE);
                if (progress == 100) {
                    progressBar.setVisibility(View.GONE);
                }
            }

            // Legacy file upload callback (hidden method)
            protected void openFileChooser(ValueCallback uploadMsg, String acceptType)
            {
                mUploadMessage = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");
                ExternalLinkWebViewActivity.this.startActivityForResult(Intent.createChooser(i,"File Browser"),
                        FILECHOOSER_RESULTCODE);
            }

            // File upload callback for Lollipop 5.0+ devices
            @Override
            public boolean onShowFileChooser(WebView webView,
                                             ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // Any earlier request still waiting is completed with null before it is replaced,
                // so it is not left open.
                if (uploadMessage != null) {
                    uploadMessage.onReceiveValue(null);
                    uploadMessage = null;
                }

                uploadMessage = filePathCallback;

                // The intent is built from the page's own chooser parameters, such as its accept
                // types.
                Intent intent = fileChooserParams.createIntent();
                try {
                    ExternalLinkWebViewActivity.this.startActivityForResult(intent, REQUEST_SELECT_FILE);
                } catch (ActivityNotFoundException e) {
                    uploadMessage = null;
                    Toast.makeText(ExternalLinkWebViewActivity.this, "Cannot Open File Chooser", Toast.LENGTH_LONG).show();
                    return false;
                }
                return true;
            }

            // Legacy file upload callback (hidden method)
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture)
            {
                mUploadMessage = uploadMsg;
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("image/*");
                startActivityForResult(Intent.createChooser(intent, "File Browser"), FILECHOOSER_RESULTCODE);
            }

            // One-argument variant that takes only the callback; it opens the same image picker.
            protected void openFileChooser(ValueCallback<Uri> uploadMsg)
            {
                mUploadMessage = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");
                startActivityForResult(Intent.createChooser(i, "File Chooser"), FILECHOOSER_RESULTCODE);
            }
        });

        externalWebViewClient = new ExternalWebViewClient();
        externalWebView.setWebViewClient(externalWebViewClient);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent){
        super.onActivityResult(requestCode, resultCode, intent);

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            if(requestCode == REQUEST_SELECT_FILE){
                // A result with no pending callback, such as after the chooser failed to open, is
                // ignored.
                if(uploadMessage == null)
                    return;
                uploadMessage.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode,intent));
                uploadMessage = null;
            }
        } else {
            if (requestCode == FILECHOOSER_RESULTCODE) {
                if (null == mUploadMessage) return;
                Uri result = intent == null || resultCode != RESULT_OK ? null
                        : intent.getData();
                mUploadMessage.onReceiveValue(result);
                mUploadMessage = null;
            } else {
                Toast.makeText(this, "Failed to Upload Image", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        if (externalWebView.canGoBack()) {
            externalWebView.goBack();
        } else {
            finish();
        }
    }

    @Override
    protected void onConnectionChange(final ConnectionQuality quality) {

    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        final int id = item.getItemId();
        // The home button shows a close icon and simply finishes.
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the starting URL, not the page now shown, so recreation reloads from the start.
        if (externalUrl != null) {
            outState.putString(STATE_CURRENT_EXTERNAL_URL, externalUrl);
        }
    }

    @Override
    public void leftHome() {

    }

    @Override
    public void loadHomePage() {

    }

    @Override
    public void reset() {

    }

    @Override
    public void downloadFile(String url) {

    }

    @Override
    public void scanQR(String url) {

    }

    @Override
    public void takePhoto(String url) {

    }

    @Override
    public void takeVideo(String url) {

    }

    @Override
    public void pickGallery(String url, int cameraAction) {

    }

    @Override
    public void switchEvent() {

    }

    @Override
    public void photoStream(String url) {

    }

    @Override
    public void playVideo(String videoURL) {

    }

    @Override
    public void logOut() {

    }

    @Override
    public void saveToPhotoRoll(String imageUrl) {

    }

    @Override
    public void refreshFiles() {
        Intent downloadsActivity = new Intent(this, DownloadsActivity.class);
        downloadsActivity.putExtra("current_event",  new Gson().toJson(currentEvent));
        downloadsActivity.putExtra("download_type", Constants.DOWNLOAD_REFRESH);
        startActivity(downloadsActivity);
    }

    @Override
    public void loadDirectories(String url) {

    }

    @Override
    public void loadNotificationPage() {

    }

    @Override
    public void loadProfilePage() {

    }

    @Override
    public void loadSpecificAttendee(int attendeeId, int eventId) {

    }

    @Override
    public void loadExternalLink(String externalURL) {

    }

    @Override
    public void loadInternetRequiredLink(String internetRequiredURL) {

    }

    @Override
    public void loadInterHtmlLink(String interHTMLLink) {
        String file_location = null;
        if (interHTMLLink.contains("paperlessevents://goto" )) {
            file_location = interHTMLLink.contains("paperlessevents://goto")
                    ? interHTMLLink.replace("paperlessevents://goto", "") : null;
        }
        String fileUrl = "file://" +
                ExternalLinkWebViewActivity.this.getFilesDir().getAbsolutePath() +
                File.separator + file_location;
        // Only a page inside the app's files folder is loaded
        if (EventsWebViewClient.isInFilesDir(fileUrl, this)) {
            externalWebView.loadUrl(fileUrl);
        }
    }


    @Override
    public void loadPdf(String pdfUrl) {

    }

    @Override
    public void openImage(String imageUrl) {

    }

    @Override
    public void openSafariLinks(String safariLinksUrl) {

    }

    @Override
    public void loadSocialLink(String socialLink) {

    }

    @Override
    public void homePageLogoClicked() {

    }

    @Override
    public void returnHome() {

    }

    @Override
    public void sendEmail(String emailUrl) {
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse(emailUrl));
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            AlertDialogUtils.showErrorAlertDialog(this, getString(R.string.error_dialog_title), getString(R.string.alert_no_app));
        }
    }

    @Override
    public void sendSms(String sms_number) {

    }

    @Override
    public void makePhoneCall(String phoneCall) {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(phoneCall));
        try{
            startActivity(intent);
        } catch (Exception ex) {

        }
    }


    /**
     * Routes each navigation the page attempts: it sends special links to app actions and loads
     * the rest in the same WebView by hand.
     */
    private class ExternalWebViewClient extends WebViewClient {

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            return super.shouldInterceptRequest(view, request);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            progressBar.setVisibility(View.GONE);
            super.onPageFinished(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // Here the token query is stripped only when "=" follows the name, and the rest of the
            // URL after the first '?' is dropped too.
            if (url.contains("?api_auth_token=")) {
                String[] splitString = url.split(Pattern.quote("?"));
                url = splitString[0];
            }
            // Other social media links
            if(url.startsWith("twitter://") || url.startsWith("linkedin://")
                    || url.startsWith("fb://") || url.startsWith("market://")
                    || url.startsWith("com.google.android")) {
                final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                // Opens the app only if one can handle the URI; otherwise loading stops and an
                // error dialog is shown, and the link is consumed either way.
                if(intent.resolveActivity(ExternalLinkWebViewActivity.this.getPackageManager()) != null) {
                    view.getContext().startActivity(intent);
                    return true;
                } else {
                    view.stopLoading();
                    AlertDialogUtils.showErrorAlertDialog(view.getContext(), view.getContext()
                                    .getString(R.string.error_dialog_title),
                            view.getContext().getString(R.string.alert_no_app));
                    return true;
                }
            } else if (url.contains("paperlessevents://goto" )) {
                String file_location = null;
                if (url.contains("paperlessevents://goto")) {
                    file_location = url.contains("paperlessevents://goto")
                            ? url.replace("paperlessevents://goto", "") : null;
                }
                // Same path rules as loadInterHtmlLink; a path outside the files folder is simply
                // not loaded.
                String fileUrl = "file://" +
                        ExternalLinkWebViewActivity.this.getFilesDir().getAbsolutePath() +
                        File.separator + file_location;
                // Only a page inside the app's files folder is loaded
                if (EventsWebViewClient.isInFilesDir(fileUrl, ExternalLinkWebViewActivity.this)) {
                    view.loadUrl(fileUrl);
                }
                return true;
            } else if (url.contains("paperlessevents://refresh") ||
                    url.contains("##sendToApp##refresh")) {
                refreshFiles();
                return true;
            } else if (url.startsWith("mailto")) {
                sendEmail(url);
                return true;
            } else if(url.startsWith("tel")) {
                makePhoneCall(url);
                return true;
            }
            else if (isExternalUrlOrigin(url)) {
                view.loadUrl(url, headerMap);
            } else {
                view.loadUrl(url);
            }
            return true;
        }
    }
}
