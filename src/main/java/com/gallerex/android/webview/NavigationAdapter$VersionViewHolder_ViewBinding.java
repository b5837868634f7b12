/*
 * Finds the nav_header text view inside the row view passed in and assigns it to a
 * VersionViewHolder, then clears it on unbind. Unbind works only once; a second call throws.
 */
package com.gallerex.android.webview;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galberio.eventapp.R;

public class NavigationAdapter$VersionViewHolder_ViewBinding implements Unbinder {
  private NavigationAdapter.VersionViewHolder target;

  public NavigationAdapter$VersionViewHolder_ViewBinding(
      NavigationAdapter.VersionViewHolder target, View source) {
    this.target = target;

    target.navHeaderText = Utils.findRequiredViewAsType(source, R.id.nav_header, "field 'navHeaderText'", TextView.class);
  }

  @Override
  public void unbind() {
    NavigationAdapter.VersionViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.navHeaderText = null;
  }
}
