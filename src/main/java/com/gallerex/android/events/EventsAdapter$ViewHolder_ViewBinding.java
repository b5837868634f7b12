/*
 * Attaches the four views of an events list row to the fields of EventsAdapter.ViewHolder and
 * detaches them again. The constructor looks up each id in the row view, and Butter Knife fails if
 * a view is missing or has the wrong type. unbind clears the same fields and may run only once per
 * binding object.
 */
package com.gallerex.android.events;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galberio.eventapp.R;

public class EventsAdapter$ViewHolder_ViewBinding implements Unbinder {
  private EventsAdapter.ViewHolder target;

  public EventsAdapter$ViewHolder_ViewBinding(EventsAdapter.ViewHolder target, View source) {
    this.target = target;

    target.itemImage = Utils.findRequiredViewAsType(source, R.id.event_item_image, "field 'itemImage'", ImageView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.event_title, "field 'title'", TextView.class);
    target.date = Utils.findRequiredViewAsType(source, R.id.event_date, "field 'date'", TextView.class);
    target.location = Utils.findRequiredViewAsType(source, R.id.event_location, "field 'location'", TextView.class);
  }

  @Override
  public void unbind() {
    EventsAdapter.ViewHolder target = this.target;
    // A second call finds target already null and throws, so each binding object can be unbound
    // only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.itemImage = null;
    target.title = null;
    target.date = null;
    target.location = null;
  }
}
