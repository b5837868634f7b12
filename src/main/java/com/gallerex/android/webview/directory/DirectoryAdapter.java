/*
 * Shows attendees in a RecyclerView with a name search and a choice between first-name and
 * last-name order. Two lists drive it: mItems holds every attendee and filteredList holds what is
 * displayed, and getItem, getItemCount and row positions all refer to filteredList. The
 * constructor and updateListItems build display names and sort. getFilter swaps in the matches and
 * reports their count through FilterResultsHandler. onBindViewHolder fills each row from the sort
 * order and the attendee's selected state, and falls back to an initials avatar when no image
 * loads.
 */
package com.gallerex.android.webview.directory;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.amulyakhare.textdrawable.TextDrawable;
import com.gallerex.android.api.model.directories.Attendee;
import com.gallerex.android.api.model.events.EventTheme;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.galberio.eventapp.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DirectoryAdapter extends RecyclerView.Adapter<DirectoryAdapter.ViewHolder> implements Filterable {

    private static final String TAG = "DirectoryAdapter";

    /**
     * The full attendee list; every search runs against it.
     */
    private List<Attendee> mItems;
    /**
     * Starts as the very same object as mItems and is replaced by a new list after a non-empty
     * search.
     */
    private List<Attendee> filteredList;

    // 0 = first name order, 1 = last name order
    private int sortOrderType = 1;
    private FilterResultsHandler filterResultsHandler;

    public void setFilterResultsHandler(FilterResultsHandler filterResultsHandler) {
        this.filterResultsHandler = filterResultsHandler;
    }

    public interface FilterResultsHandler {
        void onFilter(final int resultCount);
    }

    onItemClickListener mItemClickListener;

    public void setOnItemClickListener(onItemClickListener itemClickListener) {
        mItemClickListener = itemClickListener;
    }

    public interface onItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * The list passed in is kept and sorted in place, not copied.
     */
    public DirectoryAdapter(List<Attendee> items) {
        mItems = items;

        filteredList = mItems;

        for (Attendee item : items) {
            // Attendees missing either name keep whatever display names they already had, so a row
            // may show a blank name. Example: first " Ann " and last "Lee" give "Ann Lee" and
            // "Lee, Ann".
            if (item.getFirstName() != null && item.getLastName() != null) {
                item.setFullName(item.getFirstName().trim() + " " + item.getLastName().trim());
                item.setLastFirstName(item.getLastName().trim() + ", " + item.getFirstName().trim());
                item.setSubtitle(item.getSubtitle());
            }
        }

        // Both calls sort the same object here, and updateListOrder then sorts it again by the
        // default value 1, so the final order is by last name.
        sortListFirstName(mItems);
        sortListFirstName(filteredList);
        updateListOrder(sortOrderType);
    }

    private void sortListFirstName(List<Attendee> listToSort) {
        Collections.sort(listToSort, Attendee.FIRST_NAME_SORT);
    }

    private void sortListLastName(List<Attendee> listToSort) {
        Collections.sort(listToSort, Attendee.LAST_NAME_SORT);
    }

    /**
     * Values other than 0 and 1 are stored without sorting or refreshing, and rows bound later
     * then show the full name through the default branch of onBindViewHolder.
     */
    public void updateListOrder(int sortOrderTypeIn) {
        sortOrderType = sortOrderTypeIn;
        switch (sortOrderType) {
            case 0:
                sortListFirstName(mItems);
                sortListFirstName(filteredList);
                notifyDataSetChanged();
                break;
            case 1:
                sortListLastName(mItems);
                sortListLastName(filteredList);
                notifyDataSetChanged();
                break;
        }
    }

    /**
     * Adds to the full list only, so the row shows at once only while filteredList is still the
     * same object as mItems.
     */
    public void addData(Attendee attendee) {
        mItems.add(attendee);
        notifyDataSetChanged();
    }

    public void clear() {
        mItems.clear();
        notifyDataSetChanged();
    }

    /**
     * The new list replaces both lists, so any current search result is dropped. It is sorted by
     * last name and then again by sortOrderType, so the final order follows the current setting.
     */
    public void updateListItems(List<Attendee> items) {
        for (Attendee item : items) {
            if (item.getFirstName() != null && item.getLastName() != null) {
                item.setFullName(item.getFirstName().trim() + " " + item.getLastName().trim());
                item.setLastFirstName(item.getLastName().trim() + ", " + item.getFirstName().trim());
                item.setSubtitle(item.getSubtitle());
            }
        }

        this.mItems = items;
        this.filteredList = items;
        sortListLastName(mItems);
        sortListLastName(filteredList);
        updateListOrder(sortOrderType);
        notifyDataSetChanged();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // Android's Filter calls publishResults on the main thread after performFiltering
                // has run on a worker thread, so filteredList is only replaced here.
                filteredList = (List<Attendee>) filterResults.values;
                if (filterResultsHandler != null) {
                    filterResultsHandler.onFilter(filteredList.size());
                }
                notifyDataSetChanged();
            }

            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                List<Attendee> filteredResults = null;
                // An empty query returns mItems itself, so clearing the search makes filteredList
                // the full list object again.
                if (charSequence.length() == 0) {
                    filteredResults = mItems;
                } else {
                    filteredResults = getFilteredResults(charSequence.toString().toLowerCase());
                }

                FilterResults results = new FilterResults();
                results.values = filteredResults;

                return results;
            }
        };
    }

    /**
     * Keeps attendees whose lower-cased first or last name contains the query, skipping null
     * names. Example: "an" keeps first name "Ann" or last name "Logan" but not "Tom Lee". Matches
     * keep mItems' order, so the current sort carries over.
     */
    protected List<Attendee> getFilteredResults(final String constraintLowCase) {
        List<Attendee> newList = new ArrayList<>();
        for (Attendee item : mItems) {
            if ((item.getFirstName() != null && item.getFirstName().toLowerCase().contains(constraintLowCase.toLowerCase()))
                    || (item.getLastName() != null && item.getLastName().toLowerCase().contains(constraintLowCase.toLowerCase()))) {
                newList.add(item);
            }
        }
        return newList;
    }

    public Attendee getItem(int position) {
        return filteredList.get(position);
    }

    @Override
    public int getItemCount() {
        return filteredList.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.directory_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final Attendee attendee = filteredList.get(position);
        final String fullName = attendee.getFullName();
        final String subtitle = attendee.getSubtitle();

        if (holder.attendeeSubtitle != null) {
            if (subtitle != null && !subtitle.isEmpty()) {
                holder.attendeeSubtitle.setVisibility(View.VISIBLE);
            } else {
                holder.attendeeSubtitle.setVisibility(View.GONE);
            }
        }

        if (holder.attendeeImage != null) {
            // With a URL, Picasso loads it asynchronously, and only a failed load switches to the
            // initials avatar.
            String imagePath = (String) attendee.getUserAvatarUrl();

            if (imagePath != null) {
                Picasso.with(holder.attendeeImage.getContext())
                        .load(imagePath)
                        .into(holder.attendeeImage, new Callback() {
                            @Override
                            public void onSuccess() { }

                            @Override
                            public void onError() {
                                loadAvatarWithInitials(attendee, holder.attendeeImage);
                            }
                        });
            } else {
                loadAvatarWithInitials(attendee, holder.attendeeImage);
            }
        }

        // Cleared first, so a recycled holder never keeps the previous attendee's name.
        holder.fullName.setText("");
        holder.attendeeSubtitle.setText("");
        // Case 0 shows "First Last" and case 1 shows "Last, First"; an attendee without the
        // matching display name keeps an empty name and subtitle.
        switch (sortOrderType) {
            case 0: {
                if (!TextUtils.isEmpty(fullName)) {
                    holder.fullName.setText(fullName);
                    holder.attendeeSubtitle.setText(subtitle);
                }
                break;
            }
            case 1: {
                String lastFirstName = attendee.getLastFirstName();
                if (lastFirstName != null && !TextUtils.isEmpty(lastFirstName)) {
                    holder.fullName.setText(lastFirstName);
                    holder.attendeeSubtitle.setText(subtitle);
                }
                break;
            }
            default: {
                if (fullName != null && !TextUtils.isEmpty(fullName)) {
                    holder.fullName.setText(fullName);
                    holder.attendeeSubtitle.setText(subtitle);
                }
                break;
            }
        }

        // Selected rows hide the avatar, initial and subtitle and show the badge and check.
        // Unselected rows show the avatar again and hide the badge and check.
        if (attendee.isSelected()) {
            holder.attendeeImage.setVisibility(View.INVISIBLE);
            holder.attendeeBadge.setVisibility(View.VISIBLE);
            holder.attendeeInitial.setVisibility(View.INVISIBLE);
            holder.attendeeCheck.setVisibility(View.VISIBLE);
            holder.attendeeSubtitle.setVisibility(View.INVISIBLE);
        } else {
            // attendeeInitial is not touched here, so a recycled row keeps whatever visibility it
            // had, and the subtitle keeps the visibility chosen at the top of this method.
            holder.attendeeImage.setVisibility(View.VISIBLE);
            holder.attendeeBadge.setVisibility(View.INVISIBLE);
            holder.attendeeCheck.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Initials are the first character of each upper-cased name: "ann", "lee" gives "AL". A
     * missing or empty name gives the placeholder.
     */
    private void loadAvatarWithInitials(Attendee attendee, ImageView image) {
        EventTheme theme = EventTheme.INSTANCE;
        if (!TextUtils.isEmpty(attendee.getFirstName()) && !TextUtils.isEmpty(attendee.getLastName())) {
            final String initials = attendee.getFirstName().toUpperCase().toCharArray()[0]
                    + String.valueOf(attendee.getLastName().toUpperCase().toCharArray()[0]);
            final TextDrawable drawable = TextDrawable.builder().beginConfig()
                    .textColor(theme.getPrimaryTextColor()).endConfig().buildRect(initials, theme.getPrimaryColor());
            // post hands the drawable to the view's message queue, while the placeholder in the
            // else branch is set at once.
            image.post(() -> image.setImageDrawable(drawable));
        } else {
            image.setImageResource(R.drawable.avatar_placeholder);
        }
    }

    @Override
    public long getItemId(int position) {
        // The id is the position in filteredList, so it changes whenever the list is sorted or
        // filtered.
        return position;
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        @BindView(R.id.attendee_profile) ImageView attendeeImage;
        @BindView(R.id.attendee_badge) View attendeeBadge;
        @BindView(R.id.full_name) TextView fullName;
        @BindView(R.id.attendee_initial) TextView attendeeInitial;
        @BindView(R.id.attendee_check) ImageView attendeeCheck;
        @BindView(R.id.subtitle) TextView attendeeSubtitle;

        public ViewHolder(View itemView) {
            super(itemView);

            // The fields must be bound here before the theme colours below are applied to fullName
            // and attendeeSubtitle.
            ButterKnife.bind(this, itemView);

            itemView.setOnClickListener(this);

            // A null theme colour leaves the layout's own colour, and the background is applied
            // only when the row root is a CardView.
            Integer backgroundColor = EventTheme.INSTANCE.getContentBackgroundColor();
            Integer primaryColor = EventTheme.INSTANCE.getContentBackgroundTextColor();

            if (backgroundColor != null) {
                if (itemView instanceof CardView) {
                    ((CardView) itemView).setCardBackgroundColor(backgroundColor);
                }
            }

            if (primaryColor != null) {
                fullName.setTextColor(primaryColor);
                attendeeSubtitle.setTextColor(primaryColor);
            }
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition returns RecyclerView.NO_POSITION (-1) until the row is laid out
            // again after a refresh; such a tap is ignored.
            if (mItemClickListener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                // The position refers to filteredList, so listeners should resolve it through
                // getItem.
                mItemClickListener.onItemClick(view, getAdapterPosition());
            }
        }
    }
}
