/*
 * Shows filter groups as cards, each with a title and its own nested vertical list of values run
 * by a FilterValuesAdapter. Every bind builds a new layout manager and value adapter for the
 * card's sub item list. Switch states survive this because they are read from the FilterValues
 * objects, and selected-filter entries live in FilterValuesAdapter's static list. Card colors come
 * from EventTheme when a holder is created.
 */
package com.gallerex.android.webview.directory;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gallerex.android.api.model.events.EventTheme;
import com.galberio.eventapp.R;

import java.util.List;

/**
 * Recycler Adapter class for items/content list(2-step recyclerview) in FilterPage/FilterValues
 * Contains Inner Recycler Adapter for FiltersValuesAdapter (secondAdapter)
 */
public class FiltersAdapter extends RecyclerView.Adapter<FiltersAdapter.ItemViewHolder> {
    private List<Filters> itemList;
    private RecyclerView.RecycledViewPool viewPool = new RecyclerView.RecycledViewPool(); //pool shared by the nested lists' views

    /**
     * Adapter Constructor that takes 1 param
     */
    FiltersAdapter(List<Filters> itemList) {

        this.itemList = itemList;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recyclerview_filter, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(FiltersAdapter.ItemViewHolder holder, int position) {
        Filters item = itemList.get(position);
        holder.tvItemTitle.setText(item.getItemTitle());

        // The prefetch count lets the nested list prepare that many value rows, here its whole sub
        // list, when the card is about to scroll into view.
        LinearLayoutManager layoutManager = new LinearLayoutManager(holder.rvSubItem.getContext(), LinearLayoutManager.VERTICAL, false);

        layoutManager.setInitialPrefetchItemCount(item.getSubItemList().size());

        // Create sub item view adapter
        FilterValuesAdapter subItemAdapter = new FilterValuesAdapter(item.getSubItemList());

        holder.rvSubItem.setLayoutManager(layoutManager);
        holder.rvSubItem.setAdapter(subItemAdapter);
        // Every nested list draws from the one pool, so value rows scrolled off in one card can be
        // reused in another; all of them inflate the same row layout.
        holder.rvSubItem.setRecycledViewPool(viewPool);
    }


    @Override
    public int getItemCount() {

        return itemList.size();
    }

    /**
     *
     * ViewHolder class contains variables/references to contained views inside an item in the RecyclerView list
     */
    static class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView tvItemTitle;
        RecyclerView rvSubItem;

        ItemViewHolder(View itemView) {
            super(itemView);
            tvItemTitle = itemView.findViewById(R.id.filterName);
            rvSubItem = itemView.findViewById(R.id.filtervalues_recyclerview);

            Integer contentBackgroundColor = EventTheme.INSTANCE.getContentBackgroundColor();
            Integer contentBackgroundTextColor = EventTheme.INSTANCE.getContentBackgroundTextColor();

            // Each theme color is applied only when present; otherwise the inflated color stays.
            if (contentBackgroundColor != null) {
                itemView.setBackgroundColor(contentBackgroundColor);
                rvSubItem.setBackgroundColor(contentBackgroundColor);
            }
            
            if (contentBackgroundTextColor != null) {
                tvItemTitle.setTextColor(contentBackgroundTextColor);
            }
        }
    }
}
