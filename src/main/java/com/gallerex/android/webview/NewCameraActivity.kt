/*
 * Lets the user capture a photo or video, or pick one from storage, then previews it and uploads
 * it with a caption and tagged attendees through CameraViewModel. The camera_intent_type extra
 * chooses the flow in onCreate. A capture writes into a temp file exposed through a FileProvider
 * URI held in mediaUri, and every result launcher hands its URI to
 * generatePreviewAndPrepareForUpload. A file URI is uploaded at once, while other URIs are
 * resolved to a path by HandlePathOz, which stores mediaFile for the share menu action to upload.
 * The camera id is parsed from the camera_url extra, and the screen closes once the view model
 * reports success.
 */
package com.gallerex.android.webview

import android.content.Intent
import android.content.res.ColorStateList
import android.net.Uri
import android.media.MediaPlayer
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.VideoView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.core.content.FileProvider
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import androidx.core.net.toFile
import br.com.onimur.handlepathoz.HandlePathOz
import br.com.onimur.handlepathoz.HandlePathOzListener
import br.com.onimur.handlepathoz.model.PathOz
import co.gallerex.eventapp.ui.camera.GetMedia
import coil.Coil
import coil.request.ImageRequest
import com.facebook.network.connectionclass.ConnectionQuality
import com.gallerex.android.api.model.directories.Attendee
import com.gallerex.android.api.model.events.EventTheme
import com.gallerex.android.ui.BaseActivity
import com.gallerex.android.util.coloredStatusBarMode
import com.gallerex.android.util.setBackgroundColor
import com.gallerex.android.util.setTitleColor
import com.gallerex.android.util.setUpIconColor
import com.gallerex.android.util.toast
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.galberio.eventapp.R
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class NewCameraActivity : BaseActivity() {

    // Set by NewCameraActivity_ViewBinding when BaseActivity.setContentView binds the layout.
    lateinit var fab: FloatingActionButton
    lateinit var imageView: ImageView
    lateinit var videoView: VideoView
    lateinit var caption: EditText
    lateinit var progressBar: ProgressBar
    /**
     * Nullable unlike the other views, so showing tag names is skipped through ?. when it is not
     * bound.
     */
    @JvmField var userTagNames: TextView? = null
    /**
     * Replaced wholesale by the tagging screen's result, and sent back to that screen so it starts
     * from the current selection.
     */
    private var taggedUsers: List<Attendee> = emptyList()
    /**
     * Set in the video view's prepared listener and used by the tap handler to pause or resume
     * playback.
     */
    private var mediaPlayer: MediaPlayer? = null

    private var handlePathOz: HandlePathOz? = null
    /**
     * Raw camera_url extra, which getCameraId parses into an id at upload time.
     */
    private var cameraUrl: String? = null
    /**
     * Chosen before any capture or pick launches, because the preview branch depends on it. It
     * stays null if camera_intent_type is not 1, 2 or 3.
     */
    private var selectedMediaType: MediaType? = null
    /**
     * Indexed by the picker dialog's choice, so its order must match the dialog items: 0 is image
     * and 1 is video.
     */
    private val mediaTypes = arrayOf(MediaType.IMAGE, MediaType.VIDEO)
    /**
     * FileProvider URI of the capture target, set before takePicture or takeVideo launches. Their
     * callbacks read it back with !!, because those contracts only report success and do not
     * return the URI.
     */
    private var mediaUri: Uri? = null
    /**
     * File behind a non-file URI, filled in by the HandlePathOz listener; the share action uploads
     * it.
     */
    private var mediaFile: File? = null

    private val viewModel: CameraViewModel by viewModels()

    private val getContent: ActivityResultLauncher<String> = registerForActivityResult(
        GetMedia()
    ) { uri: Uri? ->
        if (uri != null) {
            generatePreviewAndPrepareForUpload(uri)
        } else toast("File NOT picked")
    }

    enum class MediaType(val value: String) {
        /**
         * Each value is the MIME pattern passed to the GetMedia picker.
         */
        IMAGE(NewCameraActivity.IMAGE), VIDEO(NewCameraActivity.VIDEO)
    }

    private val tagUsers = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode == RESULT_OK) {
            // The tagging screen returns the full selection as JSON under the same key used to
            // send it, so the previous list is replaced rather than merged.
            taggedUsers = Gson().fromJson(result.data?.getStringExtra("list_tagged_users"),
                object : TypeToken<List<Attendee>>() {}.type)
            // Names are joined with the default comma-and-space separator, using firstName when
            // fullName is null.
            userTagNames?.text = taggedUsers.joinToString { it.fullName ?: it.firstName }
        }
    }

    private val takePicture: ActivityResultLauncher<Uri> =
        registerForActivityResult(ActivityResultContracts.TakePicture()) { isSuccess ->
            if (isSuccess) {
                val uri: Uri = mediaUri!!
                generatePreviewAndPrepareForUpload(uri)
            }
        }
    private val takeVideo: ActivityResultLauncher<Uri> =
        registerForActivityResult(ActivityResultContracts.CaptureVideo()) { isSuccess ->
            if (isSuccess) {
                val uri: Uri = mediaUri!!
                generatePreviewAndPrepareForUpload(uri)
            }
        }

    /**
     * Creates an empty, uniquely named file, shaped like EF_<timestamp>_<random digits>.jpg or
     * .mp4, in the app's external pictures or movies directory for the camera to write into. If
     * that directory is null, createTempFile falls back to the system temp directory. Throws
     * IOException when the file cannot be created.
     */
    @Throws(IOException::class)
    private fun createMediaFile(mediaType: MediaType): File {
        // Create a media file name
        val timeStamp: String = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(Date())
        val imageFileName = "EF_${timeStamp}_"
        val storageDir: File? = getExternalFilesDir(
            if (mediaType == MediaType.IMAGE) Environment.DIRECTORY_PICTURES
            else Environment.DIRECTORY_MOVIES
        )
        return File.createTempFile(
            imageFileName, /* prefix */
            if (mediaType == MediaType.IMAGE) ".jpg" else ".mp4", /* suffix */
            storageDir /* directory */
        )
    }

    companion object {
        private val TAG: String? = NewCameraActivity::class.simpleName
        private const val IMAGE: String = "image/*"
        private const val VIDEO: String = "video/*"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before initViews and applyEventTheme, which touch the bound views.
        setContentView(R.layout.activity_new_camera)
        initViews()
        applyEventTheme()
        viewModel.isLoading.observe(this) { progressBar.visibility = if (it) View.VISIBLE else View.GONE }
        // Success closes the screen. A failed upload keeps the screen open, so the user can retry
        // from the share action.
        viewModel.uploaded.observe(this) { ok ->
            if (ok) {
                toast("Upload successful")
                finish()
            } else toast("Upload failed")
        }
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.title = ""
        // The error argument is ignored; mediaFile is set only when the resolved path points at an
        // existing file.
        handlePathOz = HandlePathOz(this, object : HandlePathOzListener.SingleUri {
            override fun onRequestHandlePathOz(pathOz: PathOz, tr: Throwable?) {
                val path = pathOz.path
                val file = File(path)

                if (file.exists()) {
                    mediaFile = file
                } else this@NewCameraActivity.toast("Failed to create file")
            }
        })

        // camera_url is stored before the flow starts so the later upload can parse the camera id.
        // With no extras, nothing launches.
        intent.extras?.let {
            cameraUrl = it.getString("camera_url")
            handleCameraAction(it.getInt("camera_intent_type"))
        }
    }

    override fun onConnectionChange(connectionQuality: ConnectionQuality?) {}

    /**
     * Sends the current selection as JSON so the tagging screen can show it; the result comes back
     * through tagUsers.
     */
    fun tagUsersBtnClick() {
        tagUsers.launch(Intent(this, AttendeeSearchActivity::class.java)
            .putExtra("list_tagged_users", Gson().toJson(taggedUsers)))
    }

    /**
     * Null until a video is prepared, so image previews skip pausing. The video view releases its
     * player when the screen stops and prepares a new one when it shows again, so playback goes
     * through the video view and not the stored player.
     */
    override fun onPause() {
        if (mediaPlayer != null) videoView.pause()
        super.onPause()
    }

    override fun onResume() {
        if (mediaPlayer != null) videoView.start()
        super.onResume()
    }

    private fun applyEventTheme() {
        val bgColor = EventTheme.navBarBackgroundColor
        val txtColor = EventTheme.navBarTextColor
        coloredStatusBarMode(bgColor)
        supportActionBar?.let { actionBar ->
            actionBar.setBackgroundColor(bgColor)
            actionBar.setUpIconColor(txtColor)
            actionBar.setTitleColor(txtColor)
        }
        fab.backgroundTintList = ColorStateList.valueOf(bgColor)
        // SRC_ATOP paints the icon's opaque pixels in the text color, keeping its shape over the
        // tinted background.
        fab.drawable?.colorFilter = BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
            txtColor, BlendModeCompat.SRC_ATOP
        )
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_camera, menu)
        val txtColor = EventTheme.navBarTextColor
        // MenuItem.iconTintList exists only from API 26, so older devices keep the default icon
        // color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            menu.findItem(R.id.action_share_photo)?.iconTintList = ColorStateList.valueOf(txtColor)
        }
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                finish()
                true
            }
            R.id.action_share_photo -> {
                // mediaFile is set only after HandlePathOz resolves a non-file URI; file URIs are
                // uploaded straight from the preview step.
                if (mediaFile != null) {
                    uploadPost(mediaFile!!)
                } else toast("No file to upload")
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    private fun initViews() {
        // Until a video is prepared, mediaPlayer stays null and taps do nothing.
        videoView.setOnPreparedListener { mp ->
            mediaPlayer = mp
        }
        videoView.setOnClickListener {
            // The player is only available once the video has been prepared
            if (videoView.isPlaying) mediaPlayer?.pause() else mediaPlayer?.start()
        }
    }

    private fun handleCameraAction(cameraAction: Int) {
        // 1 captures a photo, 2 records a video, and 3 asks the user to pick either one from
        // storage. Any other value leaves the screen empty.
        when (cameraAction) {
            1 -> {
                selectedMediaType = MediaType.IMAGE
                launchIntentFor(selectedMediaType!!)
            }
            2 -> {
                selectedMediaType = MediaType.VIDEO
                launchIntentFor(selectedMediaType!!)
            }
            3 -> {
                MaterialAlertDialogBuilder(this).setItems(arrayOf("Pick Image", "Pick Video")) { _, which ->
                    selectedMediaType = mediaTypes[which]
                    getContent.launch(selectedMediaType!!.value)
                }.show()
            }
        }
    }

    private fun launchIntentFor(mediaType: MediaType) {
        // If the target file cannot be created, the error is shown and no camera is launched.
        var photoFile: File? = null
        try {
            photoFile = createMediaFile(mediaType)
        } catch (ex: IOException) {
            toast("Could not create media file ${ex.message}")
            // Error occurred while creating the File
        }
        // Continue only if the File was successfully created
        photoFile?.also {
            // The authority must match a FileProvider declared for the app, or getUriForFile
            // throws IllegalArgumentException.
            mediaUri = FileProvider.getUriForFile(
                this, "com.gallerex.android.fileprovider", it
            )

            // Launch the intent
            when (mediaType) {
                MediaType.IMAGE -> takePicture.launch(mediaUri!!)
                MediaType.VIDEO -> takeVideo.launch(mediaUri!!)
            }
        }
    }

    /**
     * Shows the media in the image or video view according to selectedMediaType; with no type set,
     * it skips the preview. A file URI is uploaded immediately. Any other scheme, including the
     * content URIs from FileProvider captures and the picker, only gets resolved into mediaFile,
     * which leaves the upload to the share action.
     */
    private fun generatePreviewAndPrepareForUpload(uri: Uri) {
        //Preview
        when (selectedMediaType) {
            MediaType.IMAGE -> {
                imageView.visibility = View.VISIBLE
                videoView.visibility = View.GONE
                val request = ImageRequest.Builder(imageView.context)
                    .data(uri)
                    .target(imageView)
                    .build()
                // Coil loads and decodes asynchronously, so the image appears after this returns.
                Coil.imageLoader(imageView.context).enqueue(request)
            }
            MediaType.VIDEO -> {
                imageView.visibility = View.GONE
                videoView.visibility = View.VISIBLE
                videoView.setVideoURI(uri)
                videoView.start()
            }
            else -> {}
        }

        //Upload
        //Finagle a file path
        if (uri.scheme == "file") uploadPost(uri.toFile())
        else handlePathOz!!.getRealPath(uri)// Url only. expect mediaFile init to be called
    }

    private fun uploadPost(file: File) {
        // The return inside apply exits uploadPost itself because apply is inline, so a missing
        // camera id shows a toast and sends nothing.
        val cameraId = getCameraId().apply {
            if (this == null) {
                toast("camera_id parsed null in $cameraUrl")
                return
            }
        }
        viewModel.uploadPost(file, cameraId!!, caption.text.toString(), taggedUsers)
    }

    private fun getCameraId(): String? {
        return if (cameraUrl.isNullOrBlank()) null
        else {
            cameraUrl?.run {
                var cid: String
                var cameraId: String?
                cid = replace("paperlessevents://camera/", "")
                cid = cid.replace(Regex("/"), "")
                cid.also { cameraId = it }
                // Everything from the first question mark on is dropped; without one, the
                // slash-stripped remainder is returned whole.
                if (cameraId?.contains("?") == true || cameraId?.contains("?api_auth_token=") == true)
                    cameraId = cameraId?.substring(0, cameraId!!.indexOf("?"))
                cameraId
            }
        }
    }
}
