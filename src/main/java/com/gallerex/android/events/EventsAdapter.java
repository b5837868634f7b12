/*
 * Shows a searchable list of events in a RecyclerView and reports row taps to a listener. The full
 * set of events is kept apart from the set currently on screen. Every count, position and bind
 * reads only the on-screen set. The Filter from getFilter rebuilds the on-screen set from a
 * case-insensitive title match against the full set and then redraws. updateListItems and clear
 * reset both sets together. ViewHolder binds its views through Butter Knife and passes each click,
 * with its adapter position, to the registered onItemClickListener.
 */
package com.gallerex.android.events;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.gallerex.android.util.RoundedCornersTransformation;
import com.squareup.picasso.Picasso;
import com.galberio.eventapp.R;

import java.util.ArrayList;
import java.util.List;

public class EventsAdapter extends RecyclerView.Adapter<EventsAdapter.ViewHolder> implements Filterable {

    private static final String TAG = "EventsAdapter";
    private final RoundedCornersTransformation transformation = new RoundedCornersTransformation(30, 0);
    onItemClickListener mItemClickListener;
    /**
     * Holds the full set of events, which is the source for every filter run.
     */
    private List<EventsListModel.Event> mItems;
    /**
     * Holds the events actually shown; getItemCount, getItem and onBindViewHolder all index into
     * this list, so positions refer to it and not to mItems.
     */
    private List<EventsListModel.Event> filteredList;
    private FilterResultsHandler filterResultsHandler;

    public EventsAdapter() {
        mItems = new ArrayList<>();
        filteredList = new ArrayList<>();
    }

    public void setOnItemClickListener(onItemClickListener listener) {
        mItemClickListener = listener;
    }

    public void setFilterResultsHandler(FilterResultsHandler filterResultsHandler) {
        this.filterResultsHandler = filterResultsHandler;
    }

    /**
     * Appends to the full list only; the shown list picks the new event up on the next filter run
     * or updateListItems call.
     */
    public synchronized void addData(EventsListModel.Event eventItem) {
        mItems.add(eventItem);
        notifyDataSetChanged();
    }

    public synchronized void clear() {
        mItems.clear();
        filteredList.clear();
        notifyDataSetChanged();
    }

    /**
     * Copies the input into two separate lists, so later filtering never changes the caller's
     * list. Any search in effect is dropped and every item is shown until the next filter call.
     */
    public void updateListItems(List<EventsListModel.Event> items) {
        mItems = new ArrayList<>(items);
        filteredList = new ArrayList<>(items);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return filteredList.size();
    }

    public EventsListModel.Event getItem(int position) {
        return filteredList.get(position);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.content_events_list_item, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        EventsListModel.Event item = filteredList.get(position);

        // A null or empty URL loads the bundled default drawable through the same rounded
        // transformation. A URL that fails to load also falls back to that drawable through
        // error().
        if (item.getmImageUrl() != null && !TextUtils.isEmpty(item.getmImageUrl())) {
            Picasso.with(holder.itemImage.getContext()).load(item.getmImageUrl()).transform(transformation).error(R.drawable.ic_default_event).into(holder.itemImage);
        } else {
            Picasso.with(holder.itemImage.getContext()).load(R.drawable.ic_default_event).transform(transformation).into(holder.itemImage);
        }

        String title = item.getmTitle();
        holder.title.setText(title);

        String startDate = item.getmStartDate();
        String endDate = item.getmEndDate();
        // Start and end are joined with a spaced dash; for example, start "A" and end "B" display
        // as "A - B".
        holder.date.setText(startDate + " - " + endDate);

        String location = item.getmLocation();
        holder.location.setText(location);
    }

    public Filter getFilter() {
        // A new Filter is built on each call. Android runs performFiltering on a worker thread and
        // publishResults on the main thread, which is why only publishResults swaps filteredList
        // and notifies the view.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                List<EventsListModel.Event> filter;

                // Empty search text returns mItems itself rather than a copy, so the full list is
                // shown again.
                if (charSequence.length() == 0) {
                    filter = mItems;
                } else {
                    filter = getFilteredResults(charSequence);
                }

                FilterResults results = new FilterResults();
                results.values = filter;

                return results;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // values is always the List set in performFiltering, so the unchecked cast holds;
                // the handler receives the new row count before the redraw.
                filteredList = (List<EventsListModel.Event>) filterResults.values;
                if (filterResultsHandler != null) {
                    filterResultsHandler.onFilter(filteredList.size());
                }

                notifyDataSetChanged();
            }
        };
    }

    /**
     * Both sides are lowercased before matching. For example, the query "Con" becomes "con", which
     * matches the title "Tech Conference" via "tech conference" but does not match "Art Fair". An
     * empty or null mItems gives an empty result.
     */
    private synchronized List<EventsListModel.Event> getFilteredResults(CharSequence string) {
        List<EventsListModel.Event> filter = new ArrayList<>();
        String constraint = string.toString().toLowerCase();

        if (mItems != null && !mItems.isEmpty()) {
            for (EventsListModel.Event eventsListing : mItems) {
                if (eventsListing.getmTitle().toLowerCase().contains(constraint)) {
                    filter.add(eventsListing);
                }
            }
        }
        return filter;
    }

    public interface onItemClickListener {
        void onItemClick(View v, int position);
    }

    public interface FilterResultsHandler {
        void onFilter(int count);
    }

    /**
     * Declared as an inner class so that onClick can read the adapter's current
     * mItemClickListener.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        @BindView(R.id.event_item_image)
        ImageView itemImage;
        @BindView(R.id.event_title)
        TextView title;
        @BindView(R.id.event_date)
        TextView date;
        @BindView(R.id.event_location)
        TextView location;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (mItemClickListener != null) {
                // getAdapterPosition can return NO_POSITION (-1) while the holder is not bound, so
                // callers must check the value before using it as an index.
                mItemClickListener.onItemClick(v, getAdapterPosition());
            }
        }
    }
}
