/*
 * Shows one directory attendee's profile screen from JSON passed in the launching intent. onCreate
 * decodes the attendee and the display-field configuration with Gson, rebuilds the attendee's map
 * of all fields from the raw JSON, then fills the header (picture or initials tile, name,
 * subtitle) and a list of detail rows. Tapping an email or phone row opens a mail composer or
 * dialer, while a link inside a row opens EventsWebViewActivity. When the intent carried a nonzero
 * current_directory_attendee id, back and up navigation return to EventsWebViewActivity instead of
 * simply finishing.
 */
package com.gallerex.android.webview.directory;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.style.URLSpan;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.gallerex.android.api.model.directories.Attendee;
import com.gallerex.android.api.model.directories.DisplayFields;
import com.gallerex.android.api.model.events.EventTheme;
import com.gallerex.android.ui.BaseActivity;
import com.gallerex.android.util.PrefUtils;
import com.gallerex.android.webview.EventsWebViewActivity;
import com.facebook.network.connectionclass.ConnectionQuality;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.galberio.eventapp.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DirectoryDetails extends BaseActivity {

    private static final String TAG = "DirectoryDetails";

    private static final String STATE_CURRENT_ATTENDEE = "state_current_attendee";
    private static final String STATE_DISPLAY_FIELDS = "state_display_fields";

    /**
     * Raw attendee JSON from the "current_attendee" extra, kept so the all-fields map can be
     * parsed from it as well as the Gson model.
     */
    private String currentAttendeeJSON;
    private String displayFieldsString;
    /**
     * A nonzero value decides where back and up navigation go; it is zero when the extra is
     * absent.
     */
    private int currentAttendeeID;
    private Gson gson = new Gson();
    /**
     * Null when no usable "display_fields" extra was given; the header subtitle then falls back to
     * job title and organization, and the detail list stays empty.
     */
    private DisplayFields displayFields;
    private Attendee currentAttendee;
    /**
     * Rows shown by the recycler view: either produced by displayFields or an empty list.
     */
    private List<DetailsData> detailsDataList;

    @BindView(R.id.collapsing_toolbar)
    CollapsingToolbarLayout collapsingToolbarLayout;
    @BindView(R.id.attendee_detail_profile)
    ImageView attendeeImage;
    @BindView(R.id.full_name)
    TextView fullName;
    @BindView(R.id.job_title)
    TextView jobTitle;
    @BindView(R.id.attendee_details_recycler_view)
    RecyclerView mRecyclerView;
    private DirectoryDetailsAdapter directoryDetailsAdapter;
    private LinearLayoutManager mLayoutManager;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_directory_details);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Read on recreation too: the extras are the screen's only source of its attendee.
        if (getIntent() != null) {
            currentAttendeeJSON = getIntent().getStringExtra("current_attendee");
            displayFieldsString = getIntent().getStringExtra("display_fields");
            currentAttendeeID = getIntent().getIntExtra("current_directory_attendee", 0);
        }
        // A missing or empty extra leaves displayFields null, which selects the fallback paths in
        // setUpAttendeeUI and setUpAttendeeData.
        if (displayFieldsString != null && !TextUtils.isEmpty(displayFieldsString)) {
            displayFields = gson.fromJson(displayFieldsString, DisplayFields.class);
        }
        if (currentAttendeeJSON != null && !TextUtils.isEmpty(currentAttendeeJSON)) {
            // The all-fields map is rebuilt from the raw JSON's "allFieldsMap" object and set on
            // the model before setUpAttendeeUI reads the attendee.
            currentAttendee = gson.fromJson(currentAttendeeJSON, Attendee.class);
            currentAttendee.setAllFieldsMap(
                    setUpAttendeeAllFieldsMap(currentAttendeeJSON));
            setUpAttendeeUI();
        }

        // A transparent expanded title keeps the toolbar title hidden while the header is open, so
        // the name shows only in fullName; once collapsed, the title appears in white.
        collapsingToolbarLayout.setExpandedTitleColor(getResources().getColor(android.R.color.transparent));
        collapsingToolbarLayout.setCollapsedTitleTextColor(getResources().getColor(R.color.app_white));
        // Runs even when no attendee was decoded; it then does nothing and the list gets no
        // adapter.
        setUpAttendeeData();
    }

    /**
     * Copies each key of the nested "allFieldsMap" object into a string map, converting non-string
     * values with getString, e.g. {"allFieldsMap":{"vip":"yes","age":30}} gives vip to "yes" and
     * age to "30". Returns an empty map when the key is absent or the JSON is malformed, and on a
     * failure partway through it keeps the entries read so far.
     */
    private Map<String, String> setUpAttendeeAllFieldsMap(String attendeeJSON) {
        Map<String, String> allFieldsMap = new HashMap<>();
        try {
            JSONObject jsonObject = new JSONObject(attendeeJSON);
            if (jsonObject.has("allFieldsMap")) {
                JSONObject fieldsJSON = jsonObject.getJSONObject("allFieldsMap");
                Iterator iterator = fieldsJSON.keys();
                while (iterator.hasNext()) {
                    String key = (String) iterator.next();
                    String value = fieldsJSON.getString(key);
                    allFieldsMap.put(key,value);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return allFieldsMap;
    }

    /**
     * Fills the header with the picture, the name and a one- or two-part subtitle in jobTitle.
     * Does nothing when no attendee was decoded.
     */
    private void setUpAttendeeUI() {
        if (currentAttendee != null) {
            String fullNameAttendee = null;
            String topFieldOne = "";
            String topFieldTwo = "";
            String attendeeJobTitle = "";
            // These flags are set to 1 when job title or organization is non-empty, and together
            // they choose the separator used below.
            int jobTitleNoEmpty = 0;
            int organizationNoEmpty = 0;
            String organization = "";

            String profilePictureUrl = (String) currentAttendee.getUserAvatarUrl();

            // Any non-null URL goes to Picasso, with the default graphic shown on failure. The
            // initials tile is built only when there is no URL and both names are non-empty;
            // otherwise the image keeps its layout default.
            if (profilePictureUrl != null) {
                Picasso.with(attendeeImage.getContext())
                        .load(profilePictureUrl)
                        .error(R.drawable.default_user_graphic)
                        .into(attendeeImage);
            } else if (!TextUtils.isEmpty(currentAttendee.getFirstName()) && !TextUtils.isEmpty(currentAttendee.getLastName())) {
                EventTheme theme = EventTheme.INSTANCE;
                // Takes the first letter of the first and last names, e.g. "ada" and "lovelace"
                // give "AL". Without both names no tile is drawn.
                String initials = currentAttendee.getFirstName().toUpperCase().toCharArray()[0] + String.valueOf(currentAttendee.getLastName().toUpperCase().toCharArray()[0]);
                TextDrawable drawable = TextDrawable.builder()
                        .beginConfig()
                        .textColor(theme.getPrimaryTextColor())
                        .endConfig()
                        .buildRect(initials, theme.getPrimaryColor());

                if (attendeeImage != null) {
                    // post defers setting the drawable until the view's message queue runs it.
                    attendeeImage.post(() -> attendeeImage.setImageDrawable(drawable));
                }
            }

            if (currentAttendee.getFullName() != null) {
                fullNameAttendee = currentAttendee.getFullName();
            } else {
                // Falls back to the "current_fullname" extra when the model has no full name; if
                // both are missing or empty, the name view and the toolbar title keep their layout
                // text.
                fullNameAttendee = getIntent().getStringExtra("current_fullname");
            }

            if (fullNameAttendee != null && !TextUtils.isEmpty(fullNameAttendee)) {
                fullName.setText(fullNameAttendee);
                collapsingToolbarLayout.setTitle(fullNameAttendee);
            }

            if (displayFields != null) {
                // The first part of the subtitle is the attendee's value under the configured
                // top-field-one key. Its presence also sets jobTitle visible or gone, although the
                // checks after the subtitle is built can still hide it.
                if (displayFields.getTopFieldOne() != null && displayFields.getValueForKey(displayFields.getTopFieldOne(), currentAttendee) != null) {
                    topFieldOne = displayFields.getValueForKey(displayFields.getTopFieldOne(), currentAttendee).toString();
                    if (!TextUtils.isEmpty(topFieldOne)) {
                        jobTitle.setVisibility(View.VISIBLE);
                    } else {
                        jobTitle.setVisibility(View.GONE);
                    }
                }
                if (displayFields.getTopFieldTwo() != null && displayFields.getValueForKey(displayFields.getTopFieldTwo(), currentAttendee) != null) {
                    topFieldTwo = displayFields.getValueForKey(displayFields.getTopFieldTwo(), currentAttendee).toString();
                }

                // The literal text "null" counts as empty. Two present parts give "Designer,
                // Acme", one alone gives just that part, and none leaves the subtitle as "".
                if (!topFieldOne.equals("null") && !TextUtils.isEmpty(topFieldOne) && !topFieldTwo.equals("null") && !TextUtils.isEmpty(topFieldTwo)) {
                    attendeeJobTitle = String.format("%s, %s", topFieldOne, topFieldTwo);
                } else if (!topFieldOne.equals("null") && !TextUtils.isEmpty(topFieldOne)) {
                    attendeeJobTitle = topFieldOne;
                } else if (!topFieldTwo.equals("null") && !TextUtils.isEmpty(topFieldTwo)) {
                    attendeeJobTitle = topFieldTwo;
                }
            } else {
                // Without display fields, the subtitle is built from job title and organization:
                // both non-empty give "Designer\nAcme" on two lines, one alone gives just that
                // value, and none gives "".
                attendeeJobTitle = (String) currentAttendee.getJobTitle();
                organization = (String) currentAttendee.getOrganization();

                if (attendeeJobTitle != null && !TextUtils.isEmpty(attendeeJobTitle)) {
                    jobTitleNoEmpty = 1;
                } else {
                    attendeeJobTitle = "";
                }
                if (organization != null && !TextUtils.isEmpty(organization)) {
                    organizationNoEmpty = 1;
                } else {
                    organization = "";
                }
                if (jobTitleNoEmpty == 1 && organizationNoEmpty == 1) {
                    attendeeJobTitle = attendeeJobTitle + "\n" + organization;
                } else {
                    attendeeJobTitle = attendeeJobTitle + organization;
                }
            }

            // An empty subtitle hides the view rather than leaving a blank line. The check after
            // it also hides text that is exactly "null" or "null, null".
            if (attendeeJobTitle != null && !TextUtils.isEmpty(attendeeJobTitle)) {
                jobTitle.setText(attendeeJobTitle);
            } else {
                jobTitle.setVisibility(View.GONE);
            }

            if (jobTitle.getText().equals("null") || jobTitle.getText().equals("null, null")) {
                jobTitle.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Builds the detail rows and wires up the recycler view. Rows come from generateUserData when
     * display fields exist, otherwise from an empty list. Without an attendee nothing is set up.
     */
    private void setUpAttendeeData() {
        if (currentAttendee != null) {
            if (displayFields != null) {
                detailsDataList = displayFields.generateUserData(currentAttendee);
            } else {
                detailsDataList = new ArrayList<>();
            }
            // use this setting to improve performance if you know that changes
            // in content do not change the layout size of the RecyclerView
            mRecyclerView.setHasFixedSize(true);

            // use a linear layout manager
            mLayoutManager = new LinearLayoutManager(this);
            mRecyclerView.setLayoutManager(mLayoutManager);

            // specify an adapter
            directoryDetailsAdapter = new DirectoryDetailsAdapter(detailsDataList);
            mRecyclerView.setAdapter(directoryDetailsAdapter);
            directoryDetailsAdapter.setOnItemClickListener(new DirectoryDetailsAdapter.onItemClickListener() {
                @Override
                public void onItemClick(View itemView, int position) {

                    // The row is looked up by adapter position at click time, so the listener
                    // reads the same list the adapter binds.
                    DetailsData data = directoryDetailsAdapter.getItem(position);
                    String dataToDial = data.getDataValue();

                    // Only email and phone rows react; a tap on any other row type is ignored.
                    switch (data.getDataType()) {
                        case DetailsData.TYPE_EMAIL:
                            Intent intent = new Intent(Intent.ACTION_SENDTO);
                            intent.setData(Uri.parse("mailto:" + dataToDial));
                            try {
                                // startActivity throws ActivityNotFoundException when nothing
                                // handles the intent; catching it keeps a tap from crashing the
                                // screen.
                                startActivity(intent);
                            } catch (Exception ex){
                             // no mail app available; ignore
                            }
                            break;

                        case DetailsData.TYPE_PHONE:
                            // ACTION_DIAL only opens the dialer with the number filled in; it does
                            // not place the call.
                            Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", dataToDial, null));
                            try {
                                startActivity(callIntent);
                            } catch (Exception ex){
                             // no dialer available; ignore
                            }
                            break;

                    }
                }

                @Override
                public void onURLSpanClick(URLSpan urlSpan) {
                    // A link in a row opens the in-app web view with the link URL and the stored
                    // current-event JSON. NEW_TASK with CLEAR_TOP removes the activities above an
                    // existing instance in its task.
                    Intent intent = new Intent(DirectoryDetails.this, EventsWebViewActivity.class);
                    intent.putExtra("new_intent_params", urlSpan.getURL());
                    intent.putExtra("current_event", PrefUtils.getPrefCurrentEventJson(DirectoryDetails.this));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
            });
        }
    }

    /**
     * For up (android.R.id.home), an id of zero just finishes the screen and consumes the event.
     * Otherwise it starts EventsWebViewActivity and still falls through to the superclass handler.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                if (currentAttendeeID == 0) {
                    finish();
                    return true;
                } else {
                    Intent intent = new Intent(DirectoryDetails.this, EventsWebViewActivity.class);
                    // CLEAR_TOP with SINGLE_TOP reuses an existing EventsWebViewActivity in the
                    // task, delivering the intent to its onNewIntent and removing this screen
                    // above it.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Changes in connection quality are not acted on by this screen.
     */
    @Override
    protected void onConnectionChange(ConnectionQuality bandwidth) {

    }

    /**
     * Back mirrors up navigation. With a nonzero attendee id it starts EventsWebViewActivity
     * without calling super; with id zero, the default back behavior finishes the screen.
     */
    @Override
    public void onBackPressed() {
        if (currentAttendeeID != 0) {
            Intent intent = new Intent(DirectoryDetails.this, EventsWebViewActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        } else {
            super.onBackPressed();
        }
    }
}
