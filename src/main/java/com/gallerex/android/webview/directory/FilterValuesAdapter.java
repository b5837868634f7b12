/*
 * Shows one filter group's values as rows, each with a title and a switch, and keeps each
 * FilterValues' selected flag in step with its switch. Toggling a switch also adds or removes a
 * SelectedFilters entry in a static list shared by every instance, so selections from all groups
 * collect in one place. Callers read that list with getSelectedFiltersList and empty it with
 * clearSelectedFiltersList. Binding first detaches the old switch listener, then sets the switch
 * from the model, then attaches a listener for the current holder. Row and switch colors come from
 * EventTheme when a holder is created.
 */
package com.gallerex.android.webview.directory;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.gallerex.android.api.model.events.EventTheme;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.galberio.eventapp.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Recycler Adapter class for items/content list(new recyclerview) in FilterPage/FilterValues
 * Nested/Inner RecyclerView for Filters Cards
 */
public class FilterValuesAdapter extends RecyclerView.Adapter<FilterValuesAdapter.SubItemViewHolder> {

    /** Fields */
    private static final String TAG = "FilterRV";
    /**
     * The list is held by reference, not copied, so clearSubItemsList and delete change the
     * caller's own list.
     */
    private List<FilterValues> subItemList;
    Context context;
    /**
     * Maps a main item title to the sub item title last checked under it. A later check under the
     * same main title overwrites the earlier entry: checking "A" and then "B" in one group leaves
     * only "B".
     */
    public HashMap<String, String> subItemTitleByMainTitle = new HashMap<>();
    private SparseBooleanArray mCheckedItems = new SparseBooleanArray();
    public List<String> testStuff;

    //save filter, selected subItem
    public static ArrayList<SelectedFilters> selectedFiltersList = new ArrayList<>();


    /**
     * FilterValuesAdapter Constructor
     * @param subItemList
     */
    FilterValuesAdapter(List<FilterValues> subItemList) {
        this.subItemList = subItemList;
    }

    /**
     * Clears all results/nodes from the Adapter list and updates it
     */
    public void clearSubItemsList() {
        this.subItemList.clear();
        notifyDataSetChanged();
    }

    /**
     * Replaces the list and refreshes every row
     *
     * @param subItemList
     */
    public void setList(List<FilterValues> subItemList) {
        this.subItemList = subItemList;
        // The new list may differ in size, so every row is rebound.
        this.notifyDataSetChanged();
    }

    /**
     * Removes the item at the given position
     *
     * @param position
     */
    public void delete(int position) {
        this.subItemList.remove(position); // remove the item from list ArrayList
        notifyItemRemoved(position);
    }

    /**
     * Clears the selected flag of items 0 to position - 1, so position is an exclusive bound and
     * unselectAll(getItemCount()) clears every item. It changes only the model and makes no notify
     * call, so switches already on screen show the new state only when they are next bound.
     */
    public void unselectAll(int position) {
        for (int i = 0; i < position; i++) {
            subItemList.get(i).setSelected(false);
        }
    }

    @Override
    public FilterValuesAdapter.SubItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.recyclerview_filtervalues, parent, false);
        return new SubItemViewHolder(view);
    }

    /**
     * Facet for binding filters to checked/unchecked.
     *
     * @param subItemViewHolder
     * @param position
     */
    @Override
    public void onBindViewHolder(final SubItemViewHolder subItemViewHolder, int position) {
        FilterValues subItem = subItemList.get(position);
        subItemViewHolder.tvSubItemTitle.setText(subItem.getSubItemTitle());

        // The listener is removed before setChecked. Otherwise, on a recycled holder, setting the
        // switch from the model would fire the listener left from the earlier item and change that
        // item's selection and selectedFiltersList.
        subItemViewHolder.mySwitch.setOnCheckedChangeListener(null);
        subItemViewHolder.mySwitch.setChecked((subItem.isSelected()));
        subItemViewHolder.mySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The position is read when the switch changes, not captured at bind time, so it
                // stays correct after rows move or are deleted.
                int position = subItemViewHolder.getAdapterPosition();
                subItemList.get(subItemViewHolder.getAdapterPosition()).setSelected(isChecked);

                // The model was just set from isChecked, so this test follows the new switch
                // state: checked adds an entry and unchecked removes entries.
                if (subItemList.get(subItemViewHolder.getAdapterPosition()).isSelected() == true) {
                        if (!selectedFiltersList.contains(subItemList.get(position).getSubItemTitle()) &&
                                !selectedFiltersList.contains(subItemList.get(position).getMainItemTitle())) {
                            subItemTitleByMainTitle.put(subItemList.get(position).getMainItemTitle(),
                                    subItemList.get(position).getSubItemTitle());

                            // The entry copies the key, main title, sub title and flag as they are
                            // now; later changes to the FilterValues do not reach it.
                            selectedFiltersList.add(new SelectedFilters(
                                    subItemList.get(position).getFilterKeyName(),
                                    subItemList.get(position).getMainItemTitle(),
                                    subItemList.get(position).getSubItemTitle(),
                                    subItemList.get(position).isSelected()));
                        }
                } else if(subItemList.get(subItemViewHolder.getAdapterPosition()).isSelected() != true) {
                    // unchecked: drop the matching entries from the selected filters
                    for (int i = 0; i < selectedFiltersList.size(); i++) {
                        // Matching uses only the sub item title, so entries with that title are
                        // removed from every group in the shared list.
                        if (subItemList.get(position).getSubItemTitle().equals(selectedFiltersList.get(i).getSubItemTitle())) {
                            selectedFiltersList.remove(i);
                            // Stepping back keeps the index on the element that moved into slot i.
                            // For [X, X, Y], removing X at 0 sets i to -1, the loop raises it to
                            // 0, and the second X is removed too.
                            i--;
                        }
                    }
                }
            }
        });
    }

    /**
     * Returns the live static list, not a copy, so callers see and can change the same entries
     * that the switches update.
     */
    public static ArrayList<SelectedFilters> getSelectedFiltersList(){
        return selectedFiltersList;
    }

    /**
     * Empties the list shared by all instances; the switches and FilterValues flags are left as
     * they are.
     */
    public static void clearSelectedFiltersList(){
        selectedFiltersList.clear();
    }


    @Override
    public int getItemCount() {
        //all items in the list..
        return subItemList.size();
    }

    /**
     * ViewHolder class for a filter value row
     */
    static class SubItemViewHolder extends RecyclerView.ViewHolder {

        /**
         * Fields for variables/references to contained views inside an item in the RecyclerView list
         */
        TextView tvSubItemTitle;
        SwitchMaterial mySwitch;

        SubItemViewHolder(View itemView) {
            super(itemView);

            tvSubItemTitle = itemView.findViewById(R.id.filterValues);
            mySwitch = itemView.findViewById(R.id.switch1);

            // Theme colors are read once per holder, so a later theme change affects only holders
            // created after it.
            Integer contentBackgroundColor = EventTheme.INSTANCE.getContentBackgroundColor();
            Integer contentBackgroundTextColor = EventTheme.INSTANCE.getContentBackgroundTextColor();
            Integer primaryColor = EventTheme.INSTANCE.getPrimaryColor();
            Integer primaryTextColor = EventTheme.INSTANCE.getPrimaryTextColor();

            // All four colors must be present. If any is null, the row keeps the colors it was
            // inflated with, and the Integers are unboxed only after this check.
            if (contentBackgroundTextColor != null && contentBackgroundColor != null && primaryColor != null
                && primaryTextColor != null) {
                itemView.setBackgroundColor(contentBackgroundColor);
                tvSubItemTitle.setTextColor(contentBackgroundTextColor);

                // set the colors for switch
                int[][] thumbStates = new int[][]{
                        new int[]{-android.R.attr.state_enabled},
                        new int[]{android.R.attr.state_checked},
                        new int[]{}
                };
                // ColorStateList uses the first state set that matches, so order matters. A
                // disabled thumb gets primaryColor whatever its checked state, an enabled checked
                // thumb also gets primaryColor, and the empty set catches enabled unchecked thumbs
                // with contentBackgroundTextColor.
                int[] thumbColors = new int[]{
                        primaryColor,
                        primaryColor,
                        contentBackgroundTextColor
                };
                ColorStateList thumbColorStates = new ColorStateList(thumbStates, thumbColors);
                mySwitch.setThumbTintList(thumbColorStates);

                int[][] trackStates = new int[][]{
                        new int[]{-android.R.attr.state_enabled},
                        new int[]{android.R.attr.state_checked},
                        new int[]{}
                };
                // The track follows the same order: primaryTextColor when disabled or checked, and
                // light gray when enabled and unchecked.
                int[] trackColors = new int[]{
                        primaryTextColor,
                        primaryTextColor,
                        Color.LTGRAY
                };
                ColorStateList trackColorStates = new ColorStateList(trackStates, trackColors);
                mySwitch.setTrackTintList(trackColorStates);
            }
        }
    }
}
