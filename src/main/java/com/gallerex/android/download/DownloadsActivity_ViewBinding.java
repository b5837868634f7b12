/*
 * Connects a DownloadsActivity to the views of its layout, extending the base activity's binding.
 * The constructor looks up eight required views by id under a root view and stores them in the
 * activity's fields. unbind later clears those same fields, then hands over to the base unbind. A
 * binding can be unbound only once.
 */
package com.gallerex.android.download;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.internal.Utils;

import com.gallerex.android.ui.BaseActivity_ViewBinding;
import com.galberio.eventapp.R;

public class DownloadsActivity_ViewBinding extends BaseActivity_ViewBinding {
  private DownloadsActivity target;

  /**
   * Uses the window's decor view as the root, so the activity's content view must already be set
   * before this runs.
   */
  public DownloadsActivity_ViewBinding(DownloadsActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public DownloadsActivity_ViewBinding(DownloadsActivity target, View source) {
    // The base binding runs first, so its fields are filled before this subclass's.
    super(target, source);

    this.target = target;

    // Each lookup throws if the id is missing under source or the view is not of the given class.
    // The quoted text names the field in that error message.
    target.mainLayout = Utils.findRequiredViewAsType(source, R.id.main_content, "field 'mainLayout'", ConstraintLayout.class);
    target.cancelBtn = Utils.findRequiredViewAsType(source, R.id.cancel_btn, "field 'cancelBtn'", ImageButton.class);
    target.downloadItemImage = Utils.findRequiredViewAsType(source, R.id.download_item_image, "field 'downloadItemImage'", ImageView.class);
    target.downloadTitle = Utils.findRequiredViewAsType(source, R.id.download_event_title, "field 'downloadTitle'", TextView.class);
    target.downloadDate = Utils.findRequiredViewAsType(source, R.id.download_event_date, "field 'downloadDate'", TextView.class);
    target.downloadLocation = Utils.findRequiredViewAsType(source, R.id.download_event_location, "field 'downloadLocation'", TextView.class);
    target.downloadCircleProgressBar = Utils.findRequiredViewAsType(source, R.id.download_event_progressbar_circle, "field 'downloadCircleProgressBar'", ProgressBar.class);
    target.eventProgress = Utils.findRequiredViewAsType(source, R.id.download_event_progress, "field 'eventProgress'", TextView.class);
  }

  @Override
  public void unbind() {
    DownloadsActivity target = this.target;
    // A second call finds target null and throws, so each binding can be cleared only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mainLayout = null;
    target.cancelBtn = null;
    target.downloadItemImage = null;
    target.downloadTitle = null;
    target.downloadDate = null;
    target.downloadLocation = null;
    target.downloadCircleProgressBar = null;
    target.eventProgress = null;

    // Base fields are cleared last, after this class's own.
    super.unbind();
  }
}
