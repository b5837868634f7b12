/*
 * Binds the four view fields of an attendee row holder to the matching views inside a row, and
 * clears them again on unbind. The constructor finds each view under `source` by id, so an id the
 * layout lacks leaves that field null.
 */
package com.gallerex.android.webview.directory;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galberio.eventapp.R;

public class AttendeeAdapter$ViewHolder_ViewBinding implements Unbinder {
  /**
   * The holder whose fields were filled; it is set to null on the first `unbind`, which makes a
   * second call throw.
   */
  private AttendeeAdapter.ViewHolder target;

  public AttendeeAdapter$ViewHolder_ViewBinding(AttendeeAdapter.ViewHolder target, View source) {
    this.target = target;

    target.fullNameTextView = Utils.findOptionalViewAsType(source, R.id.full_name, "field 'fullNameTextView'", TextView.class);
    target.profileImageView = Utils.findOptionalViewAsType(source, R.id.attendee_profile, "field 'profileImageView'", ImageView.class);
    target.attendeeBadgeView = source.findViewById(R.id.attendee_badge);
    target.attendeeInitialTextView = Utils.findOptionalViewAsType(source, R.id.attendee_initial, "field 'attendeeInitialTextView'", TextView.class);
  }

  @Override
  public void unbind() {
    AttendeeAdapter.ViewHolder target = this.target;
    // Unbinding twice is an error. The check comes before clearing, so a repeated call never
    // reaches the field resets.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.fullNameTextView = null;
    target.profileImageView = null;
    target.attendeeBadgeView = null;
    target.attendeeInitialTextView = null;
  }
}
