/*
 * Shows attendees as rows, each with a name, an optional last-seen time, an avatar loaded with
 * Picasso, and a wrapping row of tags in a nested RecyclerView. The caller supplies data through
 * updateListItems and receives taps through one onItemClickListener. Taps on a row and taps on any
 * of its tags both report the row's adapter position. Every view is set on each bind, because
 * holders are reused for other attendees.
 */
package com.gallerex.android.webview.directory;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.gallerex.android.api.model.directories.Attendee;
import com.gallerex.android.util.DateFormatUtils;
import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.squareup.picasso.Picasso;
import com.galberio.eventapp.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ConnectionsListAdapter extends RecyclerView.Adapter<ConnectionsListAdapter.ViewHolder> {

    private static final String TAG = "ConnectionsListAdapter";
    /**
     * Replaced as a whole by updateListItems and never changed in place.
     */
    private List<Attendee> mItems = new ArrayList<>();
    /**
     * May be null; both click paths check it before use.
     */
    onItemClickListener mItemClickListener;

    public void setOnItemClickListener(onItemClickListener mItemClickListener) {
        this.mItemClickListener = mItemClickListener;
    }

    public void updateListItems(List<Attendee> items) {
        // Copies the given list, so later changes to the caller's list do not appear until the
        // next call; notifyDataSetChanged then rebinds every visible row.
        mItems = new ArrayList<>(items);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    /**
     * Returns the attendee at the given position.
     */
    public Attendee getItem(int position) {
        // Throws IndexOutOfBoundsException for a position outside 0 to getItemCount() - 1.
        return mItems.get(position);
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        @BindView(R.id.full_name)
        TextView fullName;

        @BindView(R.id.time_ago)
        TextView timeAgo;

        @BindView(R.id.connection_profile_image)
        ImageView profileImage;

        @BindView(R.id.scroll_tags_recyclerview)
        RecyclerView scrollTagsRecyclerView;

        private ScrollTagAdapter scrollTagAdapter;

        public ViewHolder(View itemView) {
            super(itemView);
            // ButterKnife fills the @BindView fields here, so they can be used from the next line
            // on.
            ButterKnife.bind(this, itemView);
            itemView.setOnClickListener(this);
            // Set up our recycler view
            FlexboxLayoutManager layoutManager = new FlexboxLayoutManager(itemView.getContext());
            // With ROW direction, the flexbox manager lays tags out left to right and wraps them
            // onto new lines.
            layoutManager.setFlexDirection(FlexDirection.ROW);
            scrollTagsRecyclerView.setLayoutManager(layoutManager);
            // Set up our scroll tag adapter
            scrollTagAdapter = new ScrollTagAdapter();
            scrollTagsRecyclerView.setAdapter(scrollTagAdapter);
            scrollTagAdapter.setOnItemClickListener(new ScrollTagAdapter.onItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    // A tap on a tag is reported as a tap on its row: the tag's own position is
                    // dropped and the row's adapter position is sent instead, and nothing is sent
                    // while the row has no position.
                    if (mItemClickListener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                        mItemClickListener.onItemClick(view, getAdapterPosition());
                    }
                }
            });
        }

        @Override
        public void onClick(View view) {
            // A row not laid out again since a refresh has no position (-1); its tap is ignored.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                return;
            }
            if (mItemClickListener != null) {
                mItemClickListener.onItemClick(view, getAdapterPosition());
            }
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.connection_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {

        final Attendee attendee = mItems.get(position);
        final String first = attendee.getFirstName();
        final String last = attendee.getLastName();
        // The name is built and written back to the attendee only when both parts are present. For
        // example, " Ann " and "Lee " give "Ann Lee". Otherwise the row shows no name, not the
        // previous attendee's.
        if (first != null && last != null) {
            attendee.setFullName(first.trim() + " " + last.trim());
            holder.fullName.setText(attendee.getFullName());
        } else {
            holder.fullName.setText("");
        }

        // The last-seen line shows only when the field map exists and has a last_seen key; in both
        // other cases it is hidden, so a reused row never keeps another attendee's time.
        if (attendee.getAllFieldsMap() != null) {

            final Map<String, String> allFieldsMap = attendee.getAllFieldsMap();
            if (allFieldsMap.containsKey("last_seen")) {
                // The value must be a decimal integer string; parseInt throws
                // NumberFormatException for anything else, including a null value.
                int significantTimeAgo = Integer.parseInt(allFieldsMap.get("last_seen"));
                holder.timeAgo.setText(DateFormatUtils.timeAgo(significantTimeAgo));
                holder.timeAgo.setVisibility(View.VISIBLE);
            }else{
                holder.timeAgo.setVisibility(View.GONE);
            }
        }else{
            holder.timeAgo.setVisibility(View.GONE);
        }

        // Set profile image
        String userImageUrl = (String) attendee.getUserAvatarUrl();
        // With a URL, the avatar is fetched and scaled to fit, falling back to the default avatar
        // on error. Without one, the default drawable is also loaded through Picasso, which
        // replaces any load still pending for this reused view.
        if (userImageUrl != null && !TextUtils.isEmpty(userImageUrl)) {
            Picasso.with(holder.profileImage.getContext()).load(userImageUrl)
                    .fit()
                    .error(R.drawable.ic_connections_avatar)
                    .into(holder.profileImage);
        } else {
            Picasso.with(holder.profileImage.getContext()).load(R.drawable.ic_connections_avatar)
                    .fit()
                    .error(R.drawable.ic_connections_avatar)
                    .into(holder.profileImage);
        }

        final List<Tag> existsInTagList = attendee.getAttendeeTagsList();
        // Tags show when the list has at least one entry. Otherwise the adapter is emptied and the
        // list made INVISIBLE, which, unlike GONE, keeps its space in the row.
        if (existsInTagList != null && existsInTagList.size() > 0) {
            holder.scrollTagAdapter.updateListItems(existsInTagList);
            holder.scrollTagsRecyclerView.setVisibility(View.VISIBLE);
        } else {
            holder.scrollTagAdapter.clearAllData();
            holder.scrollTagsRecyclerView.setVisibility(View.INVISIBLE);
        }

        // Enable scrolling within scroll view container
        holder.scrollTagsRecyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (holder.scrollTagAdapter.getItemCount() > 0) {
                    // When tags exist, the parent is asked not to intercept this gesture so the
                    // tag list can scroll itself; returning false leaves the event to the tag
                    // list's own handling.
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                }
                return false;
            }
        });
    }


    @Override
    public long getItemId(int position) {
        // Ids equal positions, so an id identifies a slot in the list, not an attendee.
        return position;
    }

    public interface onItemClickListener {
        void onItemClick(View view, int position);
    }

}
