/*
 * Hosts the events list screen: a RecyclerView of events, a search box that filters the list as
 * the user types, and an optional label showing the user's stored email. onCreateView binds the
 * views, creates a fresh EventsAdapter and wires its click and filter callbacks. Loaded data
 * arrives later through displayData, which replaces the adapter's contents. Tapping a row resets
 * the activity's search, logs an analytics event, passes two folders to FileUtils.deleteDirectory,
 * and starts DownloadsActivity with the event as JSON, using a shared-element transition. Several
 * actions cast the host to EventsActivity, so the fragment expects that activity as its host.
 */
package com.gallerex.android.events;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.util.Pair;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.gallerex.android.download.DownloadsActivity;
import com.gallerex.android.framework.QueryEnum;
import com.gallerex.android.framework.UpdatableView;
import com.gallerex.android.provider.PaperlessContract;
import com.gallerex.android.util.AlertDialogUtils;
import com.gallerex.android.util.Constants;
import com.gallerex.android.util.ExtensionsKt;
import com.gallerex.android.util.FileUtils;
import com.gallerex.android.util.FirebaseAnalyticsHelper;
import com.gallerex.android.util.PrefUtils;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.galberio.eventapp.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The fragment for displaying events
 */
public class EventsFragment extends Fragment implements UpdatableView<EventsListModel> {
    private static final String TAG = "EventsFragment";
    /**
     * Receives the presenter-side listeners registered through addListener; fireManualSyncEvent
     * sends each of them a sync request.
     */
    private final List<UpdatableView.UserActionListener> mListeners = new ArrayList<>();
    @BindView(R.id.events_recycler_view)
    RecyclerView mRecyclerView;
    @BindView(R.id.searchInput)
    TextInputLayout searchText;
    @BindView(R.id.user)
    TextView userText;
    @BindView(R.id.label_no_results)
    TextView noResultsLabel;
    LinearLayoutManager mLayoutManager;
    private Unbinder unbinder;
    private EventsAdapter eventsAdapter;
    View.OnClickListener snackBarClickListener;

    @Override
    public Context getContext() {
        // Returns the hosting activity as the context, so this is null while the fragment is
        // detached.
        return getActivity();
    }

    @Override
    public void addListener(UserActionListener listener) {
        mListeners.add(listener);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this fragment instance across configuration changes. onCreateView still runs again
        // each time, rebinding the views and building a new adapter.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_events, container, false);

        // Binding must happen before any view field is read below; the unbinder is kept so that
        // onDestroyView can clear the fields.
        unbinder = ButterKnife.bind(this, rootView);

        String userEmail = PrefUtils.getPrefUserEmail(getActivity());
        // userText is bound as optional, so it is checked for null along with the stored email.
        if (userEmail != null && !TextUtils.isEmpty(userEmail) && userText != null) {
            userText.setText(userEmail);
        }

        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);

        // A new, empty adapter is created for each view. Rows appear only once displayData or
        // updateSearchResults supplies a list.
        eventsAdapter = new EventsAdapter();
        mRecyclerView.setAdapter(eventsAdapter);

        snackBarClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                createEventCodeAlert();
            }
        };

        eventsAdapter.setOnItemClickListener((v, position) -> {
            // A negative position is NO_POSITION, meaning the tapped row is no longer bound, so
            // the tap is ignored.
            if (position >= 0) {
                // The event is read from the adapter's current, possibly filtered, list before the
                // activity's search is reset.
                EventsListModel.Event currentEventItem = eventsAdapter.getItem(position);

                // reset the search
                if (getActivity() != null && getActivity() instanceof EventsActivity) {
                    ((EventsActivity) getActivity()).resetSearch();
                }

                // shared element transitions for the image and title
                ImageView imageView = v.findViewById(R.id.event_item_image);
                TextView titleTextView = v.findViewById(R.id.event_title);

                // Each pair uses the row view's own transition name, so the started activity must
                // declare matching names for the image and title to animate across.
                Pair<View, String> imagePair = Pair.create(imageView, imageView.getTransitionName());
                Pair<View, String> titlePair = Pair.create(titleTextView, titleTextView.getTransitionName());

                ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(
                        getActivity(), imagePair, titlePair);

                // track analytics
                trackEventSelection(currentEventItem);

                // Analytics is logged before the new activity is launched.
                startDownloadActivity(currentEventItem, options);
            }

        });

        eventsAdapter.setFilterResultsHandler(count -> {
        });

        final TextInputEditText editText = (TextInputEditText) searchText.getEditText();

        if (editText != null) {
            // Only the keyboard's search action is consumed here, by hiding the keyboard. Any
            // other action returns false and keeps its default handling.
            editText.setOnEditorActionListener((v, actionId, event) -> {
                        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                            ExtensionsKt.hideKeyboard(editText);
                            return true;
                        }
                        return false;
                    }
            );
        }

        if (editText != null) {
            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1,
                                              int i2) {
                    // NO-OP
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    // Every change in the text runs a new asynchronous filter pass over the full
                    // list. Clearing the box sends an empty sequence, which restores every event.
                    eventsAdapter.getFilter().filter(charSequence);
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // NO-OP
                }

            });
        }

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // unbinder is set only in onCreateView, so it may still be null here. Unbinding twice
        // would throw.
        if (unbinder != null)
            unbinder.unbind();
    }

    private void startDownloadActivity(EventsListModel.Event event, ActivityOptionsCompat options) {
        // Builds a folder path under external storage ending in "PaperlessOfficial". It and the
        // app's internal files directory are passed to FileUtils.deleteDirectory before each
        // launch.
        String destPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "PaperlessOfficial";
        FileUtils.deleteDirectory(destPath);
        FileUtils.deleteDirectory(getActivity().getFilesDir().getAbsolutePath());

        final Intent i = new Intent(getActivity(), DownloadsActivity.class);
        // The event goes to DownloadsActivity as a Gson JSON string under "current_event", with
        // Constants.DOWNLOAD_INITIAL as the download type.
        i.putExtra("current_event", new Gson().toJson(event));
        i.putExtra("download_type", Constants.DOWNLOAD_INITIAL);

        if (options != null) {
            startActivity(i, options.toBundle());
        } else {
            startActivity(i);
        }
    }

    @Override
    public void displayData(EventsListModel data, QueryEnum query) {
        // Only EVENTS results with a non-null list reach the adapter; any other query or a null
        // list leaves the rows as they are.
        if (EventsListModel.EventsListQueryEnum.EVENTS == query && data.getmEvents() != null) {
            final List<EventsListModel.Event> events = data.getmEvents();
            updateEventsCollectionView(events);
        }
    }

    @Override
    public Uri getDataUri(QueryEnum query) {
        // Only the EVENTS query maps to a content URI; any other query gets Uri.EMPTY.
        if (query == EventsListModel.EventsListQueryEnum.EVENTS)
            return PaperlessContract.EventsEntry.CONTENT_URI;
        return Uri.EMPTY;
    }

    private void updateEventsCollectionView(List<EventsListModel.Event> events) {
        if (eventsAdapter != null && events != null) {
            // updateListItems replaces both adapter lists, so any search text still in the box is
            // no longer applied until it changes again.
            eventsAdapter.updateListItems(events);
        }
    }

    public void updateSearchResults(List<EventsListModel.Event> events) {
        if (eventsAdapter != null && events != null) {
            eventsAdapter.updateListItems(events);
        }
    }

    @Override
    public void displayErrorMessage(QueryEnum query) {
    }

    private void fireManualSyncEvent() {
        for (UserActionListener listener : mListeners) {
            Bundle bundle = new Bundle();
            // A fresh bundle is built for each listener, carrying the EVENTS query id (1) under
            // RUN_QUERY_ID alongside the EVENTS_SYNC action.
            bundle.putInt("RUN_QUERY_ID", EventsListModel.EventsListQueryEnum.EVENTS.getId());
            listener.onUserAction(EventsListModel.EventsListUserActionEnum.EVENTS_SYNC, bundle);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    protected void createLogOutAlert() {
        // Shows a yes/no dialog titled with the app name. Only the yes button calls back, and it
        // asks the EventsActivity host to log out.
        AlertDialogUtils.showMessageAlertDialog(getActivity(), getResources().getString(R.string.app_name),
                getResources().getString(R.string.logout_alert_prompt),
                getResources().getString(R.string.dialog_positive_yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((EventsActivity) getActivity()).attemptLogOut();
                    }
                },
                getResources().getString(R.string.dialog_negative_no));
    }

    private void createEventCodeAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        final EditText edittext = new EditText(getActivity());

        // Sets the keyboard to numbers with the decimal flag. The field's text is passed on as a
        // plain string, without any check.
        edittext.setRawInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        edittext.setHint(getActivity().getResources().getString(R.string.events_code_dialog_hint));

        // Adds 50 pixels of spacing on each side of the input inside the dialog.
        builder.setView(edittext, 50, 50, 50, 50);
        builder.setMessage(getResources().getString(R.string.events_code_dialog_title));
        builder.setCancelable(true);
        builder.setPositiveButton(getResources().getString(R.string.dialog_positive_submit),
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int id) {
                        // The dialog can outlive the fragment's attachment, so the code is
                        // submitted only while isAdded() is true and getActivity() can still be
                        // cast to EventsActivity.
                        if (isAdded()) {
                            ((EventsActivity) getActivity()).attemptAddEventCode(edittext.getText().toString());
                        }
                    }
                });
        builder.setNegativeButton(getResources().getString(R.string.dialog_negative_cancel),
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    private void trackEventSelection(EventsListModel.Event event) {
        // Logs a "select_content" event of type "event_selection" with the event's id and title.
        FirebaseAnalyticsHelper.logEvent("select_content",
                "event_selection",
                event.getmId(), event.getmTitle());
    }

}
