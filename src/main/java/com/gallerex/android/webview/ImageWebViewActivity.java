/*
 * Shows a single URL, normally an image, in a WebView with zoom off and caching disabled. The URL
 * is read from the "image_url" extra on a fresh start and from saved state after recreation; the
 * activity finishes when it has none. Every link followed inside the page loads in the same
 * WebView, and the home button closes the screen.
 */
package com.gallerex.android.webview;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import butterknife.BindView;

import com.gallerex.android.ui.BaseActivity;
import com.facebook.network.connectionclass.ConnectionQuality;
import com.galberio.eventapp.R;

public class ImageWebViewActivity extends BaseActivity {

    private static final String STATE_IMAGE_URL = "image_url";

    @BindView(R.id.image_webview)
    WebView imageWebView;

    private static final String TAG = ImageWebViewActivity.class.getSimpleName();
    private ImageWebViewClient imageWebViewClient;
    private String imageUrl;


    @Override
    protected void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_image_web_view);

        // A saved bundle takes priority over the intent, so recreation shows the same URL.
        if (bundle == null) {
            if (getIntent() != null && getIntent().getExtras() != null) {
                imageUrl = getIntent().getExtras().getString("image_url");
            }
        } else {
            imageUrl = bundle.getString(STATE_IMAGE_URL);
        }

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBarToolbar().setBackgroundColor(Color.parseColor("#9E9E9E"));

        // The status bar color can only be set from API 21, so older devices keep the default bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.parseColor("#000000"));
        }

        webViewSettings();
        // Without a URL there is nothing to display, so the activity closes.
        if (imageUrl != null && !TextUtils.isEmpty(imageUrl)) {
            imageWebView.loadUrl(imageUrl);
        } else {
            finish();
        }
    }

    private void webViewSettings() {
        // A plain chrome client is installed before the view client.
        imageWebView.setWebChromeClient(new WebChromeClient());
        final WebSettings webSettings = imageWebView.getSettings();
        webSettings.setDomStorageEnabled(true);
        webSettings.setSaveFormData(false);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(false);
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        // LOAD_NO_CACHE sends every load to the network, so a replaced image is never shown from
        // an old cached copy.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setAllowFileAccess(true);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            // Universal access from file URLs is turned off only on API 16 and above, where the
            // setting exists.
            webSettings.setAllowUniversalAccessFromFileURLs(false);
        }

        imageWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        imageWebView.setScrollbarFadingEnabled(true);
        imageWebView.requestFocus(View.FOCUS_DOWN);
        imageWebViewClient = new ImageWebViewClient();
        imageWebView.setWebViewClient(imageWebViewClient);
    }

    @Override
    protected void onConnectionChange(final ConnectionQuality quality) {

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored even when null; a restored null URL makes onCreate finish.
        outState.putString(STATE_IMAGE_URL, imageUrl);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        final int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private class ImageWebViewClient extends WebViewClient {

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }
    }
}
