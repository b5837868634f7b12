/*
 * Shows the current attendee's stored profile as editable rows and saves them. onCreate parses the
 * attendee JSON from the preferences and, if there is one, adds nine rows in a fixed order; with
 * no stored attendee the list stays empty. Save posts the whole row map as JSON, and on success
 * replaces the stored attendee JSON with the response's data before closing.
 */
package com.gallerex.android.webview.profile;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gallerex.android.api.RetroService;
import com.gallerex.android.api.model.directories.Attendee;
import com.gallerex.android.ui.BaseActivity;
import com.gallerex.android.util.Constants;
import com.gallerex.android.util.PrefUtils;
import com.gallerex.android.webview.directory.DetailsData;
import com.facebook.network.connectionclass.ConnectionQuality;
import com.google.gson.Gson;
import com.galberio.eventapp.R;

import java.io.IOException;
import java.util.LinkedHashMap;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The profile page (loadProfilePage): the current attendee's stored data as ProfileAdapter rows,
 * keyed by Constants.ProfileKeys, the header row first. Save sends the edited rows to
 * directory_override and stores the attendee the server returns.
 */
public class ProfileActivity extends BaseActivity {

    /**
     * Insertion-ordered, so the adapter sees the rows in the order addRow adds them.
     */
    private LinkedHashMap<String, DetailsData> profileData = new LinkedHashMap<>();
    /**
     * Parsed once in onCreate; saveProfile reads its event attendee id.
     */
    private Attendee attendee;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        attendee = new Gson().fromJson(PrefUtils.getPrefCurrentEventAttendeeJson(this), Attendee.class);
        if (attendee != null) {
            addRow(Constants.ProfileKeys.HEADER, attendee.getUserAvatarUrl(), DetailsData.TYPE_HEADER);
            addRow(Constants.ProfileKeys.FIRST_NAME, attendee.getFirstName(), DetailsData.TYPE_ITEM);
            addRow(Constants.ProfileKeys.LAST_NAME, attendee.getLastName(), DetailsData.TYPE_ITEM);
            addRow(Constants.ProfileKeys.EMAIL, attendee.getEmail(), DetailsData.TYPE_EMAIL);
            addRow(Constants.ProfileKeys.MOBILE_PHONE, attendee.getMobilePhone(), DetailsData.TYPE_PHONE);
            addRow(Constants.ProfileKeys.WORK_PHONE, attendee.getBusinessPhone(), DetailsData.TYPE_PHONE);
            addRow(Constants.ProfileKeys.COMPANY, attendee.getOrganization(), DetailsData.TYPE_ITEM);
            addRow(Constants.ProfileKeys.JOB_TITLE, attendee.getJobTitle(), DetailsData.TYPE_ITEM);
            addRow(Constants.ProfileKeys.BIO, attendee.getBio(), DetailsData.TYPE_ITEM);
        }

        RecyclerView recyclerView = findViewById(R.id.profile_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new ProfileAdapter(this, profileData));
    }

    private void addRow(String key, Object value, String type) {
        // A null value becomes an empty string and other values use toString, so every row holds a
        // non-null string.
        profileData.put(key, new DetailsData(key, value == null ? "" : value.toString(), type));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_profile, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up closes the screen without saving, and the save item sends the edits.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            case R.id.action_save_profile:
                saveProfile();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The adapter writes edits into the DetailsData objects of profileData, so the map holds them.
     */
    private void saveProfile() {
        Call<ResponseBody> call = RetroService.createRetrofitService(PrefUtils.getPrefUserToken(this))
                .updateProfileData(PrefUtils.getPrefCurrentEventId(this),
                        String.valueOf(attendee.getEventAttendeeId()), new Gson().toJson(profileData));
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // An unsuccessful response or a failure leaves the screen open with nothing shown,
                // so the user can try again.
                if (response.isSuccessful()) {
                    try {
                        // The response is expected as an object whose data member holds the
                        // updated attendee; a body that is not JSON or lacks data is only logged,
                        // and the screen stays open.
                        JSONObject jsonData = new JSONObject(response.body().string());
                        PrefUtils.setPrefCurrentEventAttendeeJson(ProfileActivity.this, jsonData.getString("data"));
                        // Closes only once the new attendee is stored.
                        finish();
                    } catch (IOException | JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
            }
        });
    }

    /**
     * Changes in connection quality need no reaction on this screen.
     */
    @Override
    protected void onConnectionChange(ConnectionQuality connectionQuality) {
    }
}
