/*
 * Wires SSOLoginActivity's fields to views under a source root and releases them on unbind. Both
 * buttons are required lookups that throw if the view is missing, and each gets a
 * DebouncingOnClickListener calling its matching @OnClick method: sso_login_btn calls
 * ssoLoginButtonClick and email_login_btn calls emailLoginButtonClick. The terms container and
 * both legal buttons are optional and stay null when absent from the layout. view20a6 and view20a4
 * keep the clickable views so unbind can detach their listeners after nulling every field.
 */
package com.gallerex.android.login;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.annotation.UiThread;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.gallerex.android.ui.BaseActivity_ViewBinding;
import com.galberio.eventapp.R;

public class SSOLoginActivity_ViewBinding extends BaseActivity_ViewBinding {
  private SSOLoginActivity target;

  private View view20a6;

  private View view20a4;

  @UiThread
  public SSOLoginActivity_ViewBinding(SSOLoginActivity target) {
    // With no explicit root, the activity's decor view is searched, covering its whole content.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SSOLoginActivity_ViewBinding(final SSOLoginActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    // The lookup message names the click method because the view is required for the click
    // binding; castView then checks that it is a Button.
    view = Utils.findRequiredView(source, R.id.sso_login_btn, "method 'ssoLoginButtonClick'");
    target.ssoLoginButton = Utils.castView(view, R.id.sso_login_btn, "field 'ssoLoginButton'", Button.class);
    view20a6 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.ssoLoginButtonClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.email_login_btn, "method 'emailLoginButtonClick'");
    target.emailLoginButton = Utils.castView(view, R.id.email_login_btn, "field 'emailLoginButton'", Button.class);
    view20a4 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.emailLoginButtonClick();
      }
    });
    // These three use optional lookups, so a layout without them leaves the fields null instead of
    // failing the binding.
    target.termsPrivacyContainer = Utils.findOptionalViewAsType(source, R.id.terms_privacy_cont, "field 'termsPrivacyContainer'", FrameLayout.class);
    target.termsOfServiceButton = Utils.findOptionalViewAsType(source, R.id.button_terms, "field 'termsOfServiceButton'", Button.class);
    target.privacyPolicyButton = Utils.findOptionalViewAsType(source, R.id.button_privacy, "field 'privacyPolicyButton'", Button.class);
  }

  @Override
  public void unbind() {
    SSOLoginActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before anything else makes a second unbind hit the IllegalStateException
    // above.
    this.target = null;

    target.ssoLoginButton = null;
    target.emailLoginButton = null;
    target.termsPrivacyContainer = null;
    target.termsOfServiceButton = null;
    target.privacyPolicyButton = null;

    view20a6.setOnClickListener(null);
    view20a6 = null;
    view20a4.setOnClickListener(null);
    view20a4 = null;

    super.unbind();
  }
}
