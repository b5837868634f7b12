/*
 * Attaches the views of the events screen to EventsFragment fields and clears them again on
 * unbind. The user label is looked up as optional, so a layout without it leaves userText null.
 * The recycler view, search input and no-results label are required, and binding fails when any of
 * them is absent.
 */
package com.gallerex.android.events;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.textfield.TextInputLayout;
import com.galberio.eventapp.R;

public class EventsFragment_ViewBinding implements Unbinder {
  private EventsFragment target;

  public EventsFragment_ViewBinding(EventsFragment target, View source) {
    this.target = target;

    target.userText = Utils.findOptionalViewAsType(source, R.id.user, "field 'userText'", TextView.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.events_recycler_view, "field 'mRecyclerView'", RecyclerView.class);
    target.searchText = Utils.findRequiredViewAsType(source, R.id.searchInput, "field 'searchText'", TextInputLayout.class);
    target.noResultsLabel = Utils.findRequiredViewAsType(source, R.id.label_no_results, "field 'noResultsLabel'", TextView.class);
  }

  @Override
  public void unbind() {
    EventsFragment target = this.target;
    // The target is nulled on the first unbind, so a second call throws instead of clearing the
    // fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.userText = null;
    target.mRecyclerView = null;
    target.searchText = null;
    target.noResultsLabel = null;
  }
}
