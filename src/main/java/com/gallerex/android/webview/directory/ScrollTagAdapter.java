/*
 * Shows Tag items as cards, each with a label and optional text and background colors, and passes
 * taps on a row to an optional listener together with the row's adapter position. updateListItems
 * replaces the data with a copy and rebinds every row, and clearAllData empties it. The adapter
 * keeps no selection state.
 */
package com.gallerex.android.webview.directory;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.galberio.eventapp.R;

import java.util.ArrayList;
import java.util.List;

public class ScrollTagAdapter extends RecyclerView.Adapter<ScrollTagAdapter.ViewHolder> {
    private static final String TAG = "ScrollTagAdapter";
    /**
     * May be null; clicks are then ignored.
     */
    onItemClickListener mItemClickListener;
    private List<Tag> mItems = new ArrayList<>();

    /**
     * Sets click listener to tag adapter
     *
     * @param onItemClickListener
     */
    public void setOnItemClickListener(onItemClickListener onItemClickListener) {
        this.mItemClickListener = onItemClickListener;
    }

    /**
     * Updates adapter list items
     *
     * @param newList
     */
    public void updateListItems(List<Tag> newList) {
        // The list is copied, so later changes to the caller's list do not alter rows without a
        // notify call; the Tag objects themselves are shared.
        this.mItems = new ArrayList<>(newList);
        notifyDataSetChanged();
    }

    /**
     * Removes all data
     */
    public void clearAllData() {
        if (this.mItems != null) {
            this.mItems.clear();
            // A full refresh makes the RecyclerView drop every row at once.
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        return this.mItems.size();
    }

    public Tag getItem(int position) {
        return this.mItems.get(position);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.tag_button, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Tag item = this.mItems.get(position);

        String label = item.getLabel();
        // A null or empty label shows no text, so a recycled holder never keeps the previous
        // label.
        if (label != null && !TextUtils.isEmpty(label)) {
            holder.tagText.setText(label);
        } else {
            holder.tagText.setText("");
        }

        // Only a non-empty string is parsed. Otherwise the view keeps whatever text color it
        // already has.
        String textColor = item.getTextColor();
        if (textColor != null && !TextUtils.isEmpty(textColor)) {
            try {
                // Color.parseColor takes forms such as "#RRGGBB" or "#AARRGGBB" and throws
                // IllegalArgumentException for anything else. The catch logs the error, and the
                // row still binds with its current color.
                int textColorParsed = Color.parseColor(textColor);
                holder.tagText.setTextColor(textColorParsed);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The background color follows the same rules as the text color and is set on the card.
        String bgColor = item.getBgColor();
        if (bgColor != null && !TextUtils.isEmpty(bgColor)) {
            try {
                int bgColorParsed = Color.parseColor(bgColor);
                holder.tagCardView.setCardBackgroundColor(bgColorParsed);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public long getItemId(int position) {
        // The id equals the position, so it follows the row slot, not the tag.
        return position;
    }

    public interface onItemClickListener {
        public void onItemClick(View view, int position);
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        @BindView(R.id.tag_card)
        CardView tagCardView;
        @BindView(R.id.tag_text)
        TextView tagText;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (mItemClickListener != null) {
                // getAdapterPosition() is passed through unchanged, including -1
                // (RecyclerView.NO_POSITION).
                mItemClickListener.onItemClick(view, getAdapterPosition());
            }
        }
    }
}
