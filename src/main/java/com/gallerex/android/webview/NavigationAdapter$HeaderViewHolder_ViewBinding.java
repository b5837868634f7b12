/*
 * Fills a HeaderViewHolder's single header text view from the row view and clears it on unbind. A
 * second unbind throws because the stored target is set to null first.
 */
package com.gallerex.android.webview;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galberio.eventapp.R;

public class NavigationAdapter$HeaderViewHolder_ViewBinding implements Unbinder {
  private NavigationAdapter.HeaderViewHolder target;

  public NavigationAdapter$HeaderViewHolder_ViewBinding(
      NavigationAdapter.HeaderViewHolder target, View source) {
    this.target = target;

    // Throws if the row has no view with this id, or if that view is not a TextView.
    target.navHeaderText = Utils.findRequiredViewAsType(source, R.id.nav_header, "field 'navHeaderText'", TextView.class);
  }

  @Override
  public void unbind() {
    NavigationAdapter.HeaderViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.navHeaderText = null;
  }
}
