/*
 * Binds a list of titled detail rows and renders each value as HTML with its links made clickable.
 * Taps on a whole row and taps on a link are reported through one listener that the owner sets
 * after construction; without a listener, both are ignored. Row positions double as item ids.
 */
package com.gallerex.android.webview.directory;

import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.galberio.eventapp.R;

import java.util.ArrayList;
import java.util.List;

public class DirectoryDetailsAdapter extends RecyclerView.Adapter<DirectoryDetailsAdapter.ViewHolder> {

    private static final String TAG = "DirectoryDetailsAdapter";

    /**
     * Held by reference from the constructor, so addData and clear change the caller's list,
     * whereas updateListItems swaps in a copy.
     */
    private List<DetailsData> mItems;
    /**
     * Null until setOnItemClickListener is called, which is why each callback checks it.
     */
    onItemClickListener mItemClickListener;


    public void setOnItemClickListener(onItemClickListener mItemClickListener) {
        this.mItemClickListener = mItemClickListener;
    }

    public interface onItemClickListener {
        void onItemClick(View itemView, int position);
        void onURLSpanClick(URLSpan urlSpan);
    }

    public DirectoryDetailsAdapter(List<DetailsData> items) {
        mItems = items;
    }

    public void addData(DetailsData item) {
        mItems.add(item);
        notifyDataSetChanged();
    }

    public void clear() {
        mItems.clear();
        notifyDataSetChanged();
    }

    public void updateListItems(List<DetailsData> items) {
        mItems = new ArrayList<>(items);
        notifyDataSetChanged();
    }

    /**
     * There is no bounds check, so an out-of-range position throws IndexOutOfBoundsException from
     * the list.
     */
    public DetailsData getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.directory_details_item, viewGroup, false);

        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        DetailsData detailsData = mItems.get(position);

        String dataTitle = detailsData.getDataTitle();
        if (dataTitle != null && !TextUtils.isEmpty(dataTitle)) {
            holder.dataTitle.setText(dataTitle);
        } else {
            holder.dataTitle.setText("");
        }

        // Newlines become <br> before HTML parsing because Html.fromHtml treats them as
        // whitespace; e.g. "12 Main St\nSpringfield" renders on two lines. getDataValue must not
        // return null, since replace is called on it first.
        String dataValue = detailsData.getDataValue().replace("\n","<br>");
        if (dataValue != null && !TextUtils.isEmpty(dataValue)) {
            setTextViewHTML(holder.dataValue, dataValue);
        } else {
            holder.dataValue.setText("");
        }
    }

    /**
     * Swaps a URLSpan for a ClickableSpan over the same range with the same flags. A tap then goes
     * to the listener's onURLSpanClick with the original span instead of the default browser
     * handling.
     */
    protected void makeLinkClickable(SpannableStringBuilder strBuilder, final URLSpan span) {
        int start = strBuilder.getSpanStart(span);
        int end = strBuilder.getSpanEnd(span);
        int flags = strBuilder.getSpanFlags(span);
        ClickableSpan clickable = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                if (mItemClickListener != null) {
                    mItemClickListener.onURLSpanClick(span);
                }
            }
        };
        strBuilder.setSpan(clickable, start, end, flags);
        strBuilder.removeSpan(span);
    }

    protected void setTextViewHTML(TextView text, String html) {
        CharSequence sequence = Html.fromHtml(html);
        SpannableStringBuilder strBuilder = new SpannableStringBuilder(sequence);
        // Every URLSpan over the whole text is collected first and then each one is replaced. The
        // loop edits spans, not characters, so the collected ranges stay valid.
        URLSpan[] urls = strBuilder.getSpans(0, sequence.length(), URLSpan.class);
        for (URLSpan span : urls) {
            makeLinkClickable(strBuilder, span);
        }
        text.setText(strBuilder);
        // LinkMovementMethod routes taps to the ClickableSpans; without it the links would not
        // respond.
        text.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        @BindView(R.id.data_title)
        TextView dataTitle;
        @BindView(R.id.data_value)
        TextView dataValue;

        public ViewHolder(View v) {
            super(v);
            ButterKnife.bind(this,v);
            // The whole row is clickable. getAdapterPosition can be NO_POSITION (-1) while a
            // layout is pending, and that value is passed on unchanged.
            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {

            if (mItemClickListener != null) {
                mItemClickListener.onItemClick(view, getAdapterPosition());
            }

        }

    }
}
