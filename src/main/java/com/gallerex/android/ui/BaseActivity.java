/*
 * Base activity for the app's screens: it locks orientation by screen size, tracks connectivity in
 * static flags shared by every activity, shows dialogs for API errors, and handles logout and
 * session end. Lifecycle calls pair up. onCreate registers the network receiver and the event bus,
 * and onDestroy unregisters both. onResume and onPause add and remove the bandwidth listener and
 * the error callback, so the error handler reaches this activity only while it is resumed.
 * Connectivity flags are refreshed in onStart and on each connectivity broadcast, and
 * checkAuthTokenValid reads them before calling the server.
 */
package com.gallerex.android.ui;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Browser;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.gallerex.android.api.PaperlessAPI;
import com.gallerex.android.api.RetroService;
import com.gallerex.android.api.error.ErrorCallbackHandler;
import com.gallerex.android.api.error.ErrorCodesCallback;
import com.gallerex.android.api.model.AuthValid;
import com.gallerex.android.download.model.eventattendee.AttendeeData;
import com.gallerex.android.framework.Model;
import com.gallerex.android.framework.PresenterFragmentImpl;
import com.gallerex.android.framework.QueryEnum;
import com.gallerex.android.framework.UpdatableView;
import com.gallerex.android.framework.UserActionEnum;
import com.gallerex.android.login.LoginActivity;
import com.gallerex.android.login.SSOLoginActivity;
import com.gallerex.android.provider.EventsDataHandler;
import com.gallerex.android.util.AlertDialogUtils;
import com.gallerex.android.util.BusProvider;
import com.gallerex.android.util.Constants;
import com.gallerex.android.util.DateFormatUtils;
import com.gallerex.android.util.FirebaseAnalyticsHelper;
import com.gallerex.android.util.NetworkUtils;
import com.gallerex.android.util.PrefUtils;
import com.facebook.network.connectionclass.ConnectionClassManager;
import com.facebook.network.connectionclass.ConnectionQuality;
import com.facebook.network.connectionclass.DeviceBandwidthSampler;
import com.google.gson.Gson;
import com.galberio.eventapp.R;

import java.io.IOException;
import java.util.Date;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class BaseActivity extends AppCompatActivity implements ErrorCodesCallback<Object> {

    /**
     * Tag under which the headless presenter fragment is added and later looked up, so
     * addPresenterFragment can reuse a presenter that this activity already holds.
     */
    public static final String PRESENTER_TAG = "Presenter";

    private static final String TAG = "BaseActivity";

    /**
     * These flags are static, so they are shared by all activities and hold the last status
     * computed by any of them; updateCurrentInternetConnectivity never sets wifi and mobile true
     * at once.
     */
    private static boolean activeInternetConnection = false;
    private static boolean wifiConnected = false;
    private static boolean mobileConnected = false;

    /**
     * Optional binding: a layout without a view of this id leaves the field null, and
     * getActionBarToolbar then sets no support action bar.
     */
    @Nullable
    @BindView(R.id.default_toolbar)
    Toolbar mActionBarToolbar;

    protected ErrorCallbackHandler errorCallbackHandler;

    private ConnectionClassManager mConnectionClassManager;
    private DeviceBandwidthSampler mDeviceBandwidthSampler;
    private ConnectionChangedListener mConnectionChangeListener;
    private ConnectionQuality mConnectionQuality = ConnectionQuality.UNKNOWN;

    private Object mSyncObserverHandle;

    private NetworkReceiver networkReceiver;

    /**
     * A device counts as a tablet when its smallest width, which does not depend on orientation,
     * is at least 600dp; for example 600 counts as a tablet while 411 does not.
     */
    public static boolean isTablet(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    /**
     * Called with each bandwidth quality reported while the activity is resumed; the value is not
     * stored in mConnectionQuality, so subclasses that need it later call setmConnectionQuality.
     */
    abstract protected void onConnectionChange(ConnectionQuality mConnectionQuality);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setLayoutDevice();

        mConnectionClassManager = ConnectionClassManager.getInstance();
        mDeviceBandwidthSampler = DeviceBandwidthSampler.getInstance();
        mConnectionChangeListener = new ConnectionChangedListener();
        // The handler must exist before onResume registers this activity with it.
        errorCallbackHandler = new ErrorCallbackHandler();

        networkReceiver = new NetworkReceiver();
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        // Paired with unregisterReceiver in onDestroy; each broadcast recomputes the shared
        // connectivity flags through NetworkReceiver.
        registerReceiver(networkReceiver, filter);

        // subscribe to bus events
        BusProvider.getInstance().register(this);

        ActionBar actionBar = getSupportActionBar();
        if (null != actionBar) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * Tablets are forced to landscape and phones to portrait unless a subclass overrides this
     * method.
     */
    protected void setLayoutDevice() {
        if(isTablet(this)) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Recomputed on each start, not only on broadcasts, so the shared flags reflect the
        // network when this activity becomes visible.
        int connectivityStatus = NetworkUtils.getConnectivityStatus(this);
        updateCurrentInternetConnectivity(connectivityStatus);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);

        // Binding runs after the layout is inflated, because the optional toolbar can only be
        // found once the content view exists.
        ButterKnife.bind(this);
        getActionBarToolbar();
    }

    protected Toolbar getActionBarToolbar() {
        if (mActionBarToolbar != null) {
            setSupportActionBar(mActionBarToolbar);
        }
        return mActionBarToolbar;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mConnectionClassManager != null) {
            mConnectionClassManager.register(mConnectionChangeListener);
        }

        // The handler calls this activity only between this registration and the matching
        // unregister in onPause.
        errorCallbackHandler.reigsterErrorCallback(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mConnectionClassManager != null) {
            mConnectionClassManager.remove(mConnectionChangeListener);
        }
        // Any sync status listener handle is removed and then cleared, so a later pause does not
        // try to remove it again.
        if (mSyncObserverHandle != null) {
            ContentResolver.removeStatusChangeListener(mSyncObserverHandle);
            mSyncObserverHandle = null;
        }

        errorCallbackHandler.unregisterErrorCallback(this);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (networkReceiver != null) {
            unregisterReceiver(networkReceiver);
        }

        BusProvider.getInstance().unregister(this);
    }

    protected void checkAuthTokenValid() {
        // No request is sent when the shared flag reports no connection, and none is sent when no
        // user is logged in.
        if(!BaseActivity.isActiveInternetConnection()){
            return;
        }
        if (PrefUtils.isLoggedIn(this)) {
            // This token check uses the V2 service with the bearer token; unregisterDevice instead
            // uses the user token with createRetrofitService.
            PaperlessAPI api = RetroService.createRetrofitServiceV2(PrefUtils.getPrefBearerToken(this));
            Call<AuthValid> call = api.validAuthToken();
            call.enqueue(new Callback<AuthValid>() {
                @Override
                public void onResponse(Call<AuthValid> call, retrofit2.Response<AuthValid> response) {
                    // Only a 2xx response whose body has the status "success" keeps the session.
                    // Any other response, including one with an empty body, shows the
                    // session-expired dialog. A transport failure in onFailure only prints the
                    // trace and leaves the user logged in.
                    int statusCode = response.code();
                    if (statusCode >= 200 && statusCode < 300) {
                        if (response.isSuccessful()) {
                            AuthValid authValid = response.body();
                            if (authValid != null) {
                                if (!authValid.getStatus().equals("success")) {
                                    logOutTokenDialog();
                                }
                            } else {
                                logOutTokenDialog();
                            }

                        } else {
                            logOutTokenDialog();
                        }
                    } else {
                        logOutTokenDialog();
                    }
                }


                @Override
                public void onFailure(Call<AuthValid> call, Throwable t) {
                    t.printStackTrace();
                }
            });
        }
    }

    @Override
    public void authenticationError(Response<?> response) {
        // Each error handler posts its dialog through runOnUiThread, so it can be invoked from any
        // thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialogUtils.showErrorAlertDialog(
                        BaseActivity.this,
                        getString(R.string.error_dialog_title),
                        getString(R.string.login_failed));
            }
        });
    }

    @Override
    public void clientError(Response<?> response) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialogUtils.showErrorAlertDialog(
                        BaseActivity.this,
                        getString(R.string.error_dialog_title),
                        getString(R.string.internal_client_error));
            }
        });
    }

    @Override
    public void serverError(Response<?> response) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    @Override
    public void networkError(IOException e) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialogUtils.showErrorAlertDialog(
                        BaseActivity.this,
                        getString(R.string.error_dialog_network_title),
                        getString(R.string.network_error));
            }
        });
    }

    /**
     * Used when the first download of event files fails; the message tells the user to select the
     * event again to restart it.
     */
    @Override
    public void networkErrorInitialDownloads(IOException e) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialogUtils.showErrorAlertDialog(
                        BaseActivity.this,
                        getString(R.string.error_dialog_network_title),
                        "The initial downloading of your event's files has failed and required event files are missing.\n\nPlease check to ensure you have a strong internet connection and then select your event again from the list to restart the download");
            }
        });
    }

    @Override
    public void unexpectedError(Throwable t) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Unlike the other error dialogs, confirming this one logs the user out and opens
                // the login screen.
                AlertDialogUtils.showUnknownErrorMessageAlertDialog(BaseActivity.this,
                        getResources().getString(R.string.error_dialog_title),
                        getResources().getString(R.string.internal_client_error),
                        getResources().getString(R.string.dialog_positive_ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // transition to login
                                logOutUser();
                            }
                        });
            }
        });
    }

    private void logOutTokenDialog() {
        // Called from the token check's response callback, so the dialog is posted to the UI
        // thread; confirming it runs logOutUser.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialogUtils.showUnknownErrorMessageAlertDialog(BaseActivity.this,
                        "",
                        "Your session has expired. Please log in again.",
                        getResources().getString(R.string.dialog_positive_ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                // transition to login
                                logOutUser();
                            }
                        });
            }
        });
    }

    /**
     * Clears the bearer token, all preferences and stored event data, then calls
     * RetroService.disposeOkhttpClient, and finally replaces the task with the login screen.
     */
    protected void logOutUser() {
        PrefUtils.setPrefBearerToken(this, null);
        PrefUtils.clearAllPrefs(this);
        EventsDataHandler.deleteEventsData(this);
        RetroService.disposeOkhttpClient();
        startLoginActivity();
    }

    /**
     * unregisterDevice must run first because it reads the current event id, device token and
     * attendee JSON from preferences synchronously, before the event id is cleared below. Its
     * request finishes later, and the result is ignored.
     */
    protected void endCurrentSession() {
        unregisterDevice();
        PrefUtils.markSessionActive(this, false);
        PrefUtils.setPrefCurrentEventJson(this, null);
        PrefUtils.setPrefCurrentEventId(this, null);
        PrefUtils.setPrefFilterTags(this, null);
    }

    private void unregisterDevice() {
        String prefCurrentEventId = PrefUtils.getPrefCurrentEventId(this);
        String gcmToken = PrefUtils.getGCMToken(this);
        String attendeeJSON = PrefUtils.getPrefCurrentEventAttendeeJson(this);
        AttendeeData eventAttendee = null;
        // With no stored attendee JSON, the attendee id is sent as an empty string.
        if (attendeeJSON != null && !TextUtils.isEmpty(attendeeJSON)) {
            Gson gson = new Gson();
            eventAttendee = gson.fromJson(attendeeJSON, AttendeeData.class);
        }
        String attendeeId = eventAttendee != null ? eventAttendee.getEventAttendeeId().toString() : "";

        // Without an event id there is nothing to unregister, so no request is made.
        if (prefCurrentEventId == null) {
            // can't unregister as no event id
            return;
        }

        PaperlessAPI api = RetroService.createRetrofitService(PrefUtils.getPrefUserToken(this));
        Call<ResponseBody> call = api.unregisterDeviceForEvent(prefCurrentEventId, attendeeId, gcmToken);
        call.enqueue(new Callback<ResponseBody>() {

            @Override
            public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
                // event unregistered
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // event unregistered fails
            }
        });

    }

    private void startLoginActivity() {
        Intent loginActivity = null;
        // Constants.loginSSOenabled chooses between the SSO login screen and the standard one.
        if (Constants.loginSSOenabled) {
            loginActivity = new Intent(this, SSOLoginActivity.class);
        } else {
            loginActivity = new Intent(this, LoginActivity.class);
        }
        // NEW_TASK with CLEAR_TASK empties the back stack, so Back from login cannot return to a
        // signed-in screen; finish also ends this activity.
        loginActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(loginActivity);
        finish();
    }

    /**
     * The sampler measures the traffic that runs between start and stop, and
     * ConnectionClassManager reports the resulting quality changes to the registered listener.
     */
    protected void startBandwidthSampling() {
        if (mDeviceBandwidthSampler != null) {
            mDeviceBandwidthSampler.startSampling();
        }
    }

    protected void stopBandwidthSampling() {
        if (mDeviceBandwidthSampler != null) {
            mDeviceBandwidthSampler.stopSampling();
        }
    }

    protected ConnectionQuality getmConnectionQuality() {
        return mConnectionQuality;
    }

    protected void setmConnectionQuality(ConnectionQuality mConnectionQuality) {
        this.mConnectionQuality = mConnectionQuality;
    }

    /**
     * Maps a NetworkUtils status to the three flags: TYPE_WIFI sets active and wifi, TYPE_MOBILE
     * sets active and mobile, and any other value clears all three.
     */
    protected void updateCurrentInternetConnectivity(int connectivityStatus) {
        if (connectivityStatus == NetworkUtils.TYPE_WIFI) {
            activeInternetConnection = true;
            wifiConnected = true;
            mobileConnected = false;
        } else if (connectivityStatus == NetworkUtils.TYPE_MOBILE) {
            activeInternetConnection = true;
            mobileConnected = true;
            wifiConnected = false;
        } else {
            activeInternetConnection = false;
            wifiConnected = false;
            mobileConnected = false;
        }
    }

    public static boolean isActiveInternetConnection() {
        return activeInternetConnection;
    }

    protected void showNoInternetToast() {
        Toast.makeText(this, getString(R.string.login_network_error), Toast.LENGTH_SHORT).show();
    }

    public static boolean isWifiConnected() {
        return wifiConnected;
    }

    public static boolean isMobileConnected() {
        return mobileConnected;
    }

    /**
     * Forwards each quality change from ConnectionClassManager to onConnectionChange; it is
     * registered in onResume and removed in onPause.
     */
    private class ConnectionChangedListener implements ConnectionClassManager.ConnectionClassStateChangeListener {

        @Override
        public void onBandwidthStateChange(ConnectionQuality bandwidthState) {
            BaseActivity.this.onConnectionChange(bandwidthState);
        }
    }


    /**
     * Only checks that a non-empty bearer token is stored; it does not ask the server, which
     * checkAuthTokenValid does.
     */
    protected boolean validTokenExistsInPreference() {


        String token = PrefUtils.getPrefBearerToken(this);
        if (token != null && !TextUtils.isEmpty(token)) {

            return true;
        }
        return false;
    }

    // Reuses the presenter fragment found by its tag, or adds a new one under that tag
    public PresenterFragmentImpl addPresenterFragment(int containerViewId, Model model, QueryEnum[] initialQueries, final UserActionEnum[] validUserActions) {

        final FragmentManager fm = getSupportFragmentManager();
        PresenterFragmentImpl presenter = (PresenterFragmentImpl)

                getSupportFragmentManager().findFragmentByTag(PRESENTER_TAG);

        // commit only schedules the add, so the new presenter is set up right away, and a lookup
        // by tag finds it only after the transaction has run.
        if (presenter == null) {
            presenter = new PresenterFragmentImpl();
            FragmentTransaction ft = this.getSupportFragmentManager().beginTransaction();

            ft.add(presenter, PRESENTER_TAG);
            ft.commit();

            setUpPresenter(presenter, fm, containerViewId, model, initialQueries, validUserActions);

        } else {
            setUpPresenter(presenter, fm, containerViewId, model, initialQueries, validUserActions);

        }

        return presenter;
    }


    public void registerPresenterFragmentAsContentObserverForUri(PresenterFragmentImpl presenter,
                                                                 Uri
                                                                         node,
                                                                 QueryEnum[] initialQueries) {
        // A null presenter is ignored.
        if (presenter != null) {
            presenter.registerContentObserverOnUri(node, initialQueries);
        }
    }

    private void setUpPresenter(PresenterFragmentImpl presenter, FragmentManager fm, int
            containerViewId, Model model, QueryEnum[] initialQueries, final UserActionEnum[]
                                        validUserActions) {
        // The fragment in the container must implement UpdatableView or this cast throws; if the
        // container holds no fragment, the presenter gets a null view.
        UpdatableView updatableView = (UpdatableView) fm.findFragmentById(containerViewId);

        presenter.setModel(model);
        presenter.setUpdatableView(updatableView);
        presenter.setInitialQueriesToLoad(initialQueries);
        presenter.setValidUserActions(validUserActions);
    }

    /**
     * startActivity throws ActivityNotFoundException when no installed app handles the URL.
     */
    protected void openExternalBrowser(String externalUrl) {
        Uri webpage = Uri.parse(externalUrl);
        Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
        startActivity(intent);
    }

    protected void openExternalBrowser(String externalUrl, Bundle headers) {
        Uri webpage = Uri.parse(externalUrl);
        Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
        // Headers go in Browser.EXTRA_HEADERS, and only browsers that read that extra send them
        // with the request.
        intent.putExtra(Browser.EXTRA_HEADERS, headers);
        startActivity(intent);
    }

    protected String base64Encode(String string) {
        // Base64.DEFAULT wraps output lines at 76 characters and ends with a newline, and getBytes
        // uses the platform default charset.
        return Base64.encodeToString(string.getBytes(), Base64.DEFAULT);
    }

    /**
     * Receives CONNECTIVITY_ACTION broadcasts while registered and recomputes the shared flags
     * from the current network status.
     */
    public class NetworkReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            int connectivityStatus = NetworkUtils.getConnectivityStatus(context);
            updateCurrentInternetConnectivity(connectivityStatus);
        }
    }


    private void trackLogout() {
        // The user id defaults to 0 when none is stored; a stored id that is not an integer makes
        // Integer.valueOf throw NumberFormatException.
        Integer userId = 0;
        if (PrefUtils.getPrefUserId(this) != null)
            userId = Integer.valueOf(PrefUtils.getPrefUserId(this));

        Date date = new Date();
        String dateString = DateFormatUtils.formatDate(date);

        Bundle bundle = new Bundle();
        // The logout event carries the user id and the current time, formatted by DateFormatUtils,
        // as end_date.
        bundle.putString("end_date", dateString);
        FirebaseAnalyticsHelper
                .logEvent("logout", "user_id", userId, bundle);

    }
}
