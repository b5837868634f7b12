/*
 * Fills AboutActivity's four button fields by id from a root view and clears them again on unbind.
 * This adds to the fields that BaseActivity_ViewBinding binds and clears.
 */
package com.gallerex.android.about;

import android.view.View;
import android.widget.Button;

import butterknife.internal.Utils;

import com.gallerex.android.ui.BaseActivity_ViewBinding;
import com.galberio.eventapp.R;

public class AboutActivity_ViewBinding extends BaseActivity_ViewBinding {
  private AboutActivity target;

  public AboutActivity_ViewBinding(AboutActivity target) {
    // When only the activity is given, lookups search the window's decor view, which holds the
    // whole content layout.
    this(target, target.getWindow().getDecorView());
  }

  public AboutActivity_ViewBinding(AboutActivity target, View source) {
    super(target, source);

    this.target = target;

    // findRequiredViewAsType throws if the id is missing from the layout or the view is not a
    // Button. The quoted field name appears in that error.
    target.termsOfServiceButton = Utils.findRequiredViewAsType(source, R.id.button_terms, "field 'termsOfServiceButton'", Button.class);
    target.privacyPolicyButton = Utils.findRequiredViewAsType(source, R.id.button_privacy, "field 'privacyPolicyButton'", Button.class);
    target.appTitleVersion = Utils.findRequiredViewAsType(source, R.id.button_app_title, "field 'appTitleVersion'", Button.class);
    target.openSourceLicenses = Utils.findRequiredViewAsType(source, R.id.button_open_source, "field 'openSourceLicenses'", Button.class);
  }

  @Override
  public void unbind() {
    AboutActivity target = this.target;
    // A second unbind fails at once, because the first one already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.termsOfServiceButton = null;
    target.privacyPolicyButton = null;
    target.appTitleVersion = null;
    target.openSourceLicenses = null;

    // This class clears its own fields before the base class clears its own.
    super.unbind();
  }
}
