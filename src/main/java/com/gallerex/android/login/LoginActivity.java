/*
 * Signs a user in with email and password and hands off to the events screen. attemptLogin checks
 * both fields, then asks LoginViewModel for a login LiveData whose result handleApiResponse stores
 * in PrefUtils before starting EventsActivity and finishing. The view model's loading LiveData
 * drives a single reused ProgressDialog, which onDestroy dismisses again. callLoginAPI holds a
 * direct Retrofit path that saves the same preferences, syncs a Cognito "profile" dataset and then
 * logs a Firebase login event and opens the events list with the user as JSON. Other buttons open
 * the terms, privacy and forgot-password pages in an external browser, or switch to
 * SSOLoginActivity.
 */
package com.gallerex.android.login;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.transition.Explode;
import android.transition.Fade;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.lifecycle.ViewModelProvider;

import butterknife.BindView;
import butterknife.OnClick;

import com.amazonaws.mobileconnectors.cognito.Dataset;
import com.amazonaws.mobileconnectors.cognito.DefaultSyncCallback;
import com.amazonaws.mobileconnectors.cognito.Record;
import com.amazonaws.mobileconnectors.cognito.exceptions.DataStorageException;
import com.gallerex.android.api.RetroService;
import com.gallerex.android.api.model.ApiResponse;
import com.gallerex.android.api.model.login.LoginData;
import com.gallerex.android.api.model.login.User;
import com.gallerex.android.events.EventsActivity;
import com.gallerex.android.ui.BaseActivity;
import com.gallerex.android.util.CognitoClientManager;
import com.gallerex.android.util.Constants;
import com.gallerex.android.util.DateFormatUtils;
import com.gallerex.android.util.FirebaseAnalyticsHelper;
import com.gallerex.android.util.PrefUtils;
import com.facebook.network.connectionclass.ConnectionQuality;
import com.google.gson.Gson;
import com.galberio.eventapp.BuildConfig;
import com.galberio.eventapp.R;

import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * openExternalBrowser, isActiveInternetConnection, the bandwidth sampling calls and
 * errorCallbackHandler are not declared here, so they come from BaseActivity or its ancestors.
 */
public class LoginActivity extends BaseActivity {

    // UI references.
    @BindView(R.id.email)
    EditText mEmailView;
    @BindView(R.id.password)
    EditText mPasswordView;
    @BindView(R.id.email_sign_in_button)
    Button mEmailSignInButton;
    @BindView(R.id.forgot_password)
    Button forgotPassword;
    @BindView(R.id.sso_login_btn)
    Button ssoLoginButton;
    @BindView(R.id.terms_privacy_cont)
    FrameLayout termsPrivacyContainer;
    @BindView(R.id.button_terms)
    Button termsOfServiceButton;
    @BindView(R.id.button_privacy)
    Button privacyPolicyButton;
    private LoginViewModel loginViewModel;
    private static final String TAG = "LoginActivity";
    /**
     * Stays null until the first loading signal creates it, which is why the observer and
     * onDestroy check for null before using it.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        final View decorView = getWindow().getDecorView();
        // LAYOUT_STABLE together with LAYOUT_FULLSCREEN lets the layout draw under the status bar,
        // and the transparent status bar color set below lets that content show through.
        int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        decorView.setSystemUiVisibility(uiOptions);
        setTransitions(); // added code for screen transition
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        //Hide SSO button
        if (!Constants.loginSSOenabled) {
            if (ssoLoginButton != null) {
                ssoLoginButton.setVisibility(View.GONE);
            }
        }

        //Hide terms of service and privacy policy buttons
        if (!Constants.termsAndPrivacyEnabled) {
            // termsPrivacyContainer is bound as an optional view and stays null when the layout
            // lacks it, so this check avoids a NullPointerException.
            if (termsPrivacyContainer != null) {
                termsPrivacyContainer.setVisibility(View.GONE);
            }
        }
        // These listeners are attached in code, while the SSO button is wired through its @OnClick
        // binding instead.
        setUpClickListener();
        // view model for API calling
        loginViewModel = new ViewModelProvider(this).get(LoginViewModel.class);
        // A true value shows the dialog, creating it only on the first call, and false dismisses
        // it if it exists; for example true, false, true creates one indeterminate dialog with an
        // empty title, hides it, then shows the same instance again.
        loginViewModel.isLoading().observe(this, (showLoading) -> {
            if (showLoading) {
                if (progressDialog == null)
                    progressDialog = ProgressDialog.show(this, "", getResources().getString(R.string.login_progress_msg), true);
                else progressDialog.show();
            } else {
                if (progressDialog != null) progressDialog.dismiss();
            }
        });

    }

    /**
     * Explode plays when this activity's window enters and Fade when it exits.
     */
    private void setTransitions() {
        Explode explode = new Explode();
        getWindow().setEnterTransition(explode);
        Fade fade = new Fade();
        getWindow().setExitTransition(fade);
    }

    private void setUpClickListener() {

        mPasswordView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // The custom R.id.login action and IME_NULL, which a hardware Enter key produces,
                // both submit the form; returning true consumes the event, while false leaves
                // other actions to default handling.
                if (id == R.id.login || id == EditorInfo.IME_NULL) {
                    attemptLogin();
                    return true;
                }
                return false;
            }
        });

        mEmailSignInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                attemptLogin();
            }
        });

        termsOfServiceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openExternalBrowser("https://www.customer.example/legal/terms-conditions.page");
            }
        });

        privacyPolicyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openExternalBrowser("https://www.customer.example/legal/privacy-notice.page");
            }
        });

        forgotPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The forgot-password address comes from BuildConfig, so it is set per build
                // rather than in this class.
                openExternalBrowser(BuildConfig.FORGOT_PASSWORD_URL);
            }
        });
    }


    /**
     * Starts SSOLoginActivity and finishes this one, so the two login screens replace each other
     * instead of piling up in the back stack.
     */
    @OnClick(R.id.sso_login_btn)
    public void ssoLoginButtonClick() {
        startActivity(new Intent(this, SSOLoginActivity.class));
        finish();
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Dismissing before super keeps the dialog's window from outliving the activity.
        if (progressDialog != null) progressDialog.dismiss();
        super.onDestroy();
    }

    @Override
    protected void onConnectionChange(ConnectionQuality connectionQuality) {
        // Each connection-quality update is passed on to the base class setter.
        setmConnectionQuality(connectionQuality);
    }

    /**
     * Only checks that both fields are non-empty; the email's format is not validated here.
     */
    private void attemptLogin() {
        // Reset errors.
        mEmailView.setError(null);
        mPasswordView.setError(null);

        // Store values at the time of the login attempt.
        String email = mEmailView.getText().toString();
        String password = mPasswordView.getText().toString();
        boolean cancel = false;
        View focusView = null;

        // The password is checked before the email so that, when both are empty, both errors are
        // shown and the later email check overwrites focusView, putting focus on the email field.
        if (TextUtils.isEmpty(password)) {
            mPasswordView.setError(getString(R.string.error_field_required));
            focusView = mPasswordView;
            cancel = true;
        }

        // Check for an email address.
        if (TextUtils.isEmpty(email)) {
            mEmailView.setError(getString(R.string.error_field_required));
            focusView = mEmailView;
            cancel = true;
        }

        if (cancel) {
            // There was an error; don't attempt login and focus the first
            // form field with an error.
            focusView.requestFocus();
        } else {
            // Kick off the login request; the view model reports the loading state.
            if (isActiveInternetConnection()) {
                // Each attempt gets a new LiveData observed with this activity as lifecycle owner,
                // so its result is delivered only while the activity is alive.
                loginViewModel.login(email, password).observe(this, this::handleApiResponse);
            } else {
                // When offline, no request is made and only a toast is shown.
                showNoInternetToast();
            }
        }
    }

    /**
     * A null response, null data or an empty token shows the generic login error and leaves the
     * user on the form; only a non-empty token lets the session be stored.
     */
    private void handleApiResponse(ApiResponse<LoginData> apiResponse) {
        if (apiResponse == null || apiResponse.getData() == null) {
            Toast.makeText(this, getString(R.string.error_login), Toast.LENGTH_SHORT).show();
            return;
        }
        String tokenValue = apiResponse.getData().getToken();
        if (TextUtils.isEmpty(tokenValue)) {
            Toast.makeText(this, getString(R.string.error_login), Toast.LENGTH_SHORT).show();
            return;
        }
        // The logged-in flag is written before the user id, email and the two tokens.
        PrefUtils.markLoggedIn(this, true);
        //saving user data in shared preference
        int userId = apiResponse.getData().getAttendee().getId();
        String userEmail = apiResponse.getData().getAttendee().getEmail();
        PrefUtils.setPrefUserId(this, String.valueOf(userId));
        PrefUtils.setPrefUserEmail(this, userEmail);
        // The attendee's own auth token is stored as the user token, while the response's token is
        // kept separately as the bearer token.
        PrefUtils.setPrefUserToken(this, apiResponse.getData().getAttendee().getApiAuthToken());
        PrefUtils.setPrefBearerToken(this, tokenValue);
        startActivity(new Intent(this, EventsActivity.class));
        // Finishing removes the login screen, so pressing back from the events screen does not
        // return here.
        finish();
    }

    /**
     * Retrofit's enqueue runs the request off the main thread and delivers onResponse or onFailure
     * back on it; bandwidth sampling is started here and stopped in each callback.
     */
    private void callLoginAPI(String email, String password) {
        startBandwidthSampling();
        Call<User> apiCall = RetroService.createRetrofitService().logIn(email, password);
        apiCall.enqueue(new Callback<User>() {
            @Override
            public void onResponse(Call<User> call, Response<User> response) {
                stopBandwidthSampling();
                int statusCode = response.code();
                // Only 2xx responses have their body read; any other status dismisses the dialog
                // and is passed to errorCallbackHandler.
                if (statusCode >= 200 && statusCode < 300 && response.isSuccessful()) {
                    User result = response.body();
                    if (result.getStatus().equals("success")) {
                        String tokenValue = result.getData().getApiAuthToken();
                        // A null or empty auth token counts as a failed login even with a
                        // "success" status.
                        if (tokenValue != null && !TextUtils.isEmpty(tokenValue)) {
                            PrefUtils.markLoggedIn(LoginActivity.this, true);
                            //saving user data in shared preference
                            int userId = result.getData().getId();
                            PrefUtils.setPrefUserId(LoginActivity.this, String.valueOf(userId));
                            PrefUtils.setPrefUserEmail(LoginActivity.this, email);
                            PrefUtils.setPrefUserToken(LoginActivity.this, tokenValue);
                            // getting End Point ARN from API User response and Saving it
                            String endpointArn = result.getAppARN();
                            // The endpoint ARN is written only when the response carries a
                            // non-empty one; otherwise no write happens.
                            if (endpointArn != null && !TextUtils.isEmpty(endpointArn)) {
                                PrefUtils.setPrefEndPointArn(LoginActivity.this, endpointArn);
                            }
                            // Navigation waits for the Cognito sync, so the events screen opens
                            // only after saveAWSUserDataSet's sync succeeds.
                            saveAWSUserDataSet(result, email, String.valueOf(result.getData().getId()));
                        } else {
                            progressDialog.dismiss();
                            errorCallbackHandler.onError(call, response);
                        }
                    }
                } else {
                    progressDialog.dismiss();
                    errorCallbackHandler.onError(call, response);
                }
                stopBandwidthSampling();
            }

            @Override
            public void onFailure(Call<User> call, Throwable t) {
                stopBandwidthSampling();
                progressDialog.dismiss();
                errorCallbackHandler.onFailure(call, t);
            }
        });
    }

    // Store user information in AWS DataSet
    private void saveAWSUserDataSet(User result, String email, String userUID) {
        // Writes the email and the prefixed id into the "profile" dataset, e.g. id 42 becomes
        // "uid_42", then synchronizes it. On success it logs the login and opens the events list;
        // on failure it dismisses the dialog and reports the error with a null call, since no
        // Retrofit call is involved.
        Dataset userDataSet = CognitoClientManager.getInstance().openOrCreateDataset("profile");
        userDataSet.put("email", email);
        userDataSet.put("uID", "uid_" + userUID);
        userDataSet.synchronize(new DefaultSyncCallback() {
            @Override
            public void onSuccess(Dataset dataset, List<Record> newRecords) {
                trackLogin(result);
                startEventsListActivity(result);
            }

            @Override
            public void onFailure(final DataStorageException dse) {
                progressDialog.dismiss();
                errorCallbackHandler.onFailure(null, dse);
            }
        });
    }

    // Start Events list activity and pass received User Model as extra param
    private void startEventsListActivity(User result) {
        Intent eventActivityIntent = new Intent(this, EventsActivity.class);
        // The whole User is passed as a Gson JSON string under "current_user", so the receiver
        // must read that key and parse it back into a User.
        eventActivityIntent.putExtra("current_user", new Gson().toJson(result));
        startActivity(eventActivityIntent);
        finish();
    }

    private void trackLogin(User user) {
        Bundle bundle = new Bundle();
        // start_date holds the current time as formatted by DateFormatUtils.
        bundle.putString("start_date", DateFormatUtils.formatDate(new Date()));
        // The event is logged only when the user and its data are present, with the data's id as
        // user_id.
        if (user != null && user.getData() != null) {
            FirebaseAnalyticsHelper.logEvent("login", "user_id", user.getData().getId(), bundle);
        }
    }
}
