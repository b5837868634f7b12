/*
 * Fills the five view fields of a DownloadsFragment from an inflated layout and clears them on
 * unbind, as ButterKnife.bind and the Unbinder it returns expect.
 */
package com.gallerex.android.download;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galberio.eventapp.R;

public class DownloadsFragment_ViewBinding implements Unbinder {
  private DownloadsFragment target;

  public DownloadsFragment_ViewBinding(DownloadsFragment target, View source) {
    this.target = target;

    // Each required lookup throws if its id is missing under source or the view has another type.
    target.downloadItemImage = Utils.findRequiredViewAsType(source, R.id.download_item_image, "field 'downloadItemImage'", ImageView.class);
    target.downloadTitle = Utils.findRequiredViewAsType(source, R.id.download_event_title, "field 'downloadTitle'", TextView.class);
    target.downloadDate = Utils.findRequiredViewAsType(source, R.id.download_event_date, "field 'downloadDate'", TextView.class);
    target.downloadLocation = Utils.findRequiredViewAsType(source, R.id.download_event_location, "field 'downloadLocation'", TextView.class);
    target.eventProgress = Utils.findRequiredViewAsType(source, R.id.download_event_progress, "field 'eventProgress'", TextView.class);
  }

  @Override
  public void unbind() {
    DownloadsFragment target = this.target;
    // Unbinding a second time throws, because target is nulled on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fields lets the fragment outlive its views without holding on to them.
    target.downloadItemImage = null;
    target.downloadTitle = null;
    target.downloadDate = null;
    target.downloadLocation = null;
    target.eventProgress = null;
  }
}
