/*
 * Looks up the detail screen's header and list views in the given root view and assigns them to
 * the activity's fields, after the base binding has handled its own views. The one-argument
 * constructor uses the window's decor view as the root. Each lookup is optional, so a layout
 * without one of the ids leaves that field null. unbind clears the fields, may run only once, and
 * then unbinds the base.
 */
package com.gallerex.android.webview.directory;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.internal.Utils;

import com.gallerex.android.ui.BaseActivity_ViewBinding;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.galberio.eventapp.R;

public class DirectoryDetails_ViewBinding extends BaseActivity_ViewBinding {
  private DirectoryDetails target;

  @UiThread
  public DirectoryDetails_ViewBinding(DirectoryDetails target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public DirectoryDetails_ViewBinding(DirectoryDetails target, View source) {
    super(target, source);

    this.target = target;

    target.collapsingToolbarLayout = Utils.findOptionalViewAsType(source, R.id.collapsing_toolbar, "field 'collapsingToolbarLayout'", CollapsingToolbarLayout.class);
    target.attendeeImage = Utils.findOptionalViewAsType(source, R.id.attendee_detail_profile, "field 'attendeeImage'", ImageView.class);
    target.fullName = Utils.findOptionalViewAsType(source, R.id.full_name, "field 'fullName'", TextView.class);
    target.jobTitle = Utils.findOptionalViewAsType(source, R.id.job_title, "field 'jobTitle'", TextView.class);
    target.mRecyclerView = Utils.findOptionalViewAsType(source, R.id.attendee_details_recycler_view, "field 'mRecyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    DirectoryDetails target = this.target;
    // A second unbind throws, because the target reference is dropped on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.collapsingToolbarLayout = null;
    target.attendeeImage = null;
    target.fullName = null;
    target.jobTitle = null;
    target.mRecyclerView = null;

    // The base bindings are cleared last, after this class's own fields.
    super.unbind();
  }
}
