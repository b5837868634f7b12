/*
 * Shows an event's attendee directory, read from a locally stored JSON file, as a list with
 * search, sorting and a drawer of filters built from the same JSON. onCreate takes a directory URL
 * and an optional attendee id from the intent and starts a background load. The load builds the
 * filter drawer on the UI thread and parses the directory; its result then either opens one
 * attendee's details or fills the list. Closing the drawer runs filterDirectories, which matches
 * the selected key/value pairs against each attendee's raw JSON text and rebuilds the list. The
 * directory, its JSON and the attendee lists are static, so every instance of the activity shares
 * them.
 */
package com.gallerex.android.webview.directory;

import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.util.Pair;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.gallerex.android.EventRepository;
import com.gallerex.android.api.model.directories.Attendee;
import com.gallerex.android.api.model.directories.Directory;
import com.gallerex.android.api.model.directories.DisplayFields;
import com.gallerex.android.api.model.events.EventTheme;
import com.gallerex.android.service.DownloadsEvent;
import com.gallerex.android.ui.BaseActivity;
import com.gallerex.android.util.AlertDialogUtils;
import com.gallerex.android.util.DatadogLogger;
import com.gallerex.android.util.ExtensionsKt;
import com.facebook.network.connectionclass.ConnectionQuality;
import com.google.gson.Gson;
import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.fonts.FontAwesomeIcons;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;
import com.galberio.eventapp.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DirectoryActivity extends BaseActivity {
    private static final String TAG = "DirectoryActivity";

    @BindView(R.id.filter_recyclerview) RecyclerView filterRecyclerView;

    @BindView(R.id.closeDrawer) Button closeDrawerButton;
    @BindView(R.id.attendee_recycler_view) RecyclerView mRecyclerView;
    @BindView(R.id.search_view) SearchView mSearchView;
    @BindView(R.id.filter_drawer) DrawerLayout filterDrawer;

    @BindView(R.id.clearAll) Button clearFilters;
    @BindView(R.id.label_no_results) TextView labelNoResults;
    @BindView(R.id.emptyView) View emptyViewButton;
    @BindView(R.id.filters_label_container) View filterLabelContainer;
    @BindView(R.id.dir_progress) ProgressBar progressBar;


    /**
     * True while the search field is shown, so that onBackPressed closes the search instead of
     * leaving the screen. It is static, so its value is shared by every instance.
     */
    private static boolean HIDE_MENU;

    /**
     * Reassigned by setUpAttendeesList, initSpecificAttendee and filterDirectories. It may point
     * at the directory's own list or at filteredAttendeeList itself.
     */
    public static List<Attendee> attendeeList;
    /**
     * Collects the attendees that match the drawer's selections. It is cleared at the start of
     * each filterDirectories run, by the clear-all button and when leaving the screen. While
     * attendeeList is this same object, clearing it also empties attendeeList.
     */
    public static List<Attendee> filteredAttendeeList = new ArrayList<>();
    private static Directory directory;
    private static DisplayFields displayFields;
    /**
     * Raw directory text. setUpFilters and filterDirectories parse it again on every call rather
     * than reusing the parsed Directory.
     */
    public static String directoryJSON;
    /**
     * Intent extra keys read by DirectoryDetails. The attendee and the display fields travel as
     * Gson JSON strings.
     */
    public static final String DISPLAY_FIELDS = "display_fields";
    public static final String CURRENT_ATTENDEE_FULLNAME = "current_fullname";
    public static final String CURRENT_ATTENDEE = "current_attendee";

    private DirectoryAdapter directoryAdapter;

    /**
     * Passed to DirectoryUtils.getDirectoryJSONFromFile to find the stored directory file.
     */
    private String currentDirectoryURL = "";
    private Gson gson;
    /**
     * Zero, the intent default, means no single attendee was requested, so the full list is shown.
     */
    private int currentAttendeeID;
    private LinearLayoutManager mLayoutManager;
    /**
     * filterNames, filterKeys and fields are filled together, so index i of each describes the
     * same filterable field. buildItemList depends on them keeping the same length and order.
     */
    private ArrayList<String> filterNames = new ArrayList<>();
    private ArrayList<String> filterValues = new ArrayList<>();
    private ArrayList<String> filterKeys = new ArrayList<>();
    private ArrayList<String> subtitleNames = new ArrayList<>();
    private FiltersAdapter itemAdapter;
    private Menu actionMenu;
    MenuItem searchMenuItem;
    /**
     * Read by onCreateOptionsMenu. It turns false when the filter JSON fails to parse.
     */
    private boolean showFilterButton = true;
    /**
     * Holds each filterable field object whole, so buildSubItemList can later read its "values"
     * array by the same index as filterNames.
     */
    private JSONArray fields = new JSONArray();

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_directory);

        // init subcomponents
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The title stays blank until initializeAllUIAndData sets it to the directory name.
        getSupportActionBar().setTitle("");

        // Must run after setContentView and after the home-as-up call: it looks up views of this
        // layout and tints the toolbar's navigation icon, which that call supplies.
        applyEventTheme();

        // The directory is loaded on every creation, recreation too, since this instance's list,
        // adapter and filters are built from it.
        if (getIntent() != null) {
            currentDirectoryURL = getIntent().getStringExtra("directory_url");
            // Any non-zero id switches the screen into single-attendee mode once the directory has
            // loaded.
            currentAttendeeID = getIntent().getIntExtra("current_directory_attendee", 0);
            asyncPrepareDirectory(currentDirectoryURL);
        }

        filterDrawer.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
            }

            @Override
            public void onDrawerOpened(View drawerView) {
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                // Each close applies the selections held by FilterValuesAdapter.
                // invalidateOptionsMenu follows the filtering so the rebuilt menu sees the new
                // list sizes when it colours the filter icon.
                filterDirectories(FilterValuesAdapter.getSelectedFiltersList());
                invalidateOptionsMenu();
            }

            @Override
            public void onDrawerStateChanged(int newState) {
            }
        });

        clearFilters.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Resets the selections and the parallel lists, then rebuilds the drawer from the
                // JSON so every value shows unselected. The attendee list itself changes on the
                // next drawer close. With nothing selected, filterDirectories finds no matches and
                // the full directory is shown again.
                FilterValuesAdapter.clearSelectedFiltersList();
                filterKeys.clear();
                filterNames.clear();
                filterValues.clear();
                fields = new JSONArray();
                setUpFilters();
                filteredAttendeeList.clear();
            }
        });

        closeDrawerButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                filterDrawer.closeDrawers();
            }
        });

        emptyViewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing the drawer here also fires onDrawerClosed, so the current selections are
                // applied.
                filterDrawer.closeDrawers();

            }
        });
    }


    private void applyEventTheme() {
        EventTheme theme = EventTheme.INSTANCE;

        // The status bar takes the same colour as the toolbar background.
        ExtensionsKt.coloredStatusBarMode(this, theme.getNavBarBackgroundColor(), null);

        Toolbar toolbar = findViewById(R.id.default_toolbar);
        toolbar.setTitleTextColor(theme.getNavBarTextColor());
        toolbar.setBackgroundColor(theme.getNavBarBackgroundColor());
        toolbar.getNavigationIcon().setColorFilter(theme.getNavBarTextColor(), PorterDuff.Mode.SRC_ATOP);

        // apply theme on filter/drawer components
        filterDrawer.setBackgroundColor(theme.getContentBackgroundColor());
        filterLabelContainer.setBackgroundColor(theme.getContentBackgroundColor());
        filterRecyclerView.setBackgroundColor(theme.getContentBackgroundColor());

        TextView filterLabelView = findViewById(R.id.filters_label);
        filterLabelView.setTextColor(theme.getPrimaryTextColor());

        // Tinting keeps the button's own background shape and only changes its colour.
        clearFilters.setBackgroundTintList(ColorStateList.valueOf(theme.getPrimaryColor()));
        clearFilters.setTextColor(theme.getPrimaryTextColor());

        // Guarded because the button may have no background drawable to tint.
        if (closeDrawerButton.getBackground() != null) {
            closeDrawerButton.getBackground().setColorFilter(theme.getPrimaryColor(), PorterDuff.Mode.SRC_ATOP);
        }

        ImageView logoView = findViewById(R.id.logo);
        // The layout may have no logo view, in which case the image load is skipped.
        if (logoView != null) {
            Picasso.with(this).load(EventRepository.INSTANCE.getEventLogo()).into(logoView);
        }

        labelNoResults.setTextColor(theme.getPrimaryTextColor());
        progressBar.setIndeterminateTintList(ColorStateList.valueOf(theme.getNavBarBackgroundColor()));
    }

    private void asyncPrepareDirectory(String directoryUrl) {
        // The spinner is hidden again in onPostExecute on both the failure and the success path.
        progressBar.setVisibility(View.VISIBLE);

        new AsyncTask<String, Void, Directory>() {
            @Override
            protected Directory doInBackground(String... strings) {
                // Reading the file happens off the main thread. The static field is set here so
                // that setUpFilters, posted just below, can parse the same text.
                directoryJSON = DirectoryUtils.getDirectoryJSONFromFile(strings[0]);
                if (directoryJSON != null && !TextUtils.isEmpty(directoryJSON)) {
                    // setUpFilters touches views, so it is posted to the UI thread. It may run
                    // while the directory is still being parsed below.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setUpFilters();
                        }
                    });
                    return DirectoryUtils.getDirectoryFromJSON(directoryJSON);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Directory result) {
                // Stored statically, so later rebuilds and filterDirectories read this same
                // Directory.
                directory = result;
                // A missing or empty directory file leaves nothing to show.
                if (directory == null) {
                    progressBar.setVisibility(View.GONE);
                    return;
                }

                Integer directoryId = directory.getData().getId();
                String eventStringId = EventRepository.INSTANCE.getCurrentEvent().getmId();
                DatadogLogger.log("events/" + eventStringId + "/directories/" + directoryId);

                // Passing null makes setUpAttendeesList show the whole directory, unless an
                // attendee id was requested.
                initializeAllUIAndData(null);
                // Runs after the list is set up, because it needs attendeeList to be filled.
                setUpSubtitles();

                progressBar.setVisibility(View.GONE);
            }
        }.execute(directoryUrl);
    }

    private void setUpSubtitles() {
        // Any exception from the subtitle step is ignored, and the list stays as it was built.
        try {
            if (directoryJSON != null && !directoryJSON.isEmpty()) {
                if (attendeeList != null && !attendeeList.isEmpty()) {
                    ExtensionsKt.setAttendeeSubtitles(directoryJSON, attendeeList);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Appends one entry per filterable field to the parallel lists and installs a new
     * FiltersAdapter. Callers that rebuild clear those lists first, as the clear-all button does.
     */
    private void setUpFilters() {
        try {
            JSONObject jsonObj = new JSONObject(directoryJSON);
            if (jsonObj.has("data")) {
                JSONObject dataObject = jsonObj.getJSONObject("data");

                if (dataObject.has("filterable_fields")) {
                    // Set to true whenever the data declares filterable fields, so a later
                    // successful parse shows the button again.
                    showFilterButton = true;

                    JSONObject filterObject = dataObject.getJSONObject("filterable_fields");
                    JSONArray filterArray = filterObject.names();

                    for (int i = 0; i < filterArray.length(); i++) {
                        String filterKey = filterArray.getString(i);
                        if (filterObject.has(filterKey)) {

                            JSONObject fieldObject = filterObject.getJSONObject(filterKey);
                            String label = fieldObject.getString("label");
                            String values = fieldObject.getString("values");

                            filterNames.add(label);
                            filterValues.add(values);
                            filterKeys.add(filterKey);
                            // The whole field object is kept so buildSubItemList can read its
                            // values array by the same index.
                            fields.put(fieldObject);
                        }
                    }
                }



                // This is the same view as filterRecyclerView. Each call replaces its adapter, so
                // earlier adapter state is dropped.
                RecyclerView recyclerView = findViewById(R.id.filter_recyclerview);
                RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
                itemAdapter = new FiltersAdapter(buildItemList());
                recyclerView.setAdapter(itemAdapter);
                recyclerView.setLayoutManager(layoutManager);


            }
        } catch (JSONException e) {
            e.printStackTrace();
            // On malformed filter JSON, the filter item is hidden and the drawer is locked closed.
            // The menu is rebuilt so onCreateOptionsMenu sees showFilterButton as false.
            showFilterButton = false;
            filterDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            invalidateOptionsMenu();
        }
    }

    /**
     * Builds one Filters group per field, each with its values as sub-items, taken from fields at
     * the same index as filterNames. For example, two fields give two groups. A JSON error
     * anywhere returns null instead of a partial list.
     */
    private List<Filters> buildItemList() {
        List<Filters> itemList = new ArrayList<Filters>();

        try {
            for (int i = 0; i < filterNames.size(); i++) {
                itemList.add(new Filters(filterNames.get(i), buildSubItemList(fields.getJSONObject(i),
                        filterNames.get(i), filterKeys.get(i))));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

        return itemList;

    }

    /**
     * Turns each entry of the field's "values" array into an unselected FilterValues that carries
     * the key, the label and the value. For example, values ["A","B"] under key k give (k, label,
     * "A", false) and (k, label, "B", false). A missing or non-array "values" returns null.
     */
    private List<FilterValues> buildSubItemList(JSONObject obj, String title, String filterKeyName) {
        JSONArray valuesArray = null;
        List<FilterValues> subItemList = new ArrayList<FilterValues>();

        try {
            valuesArray = obj.getJSONArray("values");
            for (int i = 0; i < valuesArray.length(); i++) {
                subItemList.add(new FilterValues(filterKeyName, title, valuesArray.getString(i), false));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

        return subItemList;
    }

    /**
     * The argument goes straight to setUpAttendeesList, where null or an empty list means the
     * whole directory. The click listener is attached again to each newly built adapter.
     */
    private void initializeAllUIAndData(List<Attendee> attendeeList) {
        // Change the ActionBar name to the actual Directory name
        String directoryName = directory.getData().getName();
        if (directoryName != null && !TextUtils.isEmpty(directoryName)) {
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setTitle(directoryName);
            }
        }

        // If there was an attendeeID extra passed in, then open that one directly
        if (currentAttendeeID != 0) {
            initSpecificAttendee();
        } else {
            setUpAttendeesList(attendeeList);
            directoryAdapter.setOnItemClickListener(new DirectoryAdapter.onItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    // The row is looked up in the adapter's own copy, which may be sorted or
                    // narrowed by search, so the position matches what is on screen.
                    Attendee attendee = directoryAdapter.getItem(position);

                    // DATADOG
                    Integer dirId = directory.getData().getId();
                    Integer attendeeId = attendee.getEventAttendeeId();
                    String eventStringId = EventRepository.INSTANCE.getCurrentEvent().getmId();

                    // This flag picks between the web view screen, which gets only the two ids,
                    // and the native details screen, which gets the serialized attendee.
                    boolean useNativeDirectory = EventRepository.INSTANCE.getShowNativeDirScreen();
                    if (!useNativeDirectory) {
                        Intent intent = new Intent(DirectoryActivity.this, DirectoryWebViewActivity.class);
                        intent.putExtra(DirectoryWebViewActivity.ARG_DIR_ID, dirId);
                        intent.putExtra(DirectoryWebViewActivity.ARG_DIR_ATTENDEE_ID, attendeeId);
                        startActivity(intent);
                    } else {
                        // Only the native branch logs the attendee path.
                        String url = "events/" + eventStringId + "/directories/" + dirId + "/attendee/" + attendeeId;
                        DatadogLogger.log(url);

                    Intent attendeeDetailsIntent = new Intent(DirectoryActivity.this, DirectoryDetails.class);
                    Gson gson = new Gson();
                    attendeeDetailsIntent.putExtra(CURRENT_ATTENDEE, gson.toJson(attendee));
                    if (displayFields != null) {
                        attendeeDetailsIntent.putExtra(DISPLAY_FIELDS, gson.toJson(displayFields));
                    }
                    // Setup transition on Details Activity load
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        ImageView attendeeProfile = view.findViewById(R.id.attendee_profile);
                        TextView attendeeName = view.findViewById(R.id.full_name);

                        Pair<View, String> attendeeImageViewTransition = Pair.create(attendeeProfile,
                                attendeeProfile.getTransitionName());
                        Pair<View, String> attendeeNameTextViewTransition = Pair.create(attendeeName,
                                attendeeName.getTransitionName());

                        ActivityOptionsCompat activityOptionsCompat =
                                ActivityOptionsCompat.makeSceneTransitionAnimation(DirectoryActivity.this,
                                        attendeeImageViewTransition, attendeeNameTextViewTransition);
                        startActivity(attendeeDetailsIntent, activityOptionsCompat.toBundle());
                    } else {
                        startActivity(attendeeDetailsIntent);
                    }
                    }
                }
            });
        }
    }

    /**
     * Single-attendee mode builds no list or adapter, so directoryAdapter is not created by this
     * path.
     */
    private void initSpecificAttendee() {
        gson = new Gson();
        attendeeList = new ArrayList<>();
        if (directory != null) {
            // attendeeList points at the directory's own list here, not a copy.
            attendeeList = directory.getData().getAttendees();

            if (directory.getData().getDisplayFields() != null) {
                displayFields = directory.getData().getDisplayFields();
            }

            openSpecificAttendee();
        }
    }

    /**
     * A linear search for the first attendee whose id equals the requested one. Only that first
     * match is opened.
     */
    private void openSpecificAttendee() {
        for (Attendee item : attendeeList) {
            // currentAttendeeID is boxed to an Integer, so equals compares the two ids by value.
            if (item.getEventAttendeeId().equals(currentAttendeeID)) {
                Intent detailsIntent = new Intent(this, DirectoryDetails.class);
                Gson gson = new Gson();

                detailsIntent.putExtra(CURRENT_ATTENDEE, gson.toJson(item));
                if (displayFields != null) {
                    detailsIntent.putExtra(DISPLAY_FIELDS, gson.toJson(displayFields));
                }

                // pass the attendee full name to the details screen
                item.setFullName(item.getFirstName().trim() + " " + item.getLastName().trim());
                detailsIntent.putExtra(CURRENT_ATTENDEE_FULLNAME, item.getFullName());
                detailsIntent.putExtra("current_directory_attendee", currentAttendeeID);

                startActivity(detailsIntent);
                return;
            }
        }
        // No attendee has the requested id, so the screen closes.
        super.onBackPressed();
    }

    /**
     * The parameter shadows the static filteredAttendeeList, and only the parameter is checked
     * here. A null or empty argument shows the whole directory.
     */
    private void setUpAttendeesList(List<Attendee> filteredAttendeeList) {
        gson = new Gson();
        attendeeList = new ArrayList<>();
        if (directory != null) {
            // A non-empty filter result becomes attendeeList itself, not a copy. The adapter gets
            // its own copy to sort, so the directory's list keeps the order of the raw JSON that
            // filterDirectories walks in step with it.
            if (filteredAttendeeList != null && filteredAttendeeList.size() > 0) {
                attendeeList = filteredAttendeeList;
            } else {
                attendeeList = directory.getData().getAttendees();
            }

            if (directory.getData().getDisplayFields() != null) {
                displayFields = directory.getData().getDisplayFields();
                for (Attendee item : attendeeList) {
                }
            }

            // A new layout manager and adapter replace the old ones on every rebuild, so the
            // scroll position starts again at the top.
            mRecyclerView.setHasFixedSize(true);
            mLayoutManager = new LinearLayoutManager(this);
            mRecyclerView.setLayoutManager(mLayoutManager);

            directoryAdapter = new DirectoryAdapter(new ArrayList<>(attendeeList));
            mRecyclerView.setAdapter(directoryAdapter);

            directoryAdapter.setFilterResultsHandler(result -> {
            });
        }
    }

    @Override
    public void onBackPressed() {
        // Close the search view first if it is open
        if (HIDE_MENU) {
            // Clearing the query restores the adapter's full contents before the search field is
            // hidden.
            directoryAdapter.getFilter().filter("");
            hideSearchView();
        } else {
            // Leaving the screen drops the filter results, the subtitle names and the static
            // selections, so the next time the directory opens it shows no earlier filters.
            mRecyclerView.removeAllViewsInLayout();
            mRecyclerView.removeAllViews();
            filteredAttendeeList.clear();
            subtitleNames.clear();
            FilterValuesAdapter.clearSelectedFiltersList();
            super.onBackPressed();
        }
    }

    /**
     * Runs again after each invalidateOptionsMenu, so the icons show the current filter state.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the Menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_directory, menu);
        actionMenu = menu;

        searchMenuItem = menu.findItem(R.id.action_search);
        Integer navBarTextColor = EventTheme.INSTANCE.getNavBarTextColor();
        if (navBarTextColor != null) {
            searchMenuItem.setIconTintList(ColorStateList.valueOf(navBarTextColor));
        }

        if (showFilterButton) {
            actionMenu.findItem(R.id.action_filter).setIcon(new IconDrawable(this,
                    FontAwesomeIcons.fa_filter).color(EventTheme.INSTANCE.getNavBarTextColor()).actionBarSize());

            // The icon gets the selected colour when both lists have the same size. After a filter
            // with matches, setUpAttendeesList makes attendeeList the filtered list itself, so the
            // sizes are equal. With no matches, an empty filtered list against the full directory
            // leaves the icon plain.
            if (filteredAttendeeList != null && attendeeList != null &&
                    filteredAttendeeList.size() == attendeeList.size()) {
                actionMenu.findItem(R.id.action_filter).setIcon(new IconDrawable(this,
                        FontAwesomeIcons.fa_filter).colorRes(R.color.filter_item_selected).actionBarSize());
            }

        } else {
            actionMenu.findItem(R.id.action_filter).setVisible(false);
        }
        actionMenu.findItem(R.id.action_sort).setIcon(new IconDrawable(this,
                FontAwesomeIcons.fa_sort_alpha_desc).color(EventTheme.INSTANCE.getNavBarTextColor()).actionBarSize());
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // Up goes through onBackPressed, so an open search is closed first and the shared
            // filter state is cleared on leaving.
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.action_search:
                setupSearchView();
                return true;
            case R.id.action_filter:
                setUpFiltersSideNav();
                return true;
            case R.id.action_sort:
                displaySortDialog();
                return true;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void setupSearchView() {
        // Set first, so that back presses close the search from now on.
        HIDE_MENU = true;
        mSearchView.setVisibility(View.VISIBLE);
        // The search icon is hidden while the field is shown, and hideSearchView shows it again.
        searchMenuItem.setVisible(false);

        EditText searchEditText = mSearchView.findViewById(R.id.search_src_text);
        if (searchEditText != null) {
            searchEditText.setBackgroundColor(Color.parseColor("#FFFFFF"));
            searchEditText.setTextColor(Color.parseColor("#000000"));
            searchEditText.setHintTextColor(getResources().getColor(R.color.dialog_background));
        }

        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        // The searchable configuration comes from this activity's component in the manifest.
        mSearchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        // Not iconified means the field opens expanded, ready for typing.
        mSearchView.setIconified(false);
        mSearchView.setQueryHint(getString(R.string.search_hint));

        mSearchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                mSearchView.clearFocus();
                return true;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // Every keystroke filters the adapter's copy through its Filter. The directory's
                // own list is left alone.
                directoryAdapter.getFilter().filter(s);
                return true;
            }
        });

        mSearchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                directoryAdapter.getFilter().filter("");
                hideSearchView();
                // Returning false lets SearchView carry out its default close as well.
                return false;
            }
        });
    }

    private void hideSearchView() {
        HIDE_MENU = false;
        mSearchView.setVisibility(View.GONE);
        searchMenuItem.setVisible(true);
    }


    /**
     * The dialog's item index goes straight to updateListOrder: 0 for first name, 1 for last name.
     * While no adapter exists, as in single-attendee mode, the choice is ignored.
     */
    private void displaySortDialog() {
        AlertDialogUtils.showAlertDialogWithMenuItems(this, getString(R.string.sort_by),
                new String[]{getString(R.string.first_name), getString(R.string.last_name)},
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                        if (item == 0) {
                            if (directoryAdapter != null) {
                                directoryAdapter.updateListOrder(item);
                            }
                        } else if (item == 1) {
                            if (directoryAdapter != null) {
                                directoryAdapter.updateListOrder(item);
                            }
                        }
                    }
                });
    }

    /**
     * Displays a side navigation with filter options
     */
    private void setUpFiltersSideNav() {
        if (filterDrawer != null) {
            // The drawer opens from the end edge. Closing it again triggers filtering through the
            // listener set in onCreate.
            filterDrawer.openDrawer(Gravity.END);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onConnectionChange(ConnectionQuality quality) {
    }


    private static List<Attendee> getAttendeeList() {
        return attendeeList;
    }

    /**
     * For each selected or deselected entry, walks the directory's attendees in step with the raw
     * "attendees" JSON array and looks for the entry's key/value text inside each attendee's JSON.
     * Any selected match adds the attendee once, and a deselected match removes it, so list order
     * matters. For example, with (city, Paris, selected) followed by (role, Speaker, not
     * selected), an attendee matching both is added and then removed.
     */
    private void filterDirectories(ArrayList<SelectedFilters> allSelected) {

        filterKeys.clear();
        filterNames.clear();
        filterValues.clear();
        // Each run starts from an empty result, so matches from the previous close do not carry
        // over.
        filteredAttendeeList.clear();

        for (int i = 0; i < allSelected.size(); i++) {
            try {
                // The JSON is parsed again once for every entry in allSelected.
                JSONObject jsonObj = new JSONObject(directoryJSON);
                if (jsonObj.has("data")) {
                    JSONObject dataObject = jsonObj.getJSONObject("data");
                    if (dataObject.has("attendees")) {
                        JSONArray dataAttendeeArray = dataObject.getJSONArray("attendees");

                        // Pointing attendeeList at the directory's list before looping means the
                        // loop never iterates filteredAttendeeList while it is changed below, even
                        // if the two were the same object.
                        attendeeList = directory.getData().getAttendees();
                        int counter = 0;
                        // counter ties the n-th Attendee to the n-th JSON element, so both must
                        // keep the same order.
                        for (Attendee item : attendeeList) {
                            // For key city and value Paris, the three patterns are "city":"Paris",
                            // then \"city\":\"Paris\" for JSON held inside a string, then
                            // \"city\":Paris for unquoted values.
                            String singleSelectedFilter = "\"" + allSelected.get(i).getFilterKeyName() + "\":\"" + allSelected.get(i).getSubItemTitle() + "\"";
                            String singleSelectedFilterBackslash = "\\\"" + allSelected.get(i).getFilterKeyName() + "\\\":\\\"" + allSelected.get(i).getSubItemTitle() + "\\\"";
                            //this is to capture filter values that don't have embedded quotes (i,e it's just a string, not an array of strings)
                            String singleSelectedFilterBackslashNoQuotes = "\\\"" + allSelected.get(i).getFilterKeyName() + "\\\":" + allSelected.get(i).getSubItemTitle();
                            // getString returns the element's JSON text, which makes a plain
                            // substring search possible.
                            if (dataAttendeeArray.getString(counter).contains(singleSelectedFilter) ||
                                    dataAttendeeArray.getString(counter).contains(singleSelectedFilterBackslash) ||
                                    dataAttendeeArray.getString(counter).contains(singleSelectedFilterBackslashNoQuotes)) {

                                //if the filter is not selected, then remove the attendee
                                if (!allSelected.get(i).isSelected()) {
                                    filteredAttendeeList.remove(item);
                                } else {
                                    //if it's a new item, then add it
                                    if (!filteredAttendeeList.contains(item)) {
                                        filteredAttendeeList.add(item);
                                    }
                                }
                            }

                            counter++;
                        }
                    }
                }
            } catch (JSONException e) {
                // A parse error skips only this entry. Results from the earlier entries are kept.
                e.printStackTrace();
            }
        }

        // Matches show only those attendees. No selections or no matches bring back the whole
        // directory.
        if (filteredAttendeeList.size() > 0) {

            initializeAllUIAndData(filteredAttendeeList);
        } else {
            initializeAllUIAndData(null);
        }

    }

    /**
     * An event bus subscriber for download results. The event's index is an adapter position, and
     * -1 is skipped.
     */
    @Subscribe
    public void downloadStatusEvent(final DownloadsEvent event) {
        if (event.status == DownloadsEvent.DOWNLOAD_SUCCESS) {
            if (directoryAdapter != null && event.index != -1) {
                // The event may arrive off the main thread, so the row refresh is posted to the UI
                // thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        directoryAdapter.notifyItemChanged(event.index);
                    }
                });
            }
        }
    }

}
