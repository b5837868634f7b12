package com.gallerex.android.webview.directory;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.galberio.eventapp.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Adapter for a row of tag buttons. In filter mode, a tap adds the tag to the selection map or
 * removes it, keyed by tag key.
 */
public class FilterTagAdapter extends RecyclerView.Adapter<FilterTagAdapter.ViewHolder> {
    private static final String TAG = "FilterTagAdapter";
    onItemClickListener mItemClickListener;
    private boolean filterMode = false;
    private List<Tag> mItems = new ArrayList<>();
    /**
     * Keyed by Tag.getKey(), so tags sharing a key count as one selection. updateListItems does
     * not reset this map, so selections carry over to a new list.
     */
    private Map<String, Tag> selectedTagsMap = new HashMap<>();

    /**
     * Sets click listener to this adapter
     *
     * @param onItemClickListener
     */
    public void setOnItemClickListener(onItemClickListener onItemClickListener) {
        this.mItemClickListener = onItemClickListener;
    }

    public boolean isFilterMode() {
        return filterMode;
    }

    public void setFilterMode(boolean filterMode) {
        this.filterMode = filterMode;
    }

    /**
     * Adds a tag to selected tags list
     *
     * @param tag
     */
    public void addSelectedTag(Tag tag) {
        if (this.selectedTagsMap != null) {
            this.selectedTagsMap.put(tag.getKey(), tag);
        }
    }

    /**
     * Adds only defaults whose key matches a current item, ignoring case. An entry already stored
     * under the exact same key is kept, not replaced. Call after updateListItems, since matching
     * runs against mItems.
     */
    public void addDefaultSelections(List<Tag> defaultSelectedTagsList) {
        for (Tag defaultTag : defaultSelectedTagsList) {
            for (Tag tag : mItems) {
                if (tag.getKey().equalsIgnoreCase(defaultTag.getKey())) {
                    if (!selectedTagsMap.containsKey(defaultTag.getKey())) {
                        selectedTagsMap.put(defaultTag.getKey(), defaultTag);
                    }
                }
            }
        }

        notifyDataSetChanged();
    }

    /**
     * Removes a tag to selected tags list
     *
     * @param tag
     */
    public void removeSelectedTag(Tag tag) {
        if (this.selectedTagsMap != null) {
            this.selectedTagsMap.remove(tag.getKey());
        }
    }

    /**
     * Returns number of selected tags
     *
     * @return int
     */
    public int selectedTagsCount() {
        if (this.selectedTagsMap == null) {
            return 0;
        }
        return this.selectedTagsMap.size();
    }

    /**
     * Returns the selected tags keyed by tag key
     *
     * @return Map
     */
    public Map<String, Tag> getSelectedTagsMap() {
        return this.selectedTagsMap;
    }

    /**
     * Removes all selected tags
     */
    public void clearAllSelections() {
        if (this.selectedTagsMap != null) {
            this.selectedTagsMap.clear();
        }
    }

    /**
     * Updates adapter list items
     *
     * @param newList
     */
    public void updateListItems(List<Tag> newList) {
        // Copies the caller's list, so later changes to it do not reach the adapter until the next
        // update.
        this.mItems = new ArrayList<>(newList);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return this.mItems.size();
    }

    public Tag getItem(int position) {
        return this.mItems.get(position);
    }

    @Override
    public FilterTagAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.filter_tag_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(FilterTagAdapter.ViewHolder holder, int position) {
        Tag item = this.mItems.get(position);

        String label = item.getLabel();
        // A null or empty label shows no text, so a recycled holder never keeps the previous
        // item's.
        if (label != null && !TextUtils.isEmpty(label)) {
            holder.tagButton.setText(label);
        } else {
            holder.tagButton.setText("");
        }

        // Selected state is set both ways on every bind because holders are recycled and keep the
        // last item's state.
        if (this.selectedTagsMap.containsKey(item.getKey())) {
            holder.tagButton.setSelected(true);
        } else {
            holder.tagButton.setSelected(false);
        }
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so an id follows the slot, not the tag, when the list changes.
        return position;
    }

    public interface onItemClickListener {
        public void onItemClick(View view, int position);
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        @BindView(R.id.filter_tag_item)
        Button tagButton;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);

            // Both the row and the button route taps here, so either target toggles the same tag.
            itemView.setOnClickListener(this);
            this.tagButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The view's current selected state decides add or remove, not the map. Outside filter
            // mode the map is untouched, but the view still flips. A tap on a row not laid out
            // again since a refresh has no position (-1) and is ignored.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                return;
            }
            Tag tag = getItem(getAdapterPosition());
            if (filterMode) {
                if (view.isSelected()) {
                    removeSelectedTag(tag);
                } else {
                    addSelectedTag(tag);
                }
            }

            // toogle the ui selected state
            view.setSelected(!view.isSelected());
            // The listener sees the view after its selected state has been flipped.
            if (mItemClickListener != null) {
                mItemClickListener.onItemClick(view, getAdapterPosition());
            }
        }
    }

}
