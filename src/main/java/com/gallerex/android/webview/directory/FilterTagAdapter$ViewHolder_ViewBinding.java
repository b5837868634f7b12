/*
 * Binds FilterTagAdapter.ViewHolder's tagButton field to the Button with id filter_tag_item in the
 * row view, and sets that field back to null on unbind. The constructor must run before unbind.
 */
package com.gallerex.android.webview.directory;

import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galberio.eventapp.R;

public class FilterTagAdapter$ViewHolder_ViewBinding implements Unbinder {
  private FilterTagAdapter.ViewHolder target;

  public FilterTagAdapter$ViewHolder_ViewBinding(FilterTagAdapter.ViewHolder target, View source) {
    this.target = target;

    target.tagButton = Utils.findRequiredViewAsType(source, R.id.filter_tag_item, "field 'tagButton'", Button.class);
  }

  @Override
  public void unbind() {
    FilterTagAdapter.ViewHolder target = this.target;
    // target is set to null before the field is cleared, so a second unbind fails here instead of
    // clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tagButton = null;
  }
}
