/*
 * Shows profile details in a RecyclerView. Rows are a copy of the map's values in insertion order,
 * and each row's data type picks either a header layout, with a profile image and a LinkedIn
 * button, or an item layout, with a title and an editable value. Text typed into an item's value
 * field is written back into that row's DetailsData, so the list from getAllItems reflects edits.
 * The header button forwards clicks to the listener set through setOnItemClickListener, and
 * addData, clear and updateListItems each refresh the whole list.
 */
package com.gallerex.android.webview.profile;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.gallerex.android.util.FileUtils;
import com.gallerex.android.util.PrefUtils;
import com.gallerex.android.webview.directory.DetailsData;
import com.squareup.picasso.Picasso;
import com.galberio.eventapp.R;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class ProfileAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = "ProfileAdapter";

    /**
     * Read when the button is clicked, not when the holder is made, so a listener set later still
     * takes effect; while it is null, clicks do nothing.
     */
    private onItemClickListener onItemClickListener;

    public void setOnItemClickListener(onItemClickListener listener) {
        onItemClickListener = listener;
    }

    public interface onItemClickListener {
        void onLinkedInButtonClick();
    }

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ITEM = 1;

    private Context context;
    /**
     * Only the constructor reads this map; updateListItems does not replace it.
     */
    private LinkedHashMap<String, DetailsData> linkedHashMap;
    /**
     * The rows being shown, in order; getAllItems returns this same list object, and the edit
     * watcher changes its items in place.
     */
    private List<DetailsData> mItems;

    public ProfileAdapter(Context context, LinkedHashMap<String, DetailsData> linkedHashMap) {
        this.context = context;
        this.linkedHashMap = linkedHashMap;
        // A LinkedHashMap iterates in insertion order, so rows follow the order in which entries
        // were put into the map. Copying them into an ArrayList lets addData and clear change rows
        // without touching the map.
        this.mItems = new ArrayList<>(this.linkedHashMap.values());
    }

    public void addData(DetailsData data) {
        mItems.add(data);
        notifyDataSetChanged();
    }

    public void clear() {
        mItems.clear();
        notifyDataSetChanged();
    }

    /**
     * Acts only while mItems is non-null. The old list is emptied and then replaced by a new one,
     * so a list obtained earlier from getAllItems ends up empty and stops tracking the adapter.
     */
    public void updateListItems(LinkedHashMap<String, DetailsData> newList){
        if (mItems != null) {
            mItems.clear();
            mItems = new ArrayList<>(newList.values());
            for (DetailsData detailsData : mItems) {
            }
            notifyDataSetChanged();
        }
    }

    public List<DetailsData> getAllItems() {
        return mItems;
    }

    public DetailsData getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so an item's id changes when rows are added before it.
        return position;
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Only the exact string "Header" selects the header layout; any other type string gets the
        // item layout.
        switch (mItems.get(position).getDataType()) {
            case "Header":
                return TYPE_HEADER;

            default:
                return TYPE_ITEM;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;
        View v;

        // The view type returned by getItemViewType decides which layout is inflated and which
        // holder class wraps it.
        if (viewType == TYPE_ITEM) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.profile_item, parent, false);
            vh = new ItemViewHolder(v);
            return vh;

        } else if (viewType == TYPE_HEADER) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.profile_header, parent, false);
            vh = new HeaderViewHolder(v);
            return vh;
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        DetailsData item = mItems.get(position);
        if (holder instanceof ItemViewHolder) {

            // set title value
            String dataTitleValue = item.getDataTitle();
            // A null or empty title clears the text a recycled view still holds.
            if (dataTitleValue != null && !TextUtils.isEmpty(dataTitleValue)) {
                ((ItemViewHolder) holder).dataTitle.setText(dataTitleValue);
            } else {
                ((ItemViewHolder) holder).dataTitle.setText("");
            }

            // set value
            String dataValue = item.getDataValue();
            // Same rule as for the title. Setting the text here also runs the holder's
            // TextWatcher, which skips the empty string.
            if (dataValue != null && !TextUtils.isEmpty(dataValue)) {
                ((ItemViewHolder) holder).dataValue.setText(dataValue);
            } else {
                ((ItemViewHolder) holder).dataValue.setText("");
            }

        } else if (holder instanceof HeaderViewHolder) {

            // For a header, the data value is the image source. A file is used if one exists at
            // the path that FileUtils builds from this value and the current event id; otherwise
            // the value itself is loaded.
            String headerData = item.getDataValue();
            if (headerData != null && !TextUtils.isEmpty(headerData)) {

                // create file object
                File iconPath = new File(
                        FileUtils.getPathDirectoriesCreatedFromUrl(context, headerData,
                                PrefUtils.getPrefCurrentEventId(context)),
                        FileUtils.getFileNameFromPath(headerData,
                                PrefUtils.getPrefCurrentEventId(context)));

                // Using the saved file avoids a network load; in both branches a failed load shows
                // the default event drawable.
                if (iconPath.exists()) {
                    Picasso.with(((HeaderViewHolder) holder).profileImage.getContext())
                            .load(iconPath)
                            .error(R.drawable.ic_default_event)
                            .into(((HeaderViewHolder) holder).profileImage);
                } else {
                    Picasso.with(((HeaderViewHolder) holder).profileImage.getContext())
                            .load(headerData)
                            .error(R.drawable.ic_default_event)
                            .into(((HeaderViewHolder) holder).profileImage);
                }

            }
        }
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        @Nullable
        @BindView(R.id.profile_title)
        TextView dataTitle;
        @Nullable
        @BindView(R.id.profile_value)
        EditText dataValue;

        public ItemViewHolder(View itemView) {
            super(itemView);
            // Fills the @BindView fields through the generated binding class; dataValue must be
            // set before the listeners below are attached to it.
            ButterKnife.bind(this, itemView);

            // One watcher per holder, writing to the row the holder shows now.
            dataValue.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    // An emptied field is not stored. For example, deleting "Paris" one key at a
                    // time stores "Par", "Pa" and "P", then skips the empty text, so the item
                    // keeps "P".
                    if (charSequence.length() != 0) {
                        mItems.get(getAdapterPosition()).setDataValue(charSequence.toString());
                    }
                }

                @Override
                public void afterTextChanged(Editable editable) {
                }
            });

            dataValue.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // While a finger is on the value field, this keeps the parent list from taking
                    // over the gesture, so the field can scroll its own text; the hold is released
                    // on ACTION_UP.
                    if (v.getId() == R.id.profile_value) {
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                        switch (event.getAction() & MotionEvent.ACTION_MASK) {
                            case MotionEvent.ACTION_UP:
                                v.getParent().requestDisallowInterceptTouchEvent(false);
                                break;
                        }
                    }
                    // Returning false leaves the event to the EditText, so focus, cursor placement
                    // and scrolling still work.
                    return false;
                }
            });
        }

        @Override
        public void onClick(View view) {

        }
    }

    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        @Nullable
        @BindView(R.id.profile_img)
        ImageView profileImage;
        @Nullable
        @BindView(R.id.linkedin_btn)
        Button linkedInButton;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            // Clearing the transformation method shows the label as written, instead of in the
            // button's default all-caps styling.
            linkedInButton.setTransformationMethod(null);
            linkedInButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onLinkedInButtonClick();
                    }
                }
            });
        }
    }

}
