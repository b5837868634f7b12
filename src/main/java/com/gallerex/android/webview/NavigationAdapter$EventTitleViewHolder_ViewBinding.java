/*
 * Connects an EventTitleViewHolder to the user-name and event-name text views of a row, then
 * releases them. The constructor must run before unbind, and unbind may run only once.
 */
package com.gallerex.android.webview;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galberio.eventapp.R;

public class NavigationAdapter$EventTitleViewHolder_ViewBinding implements Unbinder {
  private NavigationAdapter.EventTitleViewHolder target;

  public NavigationAdapter$EventTitleViewHolder_ViewBinding(
      NavigationAdapter.EventTitleViewHolder target, View source) {
    this.target = target;

    target.userName = Utils.findRequiredViewAsType(source, R.id.nav_username, "field 'userName'", TextView.class);
    target.eventTitle = Utils.findRequiredViewAsType(source, R.id.nav_event_name, "field 'eventTitle'", TextView.class);
  }

  @Override
  public void unbind() {
    NavigationAdapter.EventTitleViewHolder target = this.target;
    // A second unbind finds target already null and throws, so the fields are released only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.userName = null;
    target.eventTitle = null;
  }
}
