package co.gallerex.eventapp.ui.camera

import androidx.activity.result.contract.ActivityResultContracts

/**
 * Picks one piece of content of the MIME type given at launch (an image or a video type); the result
 * is its Uri, or null when nothing was picked.
 */
class GetMedia : ActivityResultContracts.GetContent()
