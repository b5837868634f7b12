/*
 * Wires LoginActivity's fields to views found under a source root and clears them again on unbind.
 * The constructor looks up each view by id: required lookups throw when the view is missing or of
 * the wrong type, while the terms container is optional and may stay null. The SSO button also
 * gets a DebouncingOnClickListener that calls ssoLoginButtonClick, and view20a5 keeps that view so
 * unbind can detach the listener. unbind nulls every bound field before deferring to the base
 * binding, and a second call throws IllegalStateException.
 */
package com.gallerex.android.login;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.annotation.UiThread;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.gallerex.android.ui.BaseActivity_ViewBinding;
import com.galberio.eventapp.R;

public class LoginActivity_ViewBinding extends BaseActivity_ViewBinding {
  private LoginActivity target;

  private View view20a5;

  @UiThread
  public LoginActivity_ViewBinding(LoginActivity target) {
    // With no explicit root, the activity's decor view is searched, which covers its whole
    // content.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LoginActivity_ViewBinding(final LoginActivity target, View source) {
    super(target, source);

    this.target = target;

    View view;
    target.mEmailView = Utils.findRequiredViewAsType(source, R.id.email, "field 'mEmailView'", EditText.class);
    target.mPasswordView = Utils.findRequiredViewAsType(source, R.id.password, "field 'mPasswordView'", EditText.class);
    target.mEmailSignInButton = Utils.findRequiredViewAsType(source, R.id.email_sign_in_button, "field 'mEmailSignInButton'", Button.class);
    target.forgotPassword = Utils.findRequiredViewAsType(source, R.id.forgot_password, "field 'forgotPassword'", Button.class);
    // The lookup's message names the click method because this view is needed for the click
    // binding as well as the field; castView then checks that it is a Button.
    view = Utils.findRequiredView(source, R.id.sso_login_btn, "method 'ssoLoginButtonClick'");
    target.ssoLoginButton = Utils.castView(view, R.id.sso_login_btn, "field 'ssoLoginButton'", Button.class);
    view20a5 = view;
    // Debouncing drops rapid repeat clicks, so a quick double tap starts SSOLoginActivity only
    // once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.ssoLoginButtonClick();
      }
    });
    target.termsPrivacyContainer = Utils.findOptionalViewAsType(source, R.id.terms_privacy_cont, "field 'termsPrivacyContainer'", FrameLayout.class);
    target.termsOfServiceButton = Utils.findRequiredViewAsType(source, R.id.button_terms, "field 'termsOfServiceButton'", Button.class);
    target.privacyPolicyButton = Utils.findRequiredViewAsType(source, R.id.button_privacy, "field 'privacyPolicyButton'", Button.class);
  }

  @Override
  public void unbind() {
    LoginActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes the guard above reject any later call to unbind.
    this.target = null;

    target.mEmailView = null;
    target.mPasswordView = null;
    target.mEmailSignInButton = null;
    target.forgotPassword = null;
    target.ssoLoginButton = null;
    target.termsPrivacyContainer = null;
    target.termsOfServiceButton = null;
    target.privacyPolicyButton = null;

    view20a5.setOnClickListener(null);
    view20a5 = null;

    super.unbind();
  }
}
