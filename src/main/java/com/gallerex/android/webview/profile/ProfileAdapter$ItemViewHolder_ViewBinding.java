/*
 * Connects an ItemViewHolder's title TextView and value EditText to views in the item layout by
 * id, and unbind sets both fields back to null. A second unbind call throws IllegalStateException,
 * because the first one clears the target.
 */
package com.gallerex.android.webview.profile;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galberio.eventapp.R;

public class ProfileAdapter$ItemViewHolder_ViewBinding implements Unbinder {
  private ProfileAdapter.ItemViewHolder target;

  @UiThread
  public ProfileAdapter$ItemViewHolder_ViewBinding(ProfileAdapter.ItemViewHolder target,
      View source) {
    this.target = target;

    target.dataTitle = Utils.findOptionalViewAsType(source, R.id.profile_title, "field 'dataTitle'", TextView.class);
    // Optional: if the layout lacks this id, the field stays null.
    target.dataValue = Utils.findOptionalViewAsType(source, R.id.profile_value, "field 'dataValue'", EditText.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ProfileAdapter.ItemViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.dataTitle = null;
    target.dataValue = null;
  }
}
