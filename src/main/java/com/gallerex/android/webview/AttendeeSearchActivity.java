/*
 * Lets the user pick attendees of the current event by typing into a chips input, which triggers a
 * server search, and tapping result rows to toggle them. Selection lives in a map keyed by event
 * attendee id and is mirrored as chips, while the result list shown in the RecyclerView is a
 * separate list whose rows carry a selected flag marked against that map. The starting selection
 * comes from a JSON intent extra, or from JSON saved in the bundle on recreation. The done action
 * returns the selection as JSON under the same extra key. Only the latest search call is kept, and
 * each text change cancels it before any new search starts.
 */
package com.gallerex.android.webview;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.gallerex.android.api.PaperlessAPI;
import com.gallerex.android.api.RetroService;
import com.gallerex.android.api.model.directories.Attendee;
import com.gallerex.android.api.model.directories.AttendeeSearch;
import com.gallerex.android.ui.BaseActivity;
import com.gallerex.android.util.PrefUtils;
import com.gallerex.android.webview.directory.DirectoryAdapter;
import com.facebook.network.connectionclass.ConnectionQuality;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pchmn.materialchips.ChipsInput;
import com.pchmn.materialchips.model.ChipInterface;
import com.galberio.eventapp.R;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AttendeeSearchActivity extends BaseActivity {

    private static final String TAG = "AttendeeSearchActivity";

    /**
     * Bundle keys for the JSON forms of the result list and the selection map.
     */
    private static final String ATTENDEE_LIST_STATE = "ATTENDEE_LIST";
    private static final String SELECTED_ATTENDEE_SET_STATE = "SELECTED_ATTENDEE_SET";

    /**
     * Current search results shown by the adapter. A successful response replaces it with a new
     * list, and resetList clears it in place.
     */
    private List<Attendee> attendeeList;
    /**
     * Source of truth for selection, keyed by getEventAttendeeId. Row flags and chips are kept in
     * step with it.
     */
    private Map<Integer, Attendee> selectedAttendees;

    @BindView(R.id.attendee_recycler_view)
    protected RecyclerView recyclerView;

    @BindView(R.id.chips_input)
    protected ChipsInput chipsInput;

    @BindView(R.id.default_toolbar)
    protected Toolbar toolbar;

    protected MenuItem doneMenuItem;

    private LinearLayoutManager mLayoutManager;
    private DirectoryAdapter adapter;
    /**
     * Most recent search request, kept so the next text change can cancel it.
     */
    private Call<AttendeeSearch> searchCall;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attendee_search);

        // On a fresh start the model is created and then seeded from the intent. On recreation
        // both come from the bundle instead, so the intent extra is not read again.
        if (savedInstanceState == null) {
            configureModel();
            configureIntent();
        } else {
            configureSavedState(savedInstanceState);
        }

        // The adapter wraps attendeeList, so the model must exist first. The chips listener is
        // attached only after the preloaded chips are added, so those chips never reach the
        // listener.
        configureList();
        configureChips();
        configureToolbar();
    }

    @Override
    protected void onConnectionChange(ConnectionQuality connectionQuality) {

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        Gson gson = new Gson();

        // A null or empty collection is not written. configureSavedState then finds no key and
        // falls back to a new empty collection.
        if(attendeeList != null && attendeeList.isEmpty() == false){
            String listString = gson.toJson(attendeeList);
            outState.putString(ATTENDEE_LIST_STATE, listString);
        }

        if(selectedAttendees != null && selectedAttendees.isEmpty() == false){
            String setString = gson.toJson(selectedAttendees);
            outState.putString(SELECTED_ATTENDEE_SET_STATE, setString);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_attendee_search, menu);

        doneMenuItem = menu.findItem(R.id.action_search);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_done:
                doneClicked();
                return true;
            // The up arrow hides the keyboard and then acts as back, without calling setResult.
            case android.R.id.home:
                hideKeyboard();
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /*
    Configuration Methods
     */

    private void configureModel(){
        this.selectedAttendees = new HashMap<>();
        this.attendeeList = new LinkedList<>();
    }

    private void configureIntent(){
        Intent intent = getIntent();
        if(intent != null && intent.getExtras() != null){

            Gson gson = new Gson();

            // The extra is a JSON array of Attendee. Each entry becomes selected and gets a chip
            // labelled with the full name when it is non-empty, otherwise the first name. A
            // repeated id overwrites the earlier map entry.
            String jsonList = intent.getExtras().getString("list_tagged_users");
            if(jsonList != null){
                List<Attendee> attendeeList = gson.fromJson(jsonList, new TypeToken<List<Attendee>>(){}.getType());
                for(Attendee attendee: attendeeList){
                    this.selectedAttendees.put(attendee.getEventAttendeeId(), attendee);

                    if(this.chipsInput != null){
                        this.chipsInput.addChip(
                                attendee.getEventAttendeeId(),
                                (Drawable) null,
                                (attendee.getFullName() != null && !TextUtils.isEmpty(attendee.getFullName()))? attendee.getFullName(): attendee.getFirstName(),
                                null);
                    }

                }
            }
        }
    }

    private void configureSavedState(Bundle savedInstanceState){

        Gson gson = new Gson();

        // the selected set is restored first so the restored list can be marked against it
        String setString = savedInstanceState.getString(SELECTED_ATTENDEE_SET_STATE);
        if(setString != null && !TextUtils.isEmpty(setString)){
            this.selectedAttendees = gson.fromJson(setString, new TypeToken<HashMap<Integer, Attendee>>(){}.getType());

            for(Attendee attendee: this.selectedAttendees.values()){
                if(this.chipsInput != null){
                    this.chipsInput.addChip(
                            attendee.getEventAttendeeId(),
                            (Drawable) null,
                            (attendee.getFullName() != null && !TextUtils.isEmpty(attendee.getFullName()))? attendee.getFullName(): attendee.getFirstName(),
                            null);
                }
            }

        } else {
            this.selectedAttendees = new HashMap<>();
        }

        // Deserialized rows are objects separate from the map values, so each row's flag is
        // recomputed from the map's keys.
        String listString = savedInstanceState.getString(ATTENDEE_LIST_STATE);
        if(listString != null && !TextUtils.isEmpty(listString)){
            this.attendeeList = gson.fromJson(listString, new TypeToken<LinkedList<Attendee>>(){}.getType());

            for(Attendee attendee: this.attendeeList){
                attendee.setSelected(this.selectedAttendees.containsKey(attendee.getEventAttendeeId()));
            }
        } else {
            this.attendeeList = new LinkedList<>();
        }
    }

    private void configureList(){
        // Without the view no adapter is created. The click listener checks for a null adapter.
        if(this.recyclerView == null){
            return;
        }

        this.mLayoutManager = new LinearLayoutManager(this);
        this.recyclerView.setLayoutManager(mLayoutManager);

        //adapter
        this.adapter = new DirectoryAdapter(this.attendeeList);
        this.recyclerView.setAdapter(this.adapter);
        this.adapter.setOnItemClickListener(this.onAttendeeClickListener);
    }

    private void configureChips(){
        if(this.chipsInput == null){
            return;
        }

        this.chipsInput.addChipsListener(this.chipsListener);
        this.chipsInput.setChipValidator(this.chipValidator);
    }

    private void configureToolbar(){
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.title_activity_attendee_search));
    }

    /*
    Request Methods
     */

    private void query(String term){
        // A service is built for each search, using the stored user token.
        PaperlessAPI paperlessAPI = RetroService.createRetrofitService(PrefUtils.getPrefUserToken(this));

        String eventId = PrefUtils.getPrefCurrentEventId(this);
        // With no current event no request is sent. searchCall keeps the previous call, which
        // onTextChanged has already cancelled.
        if(eventId == null) return;

        Call<AttendeeSearch> request = paperlessAPI.getAttendee(eventId, term);
        // The call is stored before enqueue so that a later text change can cancel it.
        searchCall = request;

        request.enqueue(new Callback<AttendeeSearch>() {
            @Override
            public void onResponse(Call<AttendeeSearch> call, Response<AttendeeSearch> response) {
                // Only 200 counts as success. Any other code clears the results and shows a toast.
                if(response.code() == 200){
                    List<Attendee> results = response.body().getData();

                    for(Attendee attendee: results){
                        // New results are marked against the selection, so attendees chosen
                        // earlier show as selected again.
                        attendee.setSelected(AttendeeSearchActivity.this.selectedAttendees.containsKey(attendee.getEventAttendeeId()));
                    }

                    AttendeeSearchActivity.this.attendeeList = results;
                    AttendeeSearchActivity.this.populateList();
                } else {
                    AttendeeSearchActivity.this.resetList();
                    Toast.makeText(AttendeeSearchActivity.this, "An error occurred while searching for an attendee", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<AttendeeSearch> call, Throwable t) {
                // A search replaced by newer text was cancelled and leaves the list alone.
                if (call.isCanceled()) return;
                AttendeeSearchActivity.this.resetList();
                Toast.makeText(AttendeeSearchActivity.this, "An error occurred while searching for an attendee", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /*
    List Display Methods
     */

    /**
     * clear attendee results and updates the list
     */
    private void resetList(){
        // This clears the current list object in place rather than replacing it, then pushes it to
        // the adapter.
        this.attendeeList.clear();
        this.populateList();
    }

    /**
     * Populates the list with the current list of attendees.
     */
    private void populateList() {
        this.adapter.updateListItems(this.attendeeList);
    }

    /**
     * Updates the selection state of the attendee and the chips view
     * @param attendee selected or deselected attendee
     * @param position attendee's position in the adapter
     */
    private void onSelectAttendee(Attendee attendee, int position){

        if(this.chipsInput == null){
            return;
        }

        // Toggle by id. For example, if id 42 is not in the map, it is put there, a chip is added
        // and the row is flagged true. A second tap removes both and flags the row false.
        boolean isSelected = true;

        // removes or adds an attendee to the selected set and chips view
        if(this.selectedAttendees.containsKey(attendee.getEventAttendeeId())){
            isSelected = false;
            this.selectedAttendees.remove(attendee.getEventAttendeeId());
            this.chipsInput.removeChipById(attendee.getEventAttendeeId());
        } else{
            this.selectedAttendees.put(attendee.getEventAttendeeId(), attendee);
            this.chipsInput.addChip(
                    attendee.getEventAttendeeId(),
                    (Drawable) null,
                    (attendee.getFullName() != null && !TextUtils.isEmpty(attendee.getFullName()))? attendee.getFullName(): attendee.getFirstName(),
                    null);
        }

        attendee.setSelected(isSelected);
        // Only the tapped row is redrawn.
        this.adapter.notifyItemChanged(position);
    }

    /*
    Click Handler Methods
     */

    private void doneClicked(){
        hideKeyboard();

        Intent intent = new Intent();

        // A non-null map returns RESULT_OK with its values as a JSON array under the key
        // configureIntent reads, so a caller can pass the result straight back in. An empty
        // selection gives an empty array.
        if (this.selectedAttendees != null) {
            Collection<Attendee> attendees = new LinkedList<>(this.selectedAttendees.values());
            String attendeesJson = new Gson().toJson(attendees);
            intent.putExtra("list_tagged_users", attendeesJson);
            setResult(RESULT_OK, intent);
        }
        else {
            setResult(RESULT_CANCELED, intent);
        }

        finish();
    }

    /*
    Listeners
    */

    private ChipsInput.ChipsListener chipsListener = new ChipsInput.ChipsListener() {
        @Override
        public void onChipAdded(ChipInterface chipInterface, int i) {

        }

        @Override
        public void onChipRemoved(ChipInterface chipInterface, int i) {

            // The containsKey check makes this do nothing for an id already removed from the map.
            // onSelectAttendee removes the map entry before it removes the chip.
            if (selectedAttendees.containsKey(chipInterface.getId())){
                Attendee attendee = selectedAttendees.remove(chipInterface.getId());
                attendee.setSelected(false);
                // A newer search holds its own objects for the same attendee, so its row is cleared too.
                for (Attendee row : attendeeList) {
                    // Rows are matched by id rather than by reference, because a newer search
                    // returns fresh objects for the same attendee.
                    if (chipInterface.getId().equals(row.getEventAttendeeId())) row.setSelected(false);
                }
                // The positions of the matching rows are not tracked, so the whole list is
                // redrawn.
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onTextChanged(CharSequence charSequence) {
            String query = charSequence.toString();

            // A search still in flight is for older text, so its answer is dropped.
            if (searchCall != null) searchCall.cancel();

            // A search needs at least two characters. For example, "jo" searches, while "j" or an
            // empty field clears the results.
            if(query.length() > 1){
                AttendeeSearchActivity.this.query(query);
            } else{
                AttendeeSearchActivity.this.resetList();
            }

        }
    };

    private ChipsInput.ChipValidator chipValidator = new ChipsInput.ChipValidator() {
        @Override
        public boolean areEquals(ChipInterface chip1, ChipInterface chip2) {
            // Chips count as equal when their ids are equal, which are the event attendee ids
            // passed to addChip.
            return chip1.getId().equals(chip2.getId());
        }
    };

    private DirectoryAdapter.onItemClickListener onAttendeeClickListener = new DirectoryAdapter.onItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            if(AttendeeSearchActivity.this.adapter == null) return;

            // The attendee is read from the adapter at the tapped position, so it is the object
            // shown in that row.
            Attendee attendee = AttendeeSearchActivity.this.adapter.getItem(position);
            AttendeeSearchActivity.this.onSelectAttendee(attendee, position);
        }
    };

    /*
    Utility Methods
     */

    private void hideKeyboard(){
        if(this.chipsInput == null){
            return;
        }

        InputMethodManager inputManager = (InputMethodManager)
                getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden using the chips input's window token. Without a chips input this
        // returns early.
        inputManager.hideSoftInputFromWindow(this.chipsInput.getWindowToken(), 0);
    }
}
