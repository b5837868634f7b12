/*
 * Adapts a list of attendees to list rows, each showing the attendee's full name and an avatar.
 * `getView` inflates a row once, keeps its views in a holder stored as the row's tag, and reuses
 * that holder when the row comes back for recycling. Each call rewrites the name and image, so
 * nothing shown earlier in a recycled row remains.
 */
package com.gallerex.android.webview.directory;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.gallerex.android.api.model.directories.Attendee;
import com.squareup.picasso.Picasso;
import com.galberio.eventapp.R;

import java.util.List;

public class AttendeeAdapter extends ArrayAdapter<Attendee> {

    public AttendeeAdapter(Context context, int resource, List<Attendee> list) {
        super(context, resource, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get data for this position
        Attendee attendee = getItem(position);
        ViewHolder viewHolder;

        if (convertView == null) {
            // If there's no view to re-use, inflate a brand new view for row
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            // Inflating with `attachToRoot` false gives the row the parent's layout params; the
            // list itself adds the row.
            convertView = inflater.inflate(R.layout.directory_item, parent, false);
            // Finding the views happens only here, at inflation. Recycled rows skip the lookups by
            // reading the holder back from the tag.
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            // View is being recycled, retrieve the viewHolder object from tag
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Bind this attendee's name and avatar, over whatever a recycled row showed.
        String first = attendee.getFirstName() != null ? attendee.getFirstName().trim() : "";
        // Null names become empty and both parts are trimmed before joining. For example, first "
        // Ann " and last null give "Ann" + " " + "", and the outer trim turns that into "Ann".
        String last = attendee.getLastName() != null ? attendee.getLastName().trim() : "";
        viewHolder.fullNameTextView.setText((first + " " + last).trim());
        String imagePath = (String) attendee.getUserAvatarUrl();
        // An avatar URL that is null or empty shows the placeholder directly. Otherwise Picasso
        // loads the URL and falls back to the same placeholder on error.
        if (imagePath != null && !TextUtils.isEmpty(imagePath)) {
            Picasso.with(getContext()).load(imagePath).error(R.drawable.avatar_placeholder)
                    .into(viewHolder.profileImageView);
        } else {
            viewHolder.profileImageView.setImageResource(R.drawable.avatar_placeholder);
        }

        // Return the completed view to render on screen
        return convertView;
    }

    protected class ViewHolder {
        @BindView(R.id.full_name) TextView fullNameTextView;
        @BindView(R.id.attendee_profile) ImageView profileImageView;
        @BindView(R.id.attendee_badge) View attendeeBadgeView;
        @BindView(R.id.attendee_initial) TextView attendeeInitialTextView;

        /**
         * `ButterKnife.bind` fills the annotated fields from `view`.
         */
        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
