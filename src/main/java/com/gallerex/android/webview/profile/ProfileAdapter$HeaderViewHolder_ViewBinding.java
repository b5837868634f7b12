/*
 * Connects a HeaderViewHolder's fields to the views in its inflated header layout, and later
 * disconnects them. The constructor looks up the profile image and the LinkedIn button by id.
 * unbind clears both fields and the held target, so it can run only once.
 */
package com.gallerex.android.webview.profile;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.galberio.eventapp.R;

public class ProfileAdapter$HeaderViewHolder_ViewBinding implements Unbinder {
  private ProfileAdapter.HeaderViewHolder target;

  @UiThread
  public ProfileAdapter$HeaderViewHolder_ViewBinding(ProfileAdapter.HeaderViewHolder target,
      View source) {
    this.target = target;

    // Optional lookup: a missing id leaves the field null instead of failing, and the text names
    // the field if the found view has the wrong type.
    target.profileImage = Utils.findOptionalViewAsType(source, R.id.profile_img, "field 'profileImage'", ImageView.class);
    target.linkedInButton = Utils.findOptionalViewAsType(source, R.id.linkedin_btn, "field 'linkedInButton'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ProfileAdapter.HeaderViewHolder target = this.target;
    // A second unbind finds the target already null and throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.profileImage = null;
    target.linkedInButton = null;
  }
}
