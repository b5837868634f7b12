/*
 * Shows a summary of one event (image, title, date range and location) on the downloads screen.
 * onCreate decodes the event from the "current_event" argument, and onCreateView fills the bound
 * views from it, so that argument must be set before the view is created. Views are bound with
 * ButterKnife on inflation and released in onDestroyView.
 */
package com.gallerex.android.download;

import android.app.Fragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.gallerex.android.events.EventsListModel;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.galberio.eventapp.R;

public class DownloadsFragment extends Fragment {

    private static final String TAG = DownloadsFragment.class.getSimpleName();

    @BindView(R.id.download_item_image)
    ImageView downloadItemImage;
    @BindView(R.id.download_event_title)
    TextView downloadTitle;
    @BindView(R.id.download_event_date)
    TextView downloadDate;
    @BindView(R.id.download_event_location)
    TextView downloadLocation;
    @BindView(R.id.download_event_progress)
    TextView eventProgress;

    private EventsListModel.Event currentEvent;

    private boolean isRunning = false;

    private Unbinder unbinder;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Retain this fragment across configuration changes.
        setRetainInstance(true);

        Bundle dataBundle = getArguments();
        if(dataBundle != null){
            String selectedEventData = dataBundle.getString("current_event");
            Gson gson = new Gson();
            // The argument holds the event as a JSON string, which Gson maps to
            // EventsListModel.Event.
            currentEvent = gson.fromJson(selectedEventData, EventsListModel.Event.class);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // The flag is set on the first start and is not cleared anywhere in this class.
        if (!isRunning) {
            isRunning = true;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_downloads, container, false);
        unbinder = ButterKnife.bind(this, view);

        // Image
        String imageURL = currentEvent.getmImageUrl();
        if(imageURL != null && !TextUtils.isEmpty(imageURL)){
            // If loading fails, Picasso shows the default event drawable. With no URL, the image
            // view keeps what the layout gives it.
            Picasso.with(downloadItemImage.getContext())
                    .load(currentEvent.getmImageUrl())
                    .error(R.drawable.ic_default_event)
                    .into(downloadItemImage);
        }

        // Title
        String title = currentEvent.getmTitle();
        if(title != null && !TextUtils.isEmpty(title)){
            downloadTitle.setText(title);
        }

        // Date
        String startDate = currentEvent.getmStartDate();
        String endDate = currentEvent.getmEndDate();
        // Set without a null check, so a start date A with no end date shows as "A - null".
        downloadDate.setText(startDate + " - " + endDate);

        // Location
        String location = currentEvent.getmLocation();
        if(location != null && !TextUtils.isEmpty(location)){
            downloadLocation.setText(location);
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding on each view teardown drops references to the old views, which the retained
        // fragment would otherwise keep. The null check covers a teardown with no bound view.
        if (unbinder != null)
            unbinder.unbind();
    }
}
