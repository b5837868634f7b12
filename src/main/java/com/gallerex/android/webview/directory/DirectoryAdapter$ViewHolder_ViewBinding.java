/*
 * Binds a directory row's views into a view holder's fields and clears them again on unbind. Every
 * lookup here is optional, so any field may end up null when the row layout lacks that id.
 */
package com.gallerex.android.webview.directory;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galberio.eventapp.R;

public class DirectoryAdapter$ViewHolder_ViewBinding implements Unbinder {
  private DirectoryAdapter.ViewHolder target;

  public DirectoryAdapter$ViewHolder_ViewBinding(DirectoryAdapter.ViewHolder target, View source) {
    this.target = target;

    target.attendeeImage = Utils.findOptionalViewAsType(source, R.id.attendee_profile, "field 'attendeeImage'", ImageView.class);
    target.fullName = Utils.findOptionalViewAsType(source, R.id.full_name, "field 'fullName'", TextView.class);
    // Plain findViewById also yields null for an absent id, like the optional lookups around it.
    target.attendeeBadge = source.findViewById(R.id.attendee_badge);
    target.attendeeInitial = Utils.findOptionalViewAsType(source, R.id.attendee_initial, "field 'attendeeInitial'", TextView.class);
    target.attendeeCheck = Utils.findOptionalViewAsType(source, R.id.attendee_check, "field 'attendeeCheck'", ImageView.class);
    target.attendeeSubtitle = Utils.findOptionalViewAsType(source, R.id.subtitle, "field 'attendeeSubtitle'", TextView.class);
  }

  @Override
  public void unbind() {
    DirectoryAdapter.ViewHolder target = this.target;
    // A second unbind throws, because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.attendeeImage = null;
    target.fullName = null;
    target.attendeeBadge = null;
    target.attendeeInitial = null;
    target.attendeeCheck = null;
    target.attendeeSubtitle = null;
  }
}
