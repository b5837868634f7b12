/*
 * Shows one directory attendee's HTML page in a WebView. onCreate reads the directory and attendee
 * ids from the intent extras, logs the request path, asks DirectoryViewModel for the HTML and
 * loads any nonblank result. The progress indicator is driven by two sources: the view model's
 * loading flag and the WebView's page start and finish callbacks. When the current event arrives,
 * its theme colors and logo are applied to the app bar, status bar, back button and indicator.
 */
package com.gallerex.android.webview.directory

import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import com.gallerex.android.EventRepository
import com.gallerex.android.api.model.events.EventTheme
import com.gallerex.android.events.EventsListModel
import com.gallerex.android.util.DatadogLogger
import com.gallerex.android.util.coloredStatusBarMode
import com.gallerex.android.util.load
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.progressindicator.CircularProgressIndicator
import com.galberio.eventapp.R

class DirectoryWebViewActivity : AppCompatActivity() {

    private val viewModel by viewModels<DirectoryViewModel>()

    private lateinit var webView: WebView
    private lateinit var progressBar: CircularProgressIndicator
    private lateinit var backButton: View

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_directory_webview)
        supportActionBar?.hide()
        window.statusBarColor = Color.BLACK

        // Must run before the observers are registered, because their callbacks use the lateinit
        // views and would throw if those were still unset.
        initViews()

        viewModel.currentEvent.observe(this) {
            it?.let { applyEventTheme(it) }
        }

        viewModel.isLoading.observe(this) { progressBar.visibility = if (it) View.VISIBLE else View.GONE }
        // Bundle.getInt returns 0 for a missing key, so these are null only when there are no
        // extras at all; a missing key yields id 0.
        val directoryId = intent.extras?.getInt(ARG_DIR_ID)
        val directoryAttendeeId = intent.extras?.getInt(ARG_DIR_ATTENDEE_ID)

        if (directoryId != null && directoryAttendeeId != null) {
            // For event 12, directory 3 and attendee 45 this gives
            // "events/12/directories/3/attendee/45"; with no current event the segment reads
            // "null".
            val logValue = "events/${EventRepository.currentEvent?.getmId()}/directories/$directoryId/attendee/$directoryAttendeeId"
            DatadogLogger.log(logValue)

            val resultLiveData = viewModel.getAttendeeHtml(directoryId, directoryAttendeeId)
            resultLiveData.observe(this) { value ->
                if (value.isNotBlank())
                    // The HTML is loaded straight from the string with no base URL, so relative
                    // links in it have nothing to resolve against.
                    webView.loadDataWithBaseURL(null, value, "text/html", "UTF-8", null)
            }
        }
    }

    private fun initViews() {
        backButton = findViewById(R.id.back)
        backButton.setOnClickListener {
            finish()
        }

        progressBar = findViewById(R.id.progressIndicator)

        webView = findViewById(R.id.web_view)
        webView.settings.apply {
            domStorageEnabled = true
            setSaveFormData(false)
            javaScriptEnabled = true
            setSupportZoom(true)
            setBuiltInZoomControls(true)
            defaultTextEncodingName = "utf-8"
            useWideViewPort = true
            loadWithOverviewMode = true
            // Every load is fetched fresh rather than served from the WebView cache.
            cacheMode = WebSettings.LOAD_NO_CACHE
            allowFileAccess = false
            allowFileAccessFromFileURLs = false
            allowUniversalAccessFromFileURLs = false
        }

        // These callbacks show the indicator again while the WebView renders, after the view model
        // has already set its loading flag back to false.
        webView.webViewClient = object : WebViewClient() {
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                progressBar.visibility = View.VISIBLE
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                progressBar.visibility = View.GONE

            }
        }

    }

    /**
     * Colors come from the global EventTheme; the event supplies only the logo URL.
     */
    private fun applyEventTheme(event: EventsListModel.Event) {
        val primaryColor = EventTheme.navBarBackgroundColor
        coloredStatusBarMode(primaryColor, null)

        event.getmLogoImageUrl()?.let {
            findViewById<ImageView>(R.id.event_image).load(it)
        }

        // A safe call, so layouts without this app bar are simply left untouched.
        findViewById<AppBarLayout>(R.id.appBarLayout)?.setBackgroundColor(primaryColor)

        // The back button is tinted only when it is an ImageView.
        val textColor = EventTheme.navBarTextColor

        (backButton as? ImageView)?.setColorFilter(textColor)
        progressBar.setIndicatorColor(primaryColor)
    }

    companion object {
        val TAG = DirectoryWebViewActivity::class.simpleName
        const val ARG_DIR_ID = "arg_dir_id"
        const val ARG_DIR_ATTENDEE_ID = "arg_dir_attendee_id"
    }
}
