/*
 * Signs a user in from a token carried in the URI that opens this activity, and links back to the
 * email and password screen. Every onResume takes the text after the first "?" of the intent's
 * data URI as the token, and attemptSSOLogin sends it with the stored GCM token and the build's
 * app ARN to LoginViewModel.loginSSO. handleApiResponse stores the session values in PrefUtils and
 * replaces this screen with EventsActivity, while the view model's loading LiveData shows or hides
 * one reused ProgressDialog. saveAWSUserDataSet holds a Cognito "profile" sync that opens the
 * events list with the user as JSON once the sync succeeds.
 */
package com.gallerex.android.login;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.lifecycle.ViewModelProvider;

import butterknife.BindView;
import butterknife.OnClick;

import com.amazonaws.mobileconnectors.cognito.Dataset;
import com.amazonaws.mobileconnectors.cognito.DefaultSyncCallback;
import com.amazonaws.mobileconnectors.cognito.Record;
import com.amazonaws.mobileconnectors.cognito.exceptions.DataStorageException;
import com.gallerex.android.api.model.ApiResponse;
import com.gallerex.android.api.model.login.LoginData;
import com.gallerex.android.api.model.login.User;
import com.gallerex.android.events.EventsActivity;
import com.gallerex.android.ui.BaseActivity;
import com.gallerex.android.util.CognitoClientManager;
import com.gallerex.android.util.ExtensionsKt;
import com.gallerex.android.util.PrefUtils;
import com.facebook.network.connectionclass.ConnectionQuality;
import com.google.gson.Gson;
import com.galberio.eventapp.BuildConfig;
import com.galberio.eventapp.R;

import java.util.List;
import java.util.regex.Pattern;

public class SSOLoginActivity extends BaseActivity {

    @BindView(R.id.sso_login_btn)
    Button ssoLoginButton;
    @BindView(R.id.email_login_btn)
    Button emailLoginButton;
    @BindView(R.id.terms_privacy_cont)
    FrameLayout termsPrivacyContainer;
    @BindView(R.id.button_terms)
    Button termsOfServiceButton;
    @BindView(R.id.button_privacy)
    Button privacyPolicyButton;
    private static final String TAG = "SSOLoginActivity";
    /**
     * Null until the first loading signal creates it.
     */
    private ProgressDialog progressDialog;
    private LoginViewModel loginViewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ssologin);
        ExtensionsKt.coloredStatusBarMode(this, Color.WHITE, null);
        loginViewModel = new ViewModelProvider(this).get(LoginViewModel.class);
        // Same pattern as the email screen: the first true creates the dialog, later trues show it
        // again, and false dismisses it if present.
        loginViewModel.isLoading().observe(this, (showLoading) -> {
            if (showLoading) {
                if (progressDialog == null)
                    progressDialog = ProgressDialog.show(this, "", getResources().getString(R.string.login_progress_msg), true);
                else progressDialog.show();
            } else {
                if (progressDialog != null) progressDialog.dismiss();
            }
        });
        setUpClickListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (getIntent() == null) return;
        Intent intent = this.getIntent();
        intent.getAction();
        Uri data = intent.getData();
        // A launch without data, such as the plain Intent that LoginActivity starts, skips SSO
        // entirely.
        if (data != null) {
            // The SSO token is the query part of the callback URI
            String dataValue = data.toString();
            // split takes a regular expression in which "?" is a quantifier, so Pattern.quote
            // makes it match a literal question mark; unquoted, the call would throw
            // PatternSyntaxException.
            String[] dataPartsWithToken = dataValue.split(Pattern.quote("?"));
            // For example "a?b=c" splits into "a" and "b=c", giving the token "b=c", while "a?"
            // yields only "a" because split drops trailing empty strings, so no login is tried;
            // with a second "?", the text after it is left out of the token.
            if (dataPartsWithToken.length > 1) {
                String token = dataPartsWithToken[1];
                // onResume runs on every return to the foreground, so the token in the current
                // intent is submitted each time.
                attemptSSOLogin(token);
            }
        }
    }

    @Override
    protected void onDestroy() {
        if (progressDialog != null) progressDialog.dismiss();
        super.onDestroy();
    }

    @Override
    protected void onConnectionChange(ConnectionQuality cq) {
    }

    private void setUpClickListener() {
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
    }


    @OnClick(R.id.email_login_btn)
    public void emailLoginButtonClick() {
        // The email_login_btn opens the SSO_LOGIN_URL build setting in an external browser rather
        // than showing a form in this app.
        openExternalBrowser(BuildConfig.SSO_LOGIN_URL);
    }

    @OnClick(R.id.sso_login_btn)
    public void ssoLoginButtonClick() {
        // Starts LoginActivity and finishes this one, so the two login screens replace each other
        // in the back stack.
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }

    private void attemptSSOLogin(String token) {
        if (token == null || TextUtils.isEmpty(token))
            return;
        // The push token saved in preferences is sent along with the build's app ARN.
        String gcmToken = PrefUtils.getGCMToken(this);
        // Each call returns a new LiveData tied to this activity's lifecycle.
        loginViewModel.loginSSO(token, gcmToken, BuildConfig.AMAZON_APP_ARN)
                .observe(this, this::handleApiResponse);
    }

    /**
     * Rejects a null response, null data or an empty token with a toast. Otherwise it stores the
     * attendee's id, email and auth token plus the response token as the bearer token, then
     * finishes so that back does not return here.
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
        PrefUtils.markLoggedIn(this, true);
        //saving user data in shared preference
        int userId = apiResponse.getData().getAttendee().getId();
        String userEmail = apiResponse.getData().getAttendee().getEmail();
        PrefUtils.setPrefUserId(this, String.valueOf(userId));
        PrefUtils.setPrefUserEmail(this, userEmail);
        PrefUtils.setPrefUserToken(this, apiResponse.getData().getAttendee().getApiAuthToken());
        PrefUtils.setPrefBearerToken(this, tokenValue);
        startActivity(new Intent(this, EventsActivity.class));
        finish();
    }

    // Store user information in AWS DataSet
    private void saveAWSUserDataSet(User result, String email, String firstName, String lastName, String userUID) {
        Dataset userDataSet = CognitoClientManager.getInstance().openOrCreateDataset("profile");
        userDataSet.put("email", email);
        userDataSet.put("first_name", firstName);
        userDataSet.put("last_name", lastName);
        userDataSet.put("uID", "uid_" + userUID);
        userDataSet.synchronize(new DefaultSyncCallback() {
            @Override
            public void onSuccess(Dataset dataset, List<Record> newRecords) {
                Intent eventActivityIntent = new Intent(SSOLoginActivity.this, EventsActivity.class);
                eventActivityIntent.putExtra("current_user", new Gson().toJson(result));
                startActivity(eventActivityIntent);
                finish();
            }

            @Override
            public void onFailure(final DataStorageException dse) {
                progressDialog.dismiss();
                errorCallbackHandler.onFailure(null, dse);
            }
        });
    }
}
