/*
 * Screen that lists the user's events, keeps them in sync with the server, and offers search,
 * event-code entry, a forced password reset and logout. Every server refresh goes through
 * fetchEvents, which checks connectivity and the stored token, then calls the events endpoint
 * through Retrofit. A successful result is written through EventsDataHandler into the events
 * content provider. Typed search text is routed into a CursorLoader over that provider, and the
 * matching rows are turned into EventsListModel.Event objects and pushed into EventsFragment.
 * Error flags held as static fields on DownloadsActivity are read in onResume and cleared on both
 * resume and pause.
 */
package com.gallerex.android.events;

import android.app.LoaderManager;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;

import com.gallerex.android.about.AboutActivity;
import com.gallerex.android.api.RetroService;
import com.gallerex.android.api.model.LogOut;
import com.gallerex.android.api.model.events.Event;
import com.gallerex.android.api.model.events.EventCode;
import com.gallerex.android.api.model.events.EventData;
import com.gallerex.android.download.DownloadsActivity;
import com.gallerex.android.provider.EventsDataHandler;
import com.gallerex.android.provider.PaperlessContract;
import com.gallerex.android.ui.BaseActivity;
import com.gallerex.android.util.AlertDialogUtils;
import com.gallerex.android.util.ExtensionsKt;
import com.gallerex.android.util.PrefUtils;
import com.gallerex.android.webview.EventsWebViewActivity;
import com.facebook.network.connectionclass.ConnectionQuality;
import com.galberio.eventapp.R;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EventsActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Filled by EventsActivity_ViewBinding from R.id.swiperefresh. Its spinner is switched off in
     * each events callback and when there is no connection.
     */
    @BindView(R.id.swiperefresh)
    SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.search_view)
    SearchView mSearchView;
    @BindView(R.id.refresh_btn)
    ImageButton mRefreshBtn;
    @BindView(R.id.logout_btn)
    ImageButton mLogoutBtn;
    /**
     * Only set while a logout request is pending; each logout callback dismisses it.
     */
    private ProgressDialog progressDialog;
    /**
     * Holds the password-reset dialog while it is open; passwordResetDialog uses non-null as its
     * guard.
     */
    private AlertDialog alertDialog;

    /**
     * The same key names the launch Intent extra and the query entry in the loader args bundle.
     */
    private static final String ARG_QUERY = "query";
    /**
     * Loader id for the search CursorLoader; initLoader and restartLoader must both pass it so
     * they act on the same loader.
     */
    int TOKEN = 4;
    MenuItem searchMenuItem;
    /**
     * Static, so every instance of this activity shares it. It is true while the search view is
     * open, and back presses are ignored for that time.
     */
    private static boolean HIDE_MENU;
    private static final String TAG = EventsActivity.class.getSimpleName();
    /**
     * The last search text handed to the loader, kept non-null; searchFor compares against it to
     * choose between reusing and restarting the loader.
     */
    private String mQuery = "";

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_events);
        final Window window = getWindow();
        // Adding the system-bar flag and clearing the translucent flag lets the window paint the
        // status bar itself, which coloredStatusBarMode then sets to white.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        ExtensionsKt.coloredStatusBarMode(this, Color.WHITE, null);

        // Hosts the events list fragment and gives its model one query (EVENTS) and two user
        // actions, sync and event code.
        addPresenterFragment(R.id.events_frag,
                new EventsListModel(getApplicationContext(), EventsActivity.this),
                new EventsListModel.EventsListQueryEnum[]{EventsListModel.EventsListQueryEnum.EVENTS},
                new EventsListModel.EventsListUserActionEnum[]{EventsListModel.EventsListUserActionEnum.EVENTS_SYNC, EventsListModel.EventsListUserActionEnum.EVENTS_CODE});

        String prefUsername = PrefUtils.getPrefUserName(this);

        // The title changes only when a non-empty name is stored; otherwise the toolbar keeps its
        // layout title.
        if (prefUsername != null && !TextUtils.isEmpty(prefUsername)) {
            getActionBarToolbar().setTitle("Welcome " + prefUsername);
        }

        final String queryString = getIntent().getStringExtra(ARG_QUERY);

        // Normalised to "" so the later TextUtils checks and loader args never receive null.
        mQuery = queryString != null ? queryString : "";

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                fetchEvents();
            }
        });

        // With an active session and a stored current event, the event web view is opened straight
        // away. onCreate still runs to the end, because startActivity does not return early.
        if (PrefUtils.isSessionActive(this)) {

            PrefUtils.markSessionActive(this, true);

            String currentEvent = PrefUtils.getPrefCurrentEventJson(this);

            if (currentEvent != null && !TextUtils.isEmpty(currentEvent)) {
                final Intent intent = new Intent(this, EventsWebViewActivity.class);
                intent.putExtra("current_event", currentEvent);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        }

        // checkAuthTokenValid and this fetch run only on a fresh start. fetchEvents still runs on
        // every creation through hideSearchView below.
        if (savedInstanceState == null) {
            checkAuthTokenValid();
            fetchEvents();
        }

        mRefreshBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshEvents();
            }
        });

        mLogoutBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logout();
            }
        });

        // A search intent's query is copied into the search view first; hideSearchView then hides
        // the view, clears HIDE_MENU and starts a fetch.
        handleIntent(getIntent());
        hideSearchView();
    }

    @Override
    protected void onResume() {
        super.onResume();

        NotificationManager notificationManager =
                (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        // Clears the notification posted under DownloadsActivity.NOTIFICATION_ID once the user is
        // back on this screen.
        notificationManager.cancel(DownloadsActivity.NOTIFICATION_ID);

        // A reset-files error takes priority and shows a dialog, while an initial-download error
        // shows only a short toast. Neither appears when the user cancelled the download.
        if (DownloadsActivity.showResetFilesError() && !DownloadsActivity.cancelClicked) {
            AlertDialogUtils.showErrorAlertDialog(
                    this,
                    getString(R.string.reset_cancelled_title),
                    getString(R.string.server_error_message)
            );
        } else if (DownloadsActivity.showInitialFilesError() && !DownloadsActivity.cancelClicked) {
            Toast.makeText(getApplicationContext(), getString(R.string.initial_download_cancelled_title), Toast.LENGTH_SHORT).show();
        }
        // Cleared after reading, so the same message does not come back on the next resume.
        DownloadsActivity.displayInitialFilesError = false;
        DownloadsActivity.displayResetFilesError = false;
        DownloadsActivity.cancelClicked = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (isFinishing()) {
            // Passing 0,0 removes the exit animation when the activity is closing.
            overridePendingTransition(0, 0);
        }

        // Cleared on pause as well, so the next onResume reports only flags raised after this
        // screen was left.
        DownloadsActivity.displayInitialFilesError = false;
        DownloadsActivity.displayResetFilesError = false;
        DownloadsActivity.cancelClicked = false;
    }

    @Override
    public void onBackPressed() {
        // While the search view is open, back presses are swallowed and the activity stays put.
        if (HIDE_MENU) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onConnectionChange(ConnectionQuality connectionQuality) {
        // Stores the latest bandwidth class in the base activity; sampling is started and stopped
        // around each API call.
        setmConnectionQuality(connectionQuality);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent comes first so that later getIntent calls see this intent rather than the one
        // that launched the activity.
        setIntent(intent);
        handleIntent(intent);
    }

    private void setupSearchView() {

        // The flag is set and the menu rebuilt before the null check, so the menu changes even if
        // the view is missing.
        HIDE_MENU = true;
        invalidateOptionsMenu();

        if (mSearchView == null) {
            return;
        }

        mSearchView.setVisibility(View.VISIBLE);
        if (searchMenuItem != null) {
            searchMenuItem.setVisible(false);
        }

        // Restyles the inner text field of the SearchView with a white background, black text and
        // the dialog_background colour for the hint.
        EditText txtSearch = ((EditText) mSearchView.findViewById(R.id.search_src_text));
        if (txtSearch != null) {
            txtSearch.setBackgroundColor(Color.parseColor("#FFFFFF"));
            txtSearch.setTextColor(Color.parseColor("#000000"));
            txtSearch.setHintTextColor(getResources().getColor(R.color.dialog_background));
        }

        final SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        mSearchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        mSearchView.setIconified(false);
        mSearchView.setQueryHint(getString(R.string.search_hint));
        mSearchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View searchClickView) {

                //Do nothing
            }

        });

        // Each keystroke runs a search through onQueryTextChange, so submit only drops the
        // keyboard focus.
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                mSearchView.clearFocus();
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                searchFor(newText);
                return true;
            }
        });

        // Returning false leaves the close handling to SearchView itself.
        mSearchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                return false;
            }
        });

        // Puts back an earlier query without submitting it.
        if (!TextUtils.isEmpty(mQuery)) {
            mSearchView.setQuery(mQuery, false);
        }
    }

    /**
     * Reverses setupSearchView: hides the view, lets back work again, rebuilds the menu and
     * reloads events. Every call therefore makes a network request or shows the no-internet toast.
     */
    private void hideSearchView() {
        if (mSearchView != null) {
            mSearchView.setVisibility(View.GONE);
        }
        HIDE_MENU = false;
        invalidateOptionsMenu();
        fetchEvents();

        if (searchMenuItem != null) {
            searchMenuItem.setVisible(true);
        }
    }

    /**
     * A null query becomes "" so the loader always gets a non-null prefix.
     */
    private void searchFor(String query) {
        final Bundle args = new Bundle(1);
        if (query == null) {
            query = "";
        }
        args.putString(ARG_QUERY, query);
        // For the same text, initLoader keeps the existing loader and its data and ignores the new
        // args. For new text, restartLoader queries again; typing "co" after "c" restarts, while a
        // repeated "co" does not.
        if (TextUtils.equals(query, mQuery)) {
            getLoaderManager().initLoader(TOKEN, args, this);
        } else {
            getLoaderManager().restartLoader(TOKEN, args, this);
        }
        // Updated only after the choice above, so the comparison is always made against the
        // previous query.
        mQuery = query;
    }

    private void refreshEvents() {
        // The button path turns the spinner on by hand; the swipe gesture turns it on itself
        // before onRefresh.
        swipeRefreshLayout.setRefreshing(true);
        fetchEvents();
    }

    private void logout() {
        createLogOutAlert();
    }

    private void showAboutActivity() {
        startAboutActivity();
    }

    private void startAboutActivity() {
        Intent startEventInfoIntent = new Intent(this, AboutActivity.class);
        startActivity(startEventInfoIntent);
    }

    /**
     * Has three outcomes: no connection stops the spinner and shows a toast; a valid stored token
     * sends the request with the bearer token; otherwise the user is logged out locally without
     * contacting the server.
     */
    public void fetchEvents() {
        if (!isActiveInternetConnection()) {
            swipeRefreshLayout.setRefreshing(false);
            showNoInternetToast();
        } else if (validTokenExistsInPreference()) {
            final String userToken = PrefUtils.getPrefBearerToken(this);
            getEventsAPI(userToken);
        } else {
            logOutUser();
        }
    }

    private void getEventsAPI(String userToken) {

        // Sampling covers the whole request, and each callback stops it.
        startBandwidthSampling();

        final Call<Event> jsonCall = RetroService.createRetrofitServiceV2(userToken).getEventsV2();

        jsonCall.enqueue(new Callback<Event>() {

            @Override
            public void onResponse(Call<Event> call, Response<Event> response) {

                int statusCode = response.code();
                // The spinner stops for good and bad responses alike.
                swipeRefreshLayout.setRefreshing(false);

                if (statusCode >= 200 && statusCode < 300 && response.isSuccessful()) {
                    Event jsonResp = response.body();
                    // A 2xx response with a null body falls through silently, with no update and
                    // no error callback.
                    if (jsonResp != null) {
                        // Only the status string "success" counts; any other value goes to the
                        // shared error handler.
                        if (jsonResp.getStatus().equals("success")) {

                            List<EventData> eventsResp = jsonResp.getData();

                            // A null or empty list leaves the stored events untouched rather than
                            // clearing them.
                            if ((eventsResp != null) && (eventsResp.size() > 0)) {
                                EventsDataHandler.updateEventsList(EventsActivity.this, eventsResp);
                            }

                            // The flag is a Boolean that may be null; only an explicit true opens
                            // the dialog.
                            if (jsonResp.getPasswordReset() != null && jsonResp.getPasswordReset()) {
                                passwordResetDialog();
                            }

                        } else {
                            errorCallbackHandler.onError(call, response);
                        }
                    }
                } else {
                    errorCallbackHandler.onError(call, response);
                }

                stopBandwidthSampling();
            }

            @Override
            public void onFailure(Call<Event> call, Throwable t) {

                swipeRefreshLayout.setRefreshing(false);
                stopBandwidthSampling();

                // Failures with no HTTP response, such as network errors, go to
                // errorCallbackHandler.onFailure.
                errorCallbackHandler.onFailure(call, t);
            }
        });

    }

    private void passwordResetDialog() {

        // alertDialog is cleared when a reset request ends, so the dialog shows at most once at a
        // time and a later fetch that still asks for a reset shows it again.
        if (alertDialog != null) {
            return;
        }

        // Not cancelable, so back or an outside tap cannot close it; only a finished reset request
        // does.
        AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(null).setMessage(null).setCancelable(false);

        // The empty FrameLayout is the dialog's view and the inflate root below, so the
        // password_reset layout is attached inside it with proper layout params.
        final FrameLayout frameView = new FrameLayout(this);
        builder.setView(frameView);

        alertDialog = builder.create();

        LayoutInflater inflater = alertDialog.getLayoutInflater();
        View dialogLayout = inflater.inflate(R.layout.password_reset, frameView);

        final EditText password = (EditText) dialogLayout.findViewById(R.id.password);
        final EditText confirm_password = (EditText) dialogLayout.findViewById(R.id.confirm_password);
        final Button sendButton = (Button) dialogLayout.findViewById(R.id.button_reset_password);

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Every check runs rather than stopping at the first, so all errors show at once.
                // For example, "abc" and "abcd" get both length errors plus the mismatch toast,
                // and no request is sent.
                boolean cancel = false;
                String pass = password.getText().toString().trim();
                String confirmPass = confirm_password.getText().toString().trim();

                if (TextUtils.isEmpty(pass)) {
                    password.setError("This field cannot be empty");
                    cancel = true;
                }

                if (TextUtils.isEmpty(confirmPass)) {
                    confirm_password.setError("This field cannot be empty");
                    cancel = true;
                }

                // Length is measured after trimming, so "  abc  " counts as three characters.
                if (pass.length() < 6) {
                    password.setError("Password must be at least 6 characters");
                    cancel = true;
                }

                if (confirmPass.length() < 6) {
                    confirm_password.setError("Password must be at least 6 characters");
                    cancel = true;
                }

                if (!pass.equals(confirmPass)) {
                    Toast.makeText(EventsActivity.this, "The passwords do not match.", Toast.LENGTH_LONG).show();
                    cancel = true;
                }

                if (!cancel) {

                    // The reset uses the bearer token and the V2 service, as the events fetch
                    // does.
                    String userToken = PrefUtils.getPrefBearerToken(EventsActivity.this);
                    Call<ResponseBody> jsonCall = RetroService.createRetrofitServiceV2(userToken).resetPasswordV2(pass, confirmPass);
                    jsonCall.enqueue(new Callback<ResponseBody>() {
                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                            int statusCode = response.code();

                            // The dialog closes whatever the status. A 2xx adds the success toast,
                            // any other status the failure toast.
                            if (statusCode >= 200 && statusCode < 300 && response.isSuccessful()) {
                                Toast.makeText(EventsActivity.this, EventsActivity.this.getString(R.string.password_reset_success), Toast.LENGTH_SHORT).show();
                                alertDialog.cancel();
                                alertDialog.dismiss();
                            } else {
                                Toast.makeText(EventsActivity.this, EventsActivity.this.getString(R.string.password_reset_failure), Toast.LENGTH_LONG).show();
                            }

                            alertDialog.cancel();
                            alertDialog.dismiss();
                            alertDialog = null;
                        }

                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable t) {
                            // A network failure also closes the dialog and clears the field, so a
                            // later fetch that still asks for a reset can open it again.
                            alertDialog.cancel();
                            alertDialog.dismiss();
                            alertDialog = null;
                            Toast.makeText(EventsActivity.this, EventsActivity.this.getString(R.string.password_reset_failure), Toast.LENGTH_LONG).show();
                        }
                    });

                }
            }
        });

        alertDialog.show();
    }

    public void attemptAddEventCode(String eventCode) {

        // Unlike fetchEvents, an invalid stored token leads to no action here.
        if (!isActiveInternetConnection()) {
            showNoInternetToast();
        } else if (validTokenExistsInPreference()) {
            if ((eventCode == null) || TextUtils.isEmpty(eventCode)) {
                Toast.makeText(EventsActivity.this, "Please enter a valid Event Code", Toast.LENGTH_LONG).show();
            } else {
                // This call uses the user token with the V1 service, not the bearer token.
                final String userToken = PrefUtils.getPrefUserToken(this);
                addEventCodeAPI(userToken, eventCode);
            }
        }
    }

    public void addEventCodeAPI(String userToken, final String eventCode) {

        startBandwidthSampling();

        final Call<EventCode> jsonCall = RetroService.createRetrofitService(userToken).postEventCode(eventCode);

        jsonCall.enqueue(new Callback<EventCode>() {

            @Override
            public void onResponse(Call<EventCode> call, Response<EventCode> response) {

                int statusCode = response.code();

                // On "success" the list is fetched again so the new event shows up. "error" shows
                // the invalid-code toast, and any other status does nothing.
                if (statusCode >= 200 && statusCode < 300 && response.isSuccessful()) {
                    EventCode eventCodeResp = response.body();
                    if (eventCodeResp.getStatus().equals("success")) {
                        eventCodeResp.getData().getEvent();

                        fetchEvents();
                    } else if (eventCodeResp.getStatus().equals("error")) {
                        Toast.makeText(EventsActivity.this, "Please enter a valid Event Code", Toast.LENGTH_LONG).show();
                    }
                } else {
                    errorCallbackHandler.onError(call, response);
                }

                stopBandwidthSampling();
            }

            @Override
            public void onFailure(Call<EventCode> call, Throwable t) {
                // A network failure only stops sampling; the user sees no message.
                stopBandwidthSampling();
            }
        });

    }

    protected void createLogOutAlert() {

        String appName = getResources().getString(R.string.app_name);
        String logoutAlertPrompt = getResources().getString(R.string.logout_alert_prompt);
        // logout_alert_prompt is used as a format string, with the app name as its only argument.
        String logoutAlertMessage = String.format(logoutAlertPrompt, appName);

        // Only the positive button gets a listener; the negative one just closes the dialog.
        AlertDialogUtils.showMessageAlertDialog(this,
                getResources().getString(R.string.logout_alert_title), logoutAlertMessage,
                getResources().getString(R.string.dialog_positive_yes),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        attemptLogOut();

                    }
                }, getResources().getString(R.string.dialog_negative_no));

    }

    public void attemptLogOut() {

        // As with adding an event code, nothing happens when no valid token is stored.
        if (!isActiveInternetConnection()) {
            showNoInternetToast();
        } else if (validTokenExistsInPreference()) {
            final String userToken = PrefUtils.getPrefUserToken(this);
            logOutUserAPI(userToken);
        }
    }

    private void logOutUserAPI(String userToken) {
        // An indeterminate progress dialog blocks the screen until one of the callbacks below
        // dismisses it.
        progressDialog = ProgressDialog.show(this, "", getResources().getString(R.string.logout_progress_msg), true);
        Call<LogOut> jsonCall = RetroService.createRetrofitService(userToken).logOut();
        jsonCall.enqueue(new Callback<LogOut>() {
            @Override
            public void onResponse(Call<LogOut> call, Response<LogOut> response) {
                int statusCode = response.code();

                // Local logout runs for every status value, for HTTP errors and for network
                // failures, so the device is signed out whatever the server says.
                if (statusCode >= 200 && statusCode < 300 && response.isSuccessful()) {
                    LogOut jsonResp = response.body();
                    if (jsonResp.getStatus().equals("success")) {
                        logOutUser();
                    } else if (jsonResp.getStatus().equals("error")) {
                        logOutUser();
                    } else {
                        logOutUser();
                    }

                    progressDialog.dismiss();
                } else {
                    progressDialog.dismiss();
                    logOutUser();
                }
            }

            @Override
            public void onFailure(Call<LogOut> call, Throwable t) {
                progressDialog.dismiss();
                logOutUser();
            }
        });
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        final CursorLoader loader = new CursorLoader(this);

        loader.setUri(PaperlessContract.EventsEntry.CONTENT_URI);
        loader.setProjection(EventsListModel.EventsListQueryEnum.EVENTS.getProjection());
        // Appending "%" makes this a prefix match: "con" matches titles that start with "con". The
        // text is bound as a selection argument rather than spliced into the SQL.
        final String search = args.getString(ARG_QUERY) + "%";
        loader.setSelection("event_title" + " LIKE ?");
        loader.setSelectionArgs(new String[]{search});
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // A null or empty result returns early without touching the fragment, so it keeps showing
        // its previous list.
        if ((cursor == null) || !cursor.moveToFirst()) {
            return;
        }
        final List<EventsListModel.Event> events = new ArrayList<EventsListModel.Event>();

        // Get data from table and convert to pojo
        do {

            // Columns are looked up by name on each row, so the provider's projection must include
            // every column read here.
            events.add(new EventsListModel.Event(
                    cursor.getString(cursor.getColumnIndex("event_id")),
                    cursor.getString(cursor.getColumnIndex("event_title")),
                    cursor.getString(cursor.getColumnIndex("event_start")),
                    cursor.getString(cursor.getColumnIndex("event_end")),
                    cursor.getString(cursor.getColumnIndex("event_location")),
                    cursor.getString(cursor.getColumnIndex("event_logo")),
                    cursor.getString(cursor.getColumnIndex("background_hex_color")),
                    cursor.getString(cursor.getColumnIndex("agenda_icon_hex_color")),
                    cursor.getString(cursor.getColumnIndex("text_color")),
                    cursor.getString(cursor.getColumnIndex("nav_icon_hex_color")),
                    cursor.getString(cursor.getColumnIndex("logo_image_url")),
                    cursor.getString(cursor.getColumnIndex("app_background_color")),
                    cursor.getString(cursor.getColumnIndex("app_text_color"))
            ));

        } while (cursor.moveToNext());

        if (events != null && events.size() > 0) {
            // Results are pushed only when the fragment is attached in R.id.events_frag.
            final EventsFragment fragment = (EventsFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.events_frag);

            if (fragment != null) {
                fragment.updateSearchResults(events);
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    private void showSearch() {
    }

    void resetSearch() {
        // Closes search only when it is open, so no extra fetch runs otherwise.
        if (HIDE_MENU) {
            hideSearchView();
        }
    }

    private void handleIntent(Intent intent) {
        // Only ACTION_SEARCH intents carry a query. It is placed in the view without being
        // submitted.
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            String query = intent.getStringExtra(SearchManager.QUERY);
            if (mSearchView != null) {
                mSearchView.setQuery(query, false);
            }
        }
    }
}
