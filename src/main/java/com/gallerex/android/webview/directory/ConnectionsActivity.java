/*
 * Shows an event directory as a list of connections, with tag filters and the signed-in attendee's
 * own tags. A directory JSON file is read off the main thread; once it is parsed, the tag lists,
 * the connections list and the current user's header are built. `checkWaldoData` then decides
 * whether attendees come from a remote endpoint or from the directory itself. Selected filter tags
 * narrow the list to attendees whose matching field is "yes", and the selection is saved to
 * preferences and restored on the next load. Tapping a personal tag posts Yes or No for that field
 * to the server, and the returned attendee JSON is stored and reloaded into the header.
 */
package com.gallerex.android.webview.directory;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.gallerex.android.api.PaperlessAPI;
import com.gallerex.android.api.RetroService;
import com.gallerex.android.api.model.directories.Attendee;
import com.gallerex.android.api.model.directories.Directory;
import com.gallerex.android.api.model.directories.DisplayField;
import com.gallerex.android.api.model.directories.DisplayFields;
import com.gallerex.android.ui.BaseActivity;
import com.gallerex.android.util.PrefUtils;
import com.facebook.network.connectionclass.ConnectionQuality;
import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;
import com.galberio.eventapp.R;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ConnectionsActivity extends BaseActivity {

    private static final String TAG = "ConnectionsActivity";
    /**
     * Null until the background load finishes, and stays null when the file is missing or empty.
     * Most setup and every attendee path run only when it is set.
     */
    private Directory directory;
    private String directoryJSON = "";
    private Gson gson;
    /**
     * The directory's tag list, shared by both tag adapters and passed to `createAttendeeTags` for
     * each attendee.
     */
    private List<Tag> allTags = new ArrayList<Tag>();
    private FlexboxLayoutManager flexboxLayoutManager;
    private FlexboxLayoutManager personalTagsLayoutManager;
    private FilterTagAdapter filterTagAdapter;
    private FilterTagAdapter personalTagsAdapter;
    private ConnectionsListAdapter connectionsListAdapter;
    private LinearLayoutManager linearLayoutManager;
    private String currentDirectoryURL = "";
    private String currentAttendeeDataJSON = "";
    /**
     * Refreshed from the filter adapter each time the list is filtered.
     */
    private Map<String, Tag> selectedFilterTags;
    /**
     * Unfiltered attendee list. Filtering always starts from this list, which the local path or a
     * successful remote response replaces.
     */
    private List<Attendee> allAttendeeList;

    // UI Sections
    private Attendee currentUserAttendee;

    // Connection Filter Views
    @BindView(R.id.connection_filter_container) LinearLayout connectionFilterContainer;
    @BindView(R.id.filter_tag_recycler_view) RecyclerView filterTagsRecyclerView;
    @BindView(R.id.tags_current) TextView currentSelectedTags;
    @BindView(R.id.tags_selected) TextView selectedTags;
    @BindView(R.id.select_tags_btn) Button selectTagsButton;

    // Connections List Views
    @BindView(R.id.connections_list_recycler_view) RecyclerView connectionsListRecyclerView;
    @BindView(R.id.connections_sub_title) TextView connectionsTitle;
    @BindView(R.id.swiperefresh_connections) SwipeRefreshLayout swipeRefreshLayout;

    // Profile Header Views
    @BindView(R.id.connection_user_image) ImageView profileImage;
    @BindView(R.id.full_name) TextView userFullName;

    // Personal Stuff Views
    @BindView(R.id.connection_personal_container) LinearLayout personalTagsContainer;
    @BindView(R.id.personal_tag_recycler_view) RecyclerView personalTagsRecyclerView;
    @BindView(R.id.personal_full_name) TextView personalFullName;
    @BindView(R.id.personal_user_image) ImageView personalImageView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connections);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The directory is loaded on every creation, recreation too, since this instance's lists
        // and adapters are built from it.
        if (getIntent() != null) {
            currentDirectoryURL = getIntent().getStringExtra("directory_url");
            asyncPrepareDirectory(currentDirectoryURL);
        }

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Re-runs the choice between Waldo and local data. While directory is null it only
                // stops the spinner.
                checkWaldoData();
            }
        });
    }

    /**
     * Reads and parses the directory in the background, then builds the UI on completion. The
     * spinner is turned on first so a slow load shows progress.
     */
    private void asyncPrepareDirectory(String url) {
        // The spinner is turned off by the Waldo request callbacks, once the local list is set, or
        // when there is no directory.
        swipeRefreshLayout.setRefreshing(true);
        new AsyncTask<String, Void, Directory>() {
            @Override
            protected Directory doInBackground(String... params) {
                // Runs off the main thread, so this method only does file reading and parsing.
                directoryJSON = DirectoryUtils.getDirectoryJSONFromFile(params[0]);
                if (directoryJSON != null && !TextUtils.isEmpty(directoryJSON)) {
                    return DirectoryUtils.getDirectoryFromJSON(directoryJSON);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Directory directory) {
                // `onPostExecute` runs on the main thread, so views are touched from here. A null
                // directory still reaches `initializeAllUIAndData`, which then only stops the
                // spinner.
                ConnectionsActivity.this.directory = directory;
                initializeAllUIAndData();
            }
        }.execute(url);
    }

    private void initializeAllUIAndData() {
        // Created before any setup because the filter setup and `setUpCurrentUserData` parse JSON
        // with it.
        gson = new Gson();

        // Get the list of tags from the directory
        if (this.directory != null) {
            allTags = directory.getData().getTagList();

            // get the title
            String directoryName = this.directory.getData().getName();
            if (directoryName != null && !TextUtils.isEmpty(directoryName)) {
                if (getActionBarToolbar() != null) {
                    getActionBarToolbar().setTitle(directoryName);
                }
            }
            setUpFilterTagRecyclerView();
            setUpPersonalTagsRecyclerView();
            setUpConnectionsListRecyclerView();
            // Runs last among the setups so that `currentUserAttendee` is loaded before
            // `checkWaldoData` chooses between remote and local attendees.
            setUpCurrentUserData();
        }
        // Without a directory this only stops the spinner.
        checkWaldoData();
    }

    // Use to check whether Waldo is enabled and have data to fetch.
    private void checkWaldoData() {
        // Guards refreshes that happen before the directory exists or when it has no data section.
        if (directory == null || directory.getData() == null) {
            swipeRefreshLayout.setRefreshing(false);
            return;
        }

        // Check if Waldo is enabled for this directory
        boolean enabledWaldo = directory.getData().isEnabledWaldo();
        String waldoEndpoint = directory.getData().getWaldoEndpoint();
        // Uses local attendees when Waldo is off, the endpoint is null or empty, or there is no
        // current attendee to ask for.
        if (!enabledWaldo || waldoEndpoint == null || TextUtils.isEmpty(waldoEndpoint) || currentUserAttendee == null) {
            setUpConnectionsListLocal();
            swipeRefreshLayout.setRefreshing(false);
        } else {
            // The spinner stays on here until the remote request's callback turns it off.
            setUpConnectionsListFromWaldo(waldoEndpoint);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        switch (itemId) {
            // The action bar's up arrow behaves like the back button.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Rebuilds the header from the attendee JSON stored in preferences, replacing
     * `currentUserAttendee` only when that JSON is non-empty. It is also called again after a
     * personal tag update stores new JSON.
     */
    private void setUpCurrentUserData() {
        // Load the current attendee from the stored JSON
        currentAttendeeDataJSON = PrefUtils.getPrefCurrentEventAttendeeJson(this);
        if (currentAttendeeDataJSON != null && !TextUtils.isEmpty(currentAttendeeDataJSON)) {
            currentUserAttendee = gson.fromJson(currentAttendeeDataJSON, Attendee.class);
            // Gives the attendee a map of every field in its raw JSON, which tag creation and
            // filtering read by key.
            currentUserAttendee.setAllFieldsMap(DirectoryUtils.addAllFieldsMapForAttendee(currentAttendeeDataJSON));
            DirectoryUtils.createAttendeeTags(currentUserAttendee, allTags);
        }
        // Without a stored attendee there is no user to show.
        if (currentUserAttendee == null) {
            return;
        }

        // Set up user images
        String avtarUrl = (String) currentUserAttendee.getUserAvatarUrl();
        // Without an avatar URL the images keep whatever they showed before; no placeholder is set
        // here.
        if (avtarUrl != null && !TextUtils.isEmpty(avtarUrl)) {
            // Main Schedule User Image
            Picasso.with(this).load(avtarUrl).fit().
                    error(R.drawable.default_user_graphic).into(profileImage);

            // Personal Tags User Image
            Picasso.with(this).load(avtarUrl).fit().
                    error(R.drawable.default_user_graphic).into(personalImageView);
        }

        String firstName = currentUserAttendee.getFirstName();
        String lastName = currentUserAttendee.getLastName();
        // Both names must be non-empty. For example, first "Ann" with an empty last name leaves
        // both name views unchanged.
        if (firstName != null && !TextUtils.isEmpty(firstName) &&
                lastName != null && !TextUtils.isEmpty(lastName)) {
            userFullName.setText(firstName + " " + lastName);
            personalFullName.setText(firstName + " " + lastName);
        }
    }

    /*
     ******
     ****** User Click Listener Methods
     ******
     */
    @Nullable @OnClick(R.id.select_tags_btn)
    public void selectTagsButtonClick() {
        // Enters filter mode, where tags are picked and the list is hidden.
        toggleConnectionFilteredViews(true);
    }

    @Nullable @OnClick(R.id.selection_done_btn)
    public void selectionDoneButtonClick() {
        // Leaves filter mode, then applies the selection to the list and saves it.
        toggleConnectionFilteredViews(false);
        updateTotalSelectedTagsCount();
        filterAttendeesByTags();// Filter the list by tags
    }

    /**
     * With `filterMode` true, the select button becomes INVISIBLE (it keeps its space), the filter
     * panel shows and the list is GONE; false reverses each of these.
     */
    private void toggleConnectionFilteredViews(boolean filterMode) {
        selectTagsButton.setVisibility((filterMode)? View.INVISIBLE : View.VISIBLE);
        connectionFilterContainer.setVisibility((filterMode)? View.VISIBLE : View.GONE);
        connectionsListRecyclerView.setVisibility((filterMode)? View.GONE : View.VISIBLE);
    }

    @Nullable @OnClick(R.id.clear_selection_btn)
    public void clearSelectionButtonClick() {
        // Clearing only resets the chips and the count labels. The list keeps its current filter
        // until Done runs `filterAttendeesByTags`.
        if (this.filterTagAdapter != null && filterTagsRecyclerView != null) {
            this.filterTagAdapter.clearAllSelections();
            // Reattach adapter and layout manager so the tag layouts redraw
            filterTagsRecyclerView.setAdapter(null);
            filterTagsRecyclerView.setLayoutManager(null);
            filterTagsRecyclerView.setAdapter(this.filterTagAdapter);
            filterTagsRecyclerView.setLayoutManager(this.flexboxLayoutManager);
            this.filterTagAdapter.notifyDataSetChanged();
        }
        updateCurrentSelectedTagsCount();
        updateTotalSelectedTagsCount();
    }

    /**
     * Updates the live count inside the filter panel. For example, 1 gives "1 tag selected" and 0
     * gives "0 tags selected".
     */
    private void updateCurrentSelectedTagsCount() {
        if (filterTagAdapter != null) {
            int tagCount = filterTagAdapter.selectedTagsCount();
            String selectedTagStr = String.valueOf(tagCount) + ((tagCount == 1)? " tag selected" : " tags selected");
            currentSelectedTags.setText(selectedTagStr);
        }
    }

    /**
     * Same text as the live count, but written to the summary label outside the panel, which is
     * refreshed on Done, on Clear and after filtering.
     */
    private void updateTotalSelectedTagsCount() {
        if (filterTagAdapter != null) {
            int tagCount = filterTagAdapter.selectedTagsCount();
            String selectedTagStr = String.valueOf(tagCount) + ((tagCount == 1)? " tag selected" : " tags selected");
            selectedTags.setText(selectedTagStr);
        }
    }

    /*
     ******
     ****** Filter Tags View Related Methods
     ******
     */
    private void setUpFilterTagRecyclerView() {
        // Builds the filter chip list in rows and restores the last saved selection. It must run
        // after `gson` is created.
        this.filterTagsRecyclerView.setHasFixedSize(true);
        flexboxLayoutManager = new FlexboxLayoutManager(this);
        flexboxLayoutManager.setFlexDirection(FlexDirection.ROW);
        filterTagsRecyclerView.setLayoutManager(flexboxLayoutManager);
        filterTagAdapter = new FilterTagAdapter();
        filterTagAdapter.setFilterMode(true);
        filterTagsRecyclerView.setAdapter(filterTagAdapter);
        filterTagAdapter.setOnItemClickListener(new FilterTagAdapter.onItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                // Negative positions are ignored; a valid tap only refreshes the live count, and
                // filtering waits for Done.
                if (position >= 0) {
                    updateCurrentSelectedTagsCount();
                }
            }
        });

        selectedFilterTags = new HashMap<String, Tag>();
        // Set the tags list
        if (this.allTags != null && this.allTags.size() > 0) {
            filterTagAdapter.updateListItems(allTags);
        }

        // Fetch any previously set preferences to set as default options
        String jsonTags = PrefUtils.getPrefFilterTags(this);
        // The saved selection is the JSON list written by `filterAttendeesByTags`. When no
        // selection is saved, or it was cleared to null, nothing is preselected.
        if (jsonTags != null && !TextUtils.isEmpty(jsonTags)) {
            Type type = new TypeToken<List<Tag>>() {}.getType();
            List<Tag> tagList = gson.fromJson(jsonTags, type);
            filterTagAdapter.addDefaultSelections(tagList);
        }
    }

    /*
     ******
     ****** Personal/Current User Tags View Related Methods
     ******
     */
    private void setUpPersonalTagsRecyclerView() {
        // Builds the chip list of the current user's own tags. Each tap here sends a server update
        // right away instead of filtering.
        this.personalTagsRecyclerView.setHasFixedSize(true);
        personalTagsLayoutManager = new FlexboxLayoutManager(this);
        personalTagsLayoutManager.setFlexDirection(FlexDirection.ROW);
        personalTagsRecyclerView.setLayoutManager(personalTagsLayoutManager);
        // Filter mode keeps the selection map in step with taps, so Clear sends every selected tag.
        personalTagsAdapter = new FilterTagAdapter();
        personalTagsAdapter.setFilterMode(true);
        personalTagsRecyclerView.setAdapter(personalTagsAdapter);
        personalTagsAdapter.setOnItemClickListener(new FilterTagAdapter.onItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                if (position >= 0) {
                    // The single tapped tag is sent. The row's selected state at callback time
                    // picks "Yes" or "No".
                    final Tag tag = personalTagsAdapter.getItem(position);
                    List<Tag> tagList = new ArrayList<Tag>();
                    tagList.add(tag);
                    updateConnectionTag(tagList, itemView.isSelected());
                }
            }
        });

        // Set the tags list
        if (this.allTags != null && this.allTags.size() > 0) {
            personalTagsAdapter.updateListItems(allTags);
        }
    }

    /*
     ******
     ****** Attendee List View Methods
     ******
     */
    private void setUpConnectionsListRecyclerView() {
        // Builds the connections list. Taps open the detail screen for the tapped attendee.
        this.connectionsListRecyclerView.setHasFixedSize(true);
        linearLayoutManager = new LinearLayoutManager(this);
        connectionsListRecyclerView.setLayoutManager(linearLayoutManager);
        connectionsListAdapter = new ConnectionsListAdapter();
        connectionsListRecyclerView.setAdapter(connectionsListAdapter);
        connectionsListAdapter.setOnItemClickListener(new ConnectionsListAdapter.onItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                final Attendee attendee = connectionsListAdapter.getItem(position);
                // Intent to launch details page
                Intent intent = new Intent(ConnectionsActivity.this, DirectoryDetails.class);
                // The attendee travels as JSON so the detail screen can rebuild it.
                intent.putExtra("current_attendee", gson.toJson(attendee));
                // `directory` is set here, because this adapter only exists after a directory has
                // loaded.
                DisplayFields displayFields =  directory.getData().getDisplayFields();
                if (displayFields != null) {
                    intent.putExtra("display_fields", gson.toJson(displayFields));
                }
                startActivity(intent);
            }
        });
    }

    /**
     * Fills the list from the directory's own attendees, with the "all connections" title. An
     * empty or null attendee list leaves the adapter, the title and `allAttendeeList` content as
     * they were.
     */
    private void setUpConnectionsListLocal() {
        if (this.directory != null) {
            this.allAttendeeList = directory.getData().getAttendees();

            if (this.allAttendeeList != null && this.allAttendeeList.size() > 0) {
                // Prepare attendee details including tags
                for (Attendee attendee : this.allAttendeeList) {
                    // Tags are rebuilt for each attendee on every call, including refreshes.
                    DirectoryUtils.createAttendeeTags(attendee, allTags);
                }

                connectionsListAdapter.updateListItems(allAttendeeList);
                // Set label text based on Waldo vs local data
                connectionsTitle.setText(getResources().getString(R.string.all_connections));
            }
        }
    }

    /**
     * Asks the remote endpoint for attendees near the current user. Every outcome — a good
     * response, a bad body, a read error or a network failure — ends in filtering and stopping the
     * spinner.
     */
    private void setUpConnectionsListFromWaldo(String url) {
        String token = PrefUtils.getPrefUserToken(this);
        PaperlessAPI apiService = RetroService.createRetrofitService(token);

        Map<String, String> queryMap = new HashMap<String, String>();
        // Needs currentUserAttendee, which setUpCurrentUserData loads before this path can run;
        // checkWaldoData takes the local list without it.
        queryMap.put("event_attendee_id", String.valueOf(currentUserAttendee.getEventAttendeeId()));
        // Limits the response to changes since the directory's last update time, given in seconds.
        queryMap.put("time_since", String.valueOf(directory.getData().getLastUpdatedFromSeconds()));

        // Field keys collected from the directory and attendee data
        Set<String> fetchFields = new HashSet<>();

        // fetch the field keys from the display_fields
        List<DisplayField> fieldsList = directory.getData().getDisplayFields() != null
                ? directory.getData().getDisplayFields().getFields() : new ArrayList<DisplayField>();
        // Keys that are null, empty or the literal text "null" (any case) are skipped; the set
        // drops duplicates.
        for (DisplayField displayField : fieldsList) {
            String key = displayField.getKey();
            // Check for null key
            if (key != null && !TextUtils.isEmpty(key) && !key.equalsIgnoreCase("null")) {
                fetchFields.add(key);
            }
        }

        // fetch keys from the locally stored attendee list
        if (this.allAttendeeList != null && this.allAttendeeList.size() > 0) {
            // Only the first local attendee's field names are used, on the assumption that all
            // attendees share the same fields.
            Attendee attendee = this.allAttendeeList.get(0);
            Set<String> attendeeFieldKeys = attendee.getAllFieldsMap().keySet();
            for (String key : attendeeFieldKeys) {
                fetchFields.add(key);
            }
        }

        // Joins the keys with commas in the set's iteration order. For example, the keys name and
        // title give "name,title" or "title,name".
        String fields = TextUtils.join(",", fetchFields);

        Call<ResponseBody> call = apiService.getDirectoryFromWaldo(url, queryMap);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // A missing body, a read error or a response rejected by
                // `handleWaldoDirectoryResponse` each fall back to the local attendees.
                if (response != null && response.body() != null) {
                    try {
                        String responseString = response.body().string();
                        boolean isSuccess = handleWaldoDirectoryResponse(responseString);
                        if (!isSuccess) {
                            setUpConnectionsListLocal();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        setUpConnectionsListLocal();
                    }
                } else {
                    setUpConnectionsListLocal();
                }

                // Applies any saved filter to whichever list was just loaded.
                filterAttendeesByTags();
                swipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Network failure uses the local attendees, exactly like a bad response.
                setUpConnectionsListLocal();
                filterAttendeesByTags();
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * Returns true only when the JSON has `status` equal to "success" (any case) and yields at
     * least one attendee. Only then does it replace `allAttendeeList`, fill the adapter and set
     * the "nearby connections" title; malformed JSON returns false.
     */
    private boolean handleWaldoDirectoryResponse(String responseString) {
        boolean isSuccess = false;
        if (responseString != null && !TextUtils.isEmpty(responseString)) {
            try {
                JSONObject jsonData = new JSONObject(responseString);
                if (jsonData.has("status")) {
                    if (jsonData.getString("status").equalsIgnoreCase("success")) {

                        // Build the attendee list from the response
                        List<Attendee> attendeeList = DirectoryUtils.
                                createAttendeesListWithAllFieldsMap(responseString);
                        if (attendeeList != null && attendeeList.size() > 0) {
                            for (Attendee attendee : attendeeList) {
                                DirectoryUtils.createAttendeeTags(attendee, allTags);
                            }

                            // Replacing the master list here means later filtering works on the
                            // remote attendees, not the local ones.
                            this.allAttendeeList = attendeeList;
                            connectionsListAdapter.updateListItems(attendeeList);
                            // Set label text based on Waldo vs local data
                            connectionsTitle.setText(getResources().getString(R.string.nearby_connections));

                            isSuccess = true;
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return isSuccess;
    }

    /*
     ******
     ****** Attendee List Filter Method
     ******
     */
    private void filterAttendeesByTags() {
        // Skips filtering until the directory UI exists and some attendee list has loaded.
        if (filterTagAdapter == null || allAttendeeList == null) {
            return; // nothing to do here
        }
        selectedFilterTags = filterTagAdapter.getSelectedTagsMap();
        if (selectedFilterTags == null || selectedFilterTags.isEmpty()) {
            connectionsListAdapter.updateListItems(allAttendeeList);
            // An empty selection shows everyone and clears the saved filter.
            PrefUtils.setPrefFilterTags(this, null);
        } else {
            List<Tag> tagList = new ArrayList<>(selectedFilterTags.values());
            if (tagList.size() > 0) {
                Type type = new TypeToken<List<Tag>>() {}.getType();
                // Saves the selection so `setUpFilterTagRecyclerView` can restore it on the next
                // load.
                String jsonTags = gson.toJson(tagList, type);
                PrefUtils.setPrefFilterTags(this, jsonTags);
            }

            List<Attendee> filteredList = new ArrayList<Attendee>();
            // An attendee is kept when any selected key maps to "yes" (any case) in its field map.
            // For example, with mentor and investor selected, an attendee with mentor="No" and
            // investor="YES" is kept.
            for (Attendee attendee : allAttendeeList) {
                Map<String, String> allFieldsMap = attendee.getAllFieldsMap();
                for (String key : selectedFilterTags.keySet()) {
                    if (allFieldsMap.containsKey(key)) {
                        String keyValue = allFieldsMap.get(key);
                        if (keyValue != null && !TextUtils.isEmpty(keyValue) &&
                                keyValue.equalsIgnoreCase("yes")) {
                            filteredList.add(attendee);
                            // The break stops after the first match, so an attendee matching
                            // several tags is added only once.
                            break;
                        }
                    }
                }
            }
            connectionsListAdapter.updateListItems(filteredList);
            updateTotalSelectedTagsCount();
            updateCurrentSelectedTagsCount();
        }
    }

    @OnClick(R.id.user_connection_tags)
    public void updateUserTagsClick() {
        // The panel opens even before the directory loads; the chips are reset to the user's
        // current tags only once the adapter exists.
        personalTagsContainer.setVisibility(View.VISIBLE);
        if (personalTagsAdapter != null) {
            personalTagsAdapter.clearAllSelections();
            if (currentUserAttendee != null) {
                personalTagsAdapter.addDefaultSelections(currentUserAttendee.getAttendeeTagsList());
            }
        }
    }

    @OnClick(R.id.personal_selection_done_btn)
    public void personalSelectionTagsDoneClick() {
        // Closing the panel sends nothing; each tap was already sent when it happened.
        personalTagsContainer.setVisibility(View.GONE);
    }

    @OnClick(R.id.personal_clear_selection_btn)
    public void personalClearSelectionClick() {
        // Before the directory has loaded there are no tags to clear.
        if (this.personalTagsAdapter == null) {
            return;
        }
        // Captures the selected tags before they are cleared, so every one of them is sent as
        // "No".
        List<Tag> selectedTagList = new ArrayList<>(this.personalTagsAdapter.getSelectedTagsMap().values());
        updateConnectionTag(selectedTagList, false);

        // Resetting the adapter and layout manager forces the chips to redraw without selection.
        if (this.personalTagsAdapter != null && personalTagsRecyclerView != null) {
            this.personalTagsAdapter.clearAllSelections();
            // Reattach adapter and layout manager so the tag layouts redraw
            personalTagsRecyclerView.setAdapter(null);
            personalTagsRecyclerView.setLayoutManager(null);
            personalTagsRecyclerView.setAdapter(this.personalTagsAdapter);
            personalTagsRecyclerView.setLayoutManager(this.personalTagsLayoutManager);
            this.personalTagsAdapter.notifyDataSetChanged();
        }
    }

    /*
     ******
     ****** User Attendee Tags Update Methods
     ******
     */
    private void updateConnectionTag(List<Tag> tagList, boolean addTag) {
        // Sends one request with a form key per tag. For example, a tag keyed mentor with `addTag`
        // true becomes "data[mentor]"="Yes".
        String token = PrefUtils.getPrefUserToken(this);
        PaperlessAPI apiService = RetroService.createRetrofitService(token);
        String paperlessEventId = PrefUtils.getPrefCurrentEventId(this);
        HashMap<String, String> queryMap = new HashMap<String, String>();
        for (Tag tag : tagList) {
            queryMap.put("data["+tag.getKey()+"]", (addTag)? "Yes" : "No");
        }
        Call<ResponseBody> call = apiService.updateUserConnectionsTags(paperlessEventId, queryMap);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // An error status has no body; the stored attendee stays as it was.
                if (response.body() == null) {
                    return;
                }
                try {
                    String responseString = response.body().string();
                    if (responseString != null && !TextUtils.isEmpty(responseString)) {
                        JSONObject jsonData = new JSONObject(responseString);
                        if (jsonData.has("data")) {
                            // The server's `data` value replaces the stored attendee JSON. The
                            // header and personal tags are then rebuilt from it.
                            String data = jsonData.getString("data");
                            PrefUtils.setPrefCurrentEventAttendeeJson(ConnectionsActivity.this, data);
                            setUpCurrentUserData();
                        }

                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            // A failed update leaves both the stored attendee and the chips as they are.
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

            }
        });

    }

    /**
     * Connection quality changes are ignored on this screen.
     */
    @Override
    protected void onConnectionChange(ConnectionQuality connectionQuality) {

    }
}
