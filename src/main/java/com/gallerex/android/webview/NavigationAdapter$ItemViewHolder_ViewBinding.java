/*
 * Looks up the five views of a navigation item row and assigns them to an ItemViewHolder: the
 * container, two icon views, the label and the badge. On unbind it sets them all to null. Each
 * lookup is required, so a layout that lacks any of these ids fails when the holder is built, not
 * later when it is bound.
 */
package com.gallerex.android.webview;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galberio.eventapp.R;

public class NavigationAdapter$ItemViewHolder_ViewBinding implements Unbinder {
  private NavigationAdapter.ItemViewHolder target;

  public NavigationAdapter$ItemViewHolder_ViewBinding(
      NavigationAdapter.ItemViewHolder target, View source) {
    this.target = target;

    target.navItemContainer = Utils.findRequiredViewAsType(source, R.id.nav_item_cont, "field 'navItemContainer'", LinearLayout.class);
    target.navItemIcon = Utils.findRequiredViewAsType(source, R.id.nav_item_icon, "field 'navItemIcon'", TextView.class);
    target.navFontProIcon = Utils.findRequiredViewAsType(source, R.id.nav_item_font_awesome, "field 'navFontProIcon'", TextView.class);
    target.navItemText = Utils.findRequiredViewAsType(source, R.id.nav_item_text, "field 'navItemText'", TextView.class);
    target.badgeCount = Utils.findRequiredViewAsType(source, R.id.badge_count, "field 'badgeCount'", TextView.class);
  }

  @Override
  public void unbind() {
    NavigationAdapter.ItemViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the target before the fields makes any later unbind fail at the null check instead
    // of clearing the fields twice.
    this.target = null;

    target.navItemContainer = null;
    target.navItemIcon = null;
    target.navFontProIcon = null;
    target.navItemText = null;
    target.badgeCount = null;
  }
}
