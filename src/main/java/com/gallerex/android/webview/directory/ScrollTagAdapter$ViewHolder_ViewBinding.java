/*
 * Binds ScrollTagAdapter.ViewHolder's tagCardView and tagText fields to the views with ids
 * tag_card and tag_text in the row view, and sets both back to null on unbind.
 */
package com.gallerex.android.webview.directory;

import android.view.View;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galberio.eventapp.R;

public class ScrollTagAdapter$ViewHolder_ViewBinding implements Unbinder {
  private ScrollTagAdapter.ViewHolder target;

  public ScrollTagAdapter$ViewHolder_ViewBinding(ScrollTagAdapter.ViewHolder target, View source) {
    this.target = target;

    // findRequiredViewAsType throws, naming the field in its message, when the view is missing or
    // is not of the given class.
    target.tagCardView = Utils.findRequiredViewAsType(source, R.id.tag_card, "field 'tagCardView'", CardView.class);
    target.tagText = Utils.findRequiredViewAsType(source, R.id.tag_text, "field 'tagText'", TextView.class);
  }

  @Override
  public void unbind() {
    ScrollTagAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared first, so a second unbind hits the check above and throws.
    this.target = null;

    target.tagCardView = null;
    target.tagText = null;
  }
}
