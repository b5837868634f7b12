package com.gallerex.android.webview.profile;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gallerex.android.api.model.directories.Attendee;
import com.gallerex.android.ui.BaseActivity;
import com.gallerex.android.util.Constants;
import com.gallerex.android.util.PrefUtils;
import com.gallerex.android.webview.directory.DetailsData;
import com.facebook.network.connectionclass.ConnectionQuality;
import com.google.gson.Gson;
import com.galberio.eventapp.R;

import java.util.LinkedHashMap;

/**
 * The profile page (loadProfilePage): the current attendee's stored data as ProfileAdapter rows,
 * keyed by Constants.ProfileKeys, the header row first.
 */
public class ProfileActivity extends BaseActivity {

    private LinkedHashMap<String, DetailsData> profileData = new LinkedHashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Attendee attendee = new Gson().fromJson(PrefUtils.getPrefCurrentEventAttendeeJson(this), Attendee.class);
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
        profileData.put(key, new DetailsData(key, value == null ? "" : value.toString(), type));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onConnectionChange(ConnectionQuality connectionQuality) {
    }
}
