/*
 * Builds and shows a navigation drawer list with four row kinds: an event title row, section
 * headers, clickable items and a version row. updateListItems flattens NavigationData sections
 * into one NavModel list. Each model's modelType drives getItemViewType, onCreateViewHolder picks
 * the matching layout, and onBindViewHolder fills it. The tint for the title and icons is read
 * once from stored admin CSS JSON at construction, while the user and event names are read from
 * preferences on each bind. Clicks on item rows reach the single listener set through
 * setOnItemClickListener, together with a row position.
 */
package com.gallerex.android.webview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.gallerex.android.api.model.events.AdminBuilder;
import com.gallerex.android.download.model.NavigationData;
import com.gallerex.android.download.model.eventattendee.AttendeeData;
import com.gallerex.android.events.EventsListModel;
import com.gallerex.android.ui.widget.CustomTypefaces;
import com.gallerex.android.util.Constants;
import com.gallerex.android.util.PrefUtils;
import com.google.gson.Gson;
import com.galberio.eventapp.R;

import java.util.ArrayList;
import java.util.List;

public class NavigationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = NavigationAdapter.class.getSimpleName();
    /**
     * These view-type codes are stored in each NavModel's modelType and returned as-is by
     * getItemViewType, so the four values must stay distinct.
     */
    private static final int TYPE_EVENT_TITLE = 0;
    private static final int TYPE_HEADER = 1;
    private static final int TYPE_ITEM = 2;
    private static final int TYPE_VERSION = 3;
    /**
     * Flat list behind every row; an index into this list is the adapter position.
     */
    private final List<NavModel> mItems;
    private final Context context;
    /**
     * One Gson instance parses the admin CSS, attendee and event JSON.
     */
    Gson gson = new Gson();
    onItemClickListener mItemClickListener;
    /**
     * aColor tints the event title and the item icons during binding. Both colours stay null
     * unless the constructor parses an AdminBuilder.
     */
    private String linkColor, aColor;

    public NavigationAdapter(Context context, String adminBuilderCss) {
        this.context = context;
        mItems = new ArrayList<NavModel>();
        // The JSON comes from preferences. A null parse result leaves both colours null, and later
        // tinting is then skipped.
        AdminBuilder adminBuilder = gson.fromJson(PrefUtils.getPrefAdminBuilderCss(context), AdminBuilder.class);
        if (adminBuilder != null) {
            linkColor = adminBuilder.getLinkColor();
            aColor = adminBuilder.getA();
        }
    }

    /**
     * Returns the backing list itself, not a copy; callers that change it must notify the adapter
     * themselves.
     */
    public List<NavModel> getAllItems() {
        return mItems;
    }

    /**
     * Appends at the end, which is after the version row when updateListItems built the list, then
     * redraws every row.
     */
    public void addData(NavModel dataObj) {
        mItems.add(dataObj);
        notifyDataSetChanged();
    }

    public void clear() {
        mItems.clear();
        notifyDataSetChanged();
    }

    /**
     * position must be in 0..size, or List.add throws IndexOutOfBoundsException. Rows from
     * position onward are marked changed so they are bound again. Their container click listeners
     * capture the position at bind time, so rebinding gives them their new indices.
     */
    public void addItemAtPosition(NavModel navItem, int position) {
        mItems.add(position, navItem);
        notifyItemInserted(position);
        notifyItemRangeChanged(position, getItemCount());
    }

    /**
     * position must be in 0..size-1. Later rows move up by one index and are bound again for the
     * same reason as with insertion.
     */
    public void deleteItemAtPosition(int position) {
        mItems.remove(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, getItemCount());
    }

    /**
     * Rebuilds the whole list: the event title row, then each section's header followed by its
     * items, then the version row. With the profile flag on and two sections of 2 and 1 items, the
     * rows are title, header A, My Profile, A1, A2, header B, B1, version: eight in all. An empty
     * input gives just title and version.
     */
    public void updateListItems(List<NavigationData> navItems) {
        mItems.clear();
        NavModel eventTitleItem = new NavModel();
        eventTitleItem.setModelType(TYPE_EVENT_TITLE);
        mItems.add(eventTitleItem);

        boolean profileAdded = false;

        for (NavigationData navItem : navItems) {
            NavModel headerItem = new NavModel();
            headerItem.setModelType(TYPE_HEADER);
            headerItem.setHeaderId(navItem.getId());
            headerItem.setEventId(navItem.getEventId());
            headerItem.setHeaderName(navItem.getName());
            headerItem.setDisplayOrder(navItem.getDisplayOrder());
            headerItem.setHeaderCreatedDate(navItem.getCreatedAt());
            headerItem.setHeaderUpdatedDate(navItem.getUpdatedAt());
            headerItem.setHeaderNameLocalized(navItem.getNameLocalized());
            headerItem.setHeaderEditable(navItem.getEditable());

            mItems.add(headerItem);

            List<NavigationData.SectionItem> sectionItems = navItem.getSectionItems();
            // Add native Profile item after the first header if enabled
            if (Constants.navigationProfileSectionEnabled && !profileAdded) {
                NavModel profileItem = new NavModel();
                profileItem.setModelType(TYPE_ITEM);
                profileItem.setItemName("My Profile");
                profileItem.setItemIconName("fa-user");
                mItems.add(profileItem);
                profileAdded = true;
            }
            for (NavigationData.SectionItem sectionItem : sectionItems) {
                NavModel sectionFieldItem = new NavModel();
                sectionFieldItem.setModelType(TYPE_ITEM);
                sectionFieldItem.setItemId(sectionItem.getId());
                sectionFieldItem.setSectionId(sectionItem.getSectionId());
                sectionFieldItem.setItemName(sectionItem.getName());
                sectionFieldItem.setItemIconName(sectionItem.getFaIcon());
                sectionFieldItem.setItemIconCode(sectionItem.getFaIconCode());
                sectionFieldItem.setIconWeight(sectionItem.getIconWeight());
                // Plugin id and type are copied only when present, so a null never overwrites the
                // value NavModel starts with.
                if (sectionItem.getPluginId() != null) {
                    sectionFieldItem.setItemPluginId(sectionItem.getPluginId());
                }
               if (sectionItem.getPluginType() != null) {
                    sectionFieldItem.setItemPluginType(sectionItem.getPluginType());
                }
                sectionFieldItem.setItemDisplayOrder(sectionItem.getDisplayOrder());
                sectionFieldItem.setItemCreatedDate(sectionItem.getCreatedAt());
                sectionFieldItem.setItemUpdatedDate(sectionItem.getUpdatedAt());
                sectionFieldItem.setItemNameLocalized(sectionItem.getNameLocalized());
                sectionFieldItem.setItemPluginLink(sectionItem.getPluginLink());
                mItems.add(sectionFieldItem);
            }
        }

        PrefUtils.getPrefUserName(context);

        NavModel versionItem = new NavModel();
        versionItem.setModelType(TYPE_VERSION);
        // The version label is formatted from the app_version string resource with a fixed
        // argument. It is stored as the header name, which the version row displays.
        versionItem.setHeaderName(context.getString(R.string.app_version, "4.0.3"));
        mItems.add(versionItem);

        // A full refresh is used because any row may have changed.
        this.notifyDataSetChanged();
    }

    /**
     * Sets the badge on the first item row whose name contains "notification" in any letter case,
     * for example "Notifications"; later matches are left alone. The whole list is redrawn even
     * when nothing matched.
     */
    public void updateNotificationBadge(String badgeCount) {
        // Update badge for Notifications item
        for (NavModel item : mItems) {
            if (item.getModelType() == TYPE_ITEM &&
                item.getItemName().toLowerCase().contains("notification")) {
                item.setBadgeCount(badgeCount);
                break;
            }
        }
        this.notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;

        View view;

        // viewType comes from getItemViewType, which returns only the four known codes, so the
        // default branch that returns null is not reached through this adapter.
        switch (viewType) {
            case TYPE_EVENT_TITLE:
                // Passing false for attachToRoot lets RecyclerView attach the row itself while the
                // parent's layout params still apply.
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.nav_event_header, parent, false);
                vh = new EventTitleViewHolder(view);
                break;
            case TYPE_ITEM:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.nav_item, parent, false);
                vh = new ItemViewHolder(view);
                break;
            case TYPE_HEADER:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.nav_header, parent, false);
                vh = new HeaderViewHolder(view);
                break;
            case TYPE_VERSION:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.nav_version, parent, false);
                vh = new VersionViewHolder(view);
                break;
            default:
                vh = null;
                break;
        }

        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Icon resolution runs for every row type, but only item rows use its result.
        final NavModel item = mItems.get(position);

        String iconName = item.getItemName();
        String fontPro = item.getItemIconName();
        String fontAwesomeIconTxt = item.getItemIconCode();

        // Map sidebar menu item names to Font Awesome codes
        if (iconName != null && !iconName.isEmpty()) {
            if (iconName.equalsIgnoreCase("Home")) {
                fontAwesomeIconTxt = "\uf015";
            } else if (iconName.equalsIgnoreCase("Notifications")) {
                fontAwesomeIconTxt = "\uf0f3";
            } else if (iconName.equalsIgnoreCase("Refresh")) {
                fontAwesomeIconTxt = "\uf021";
            } else if (iconName.equalsIgnoreCase("Change Event")) {
                fontAwesomeIconTxt = "\uf0ec";
            } else if (iconName.equalsIgnoreCase("Log Out")) {
                fontAwesomeIconTxt = "\uf08b";
            } else if (iconName.equalsIgnoreCase("Reset All Files")) {
                fontAwesomeIconTxt = "\uf127";
            }
        }

        // Update the icon code in the model
        item.setItemIconCode(fontAwesomeIconTxt);
        int type = item.getModelType();
        switch (type) {
            case TYPE_EVENT_TITLE:
                // The user line is first name, a space, then last name. With only "Ann" it reads
                // "Ann ", and with only "Lee" it reads "Lee". When no attendee JSON is stored, the
                // text view is left unchanged.
                String attendee = PrefUtils.getPrefCurrentEventAttendeeJson(context);
                if (attendee != null && !TextUtils.isEmpty(attendee)) {
                    AttendeeData eventAttendee = gson.fromJson(attendee, AttendeeData.class);
                    StringBuilder name = new StringBuilder();
                    String firstName = eventAttendee.getFirstName();
                    if (firstName != null && !TextUtils.isEmpty(firstName)) {
                        name.append(firstName);
                        name.append(" ");
                    }
                    String lastName = eventAttendee.getLastName();
                    if (lastName != null && !TextUtils.isEmpty(lastName)) {
                        name.append(lastName);
                    }

                    ((EventTitleViewHolder) holder).userName.setText(name.toString());
                }
                String data = PrefUtils.getPrefCurrentEventJson(context);
                // Shows the stored event's title. If parsing yields null, both the title text and
                // its colour are left unchanged.
                EventsListModel.Event cevent = gson.fromJson(data, EventsListModel.Event.class);
                if (cevent != null) {
                    ((EventTitleViewHolder) holder).eventTitle.setText(cevent.getmTitle());
                    if (aColor != null && !TextUtils.isEmpty(aColor)) {
                        // If Color.parseColor rejects aColor, the exception is swallowed and the
                        // default colour stays.
                        try {
                            ((EventTitleViewHolder) holder).eventTitle.setTextColor(Color.parseColor(aColor));
                        } catch (Exception e) {
                        }
                    }

                }
                break;

            case TYPE_HEADER:
                // Localized header text is used when it is non-empty; otherwise the plain header
                // name is shown.
                String navHeaderNameLocalized = item.getHeaderNameLocalized();
                if (navHeaderNameLocalized != null && !navHeaderNameLocalized.isEmpty()) {
                    ((HeaderViewHolder) holder)
                            .navHeaderText.setText(navHeaderNameLocalized);
                } else
                    ((HeaderViewHolder) holder).navHeaderText
                            .setText(item.getHeaderName());
                break;

            case TYPE_ITEM:
                // Icon priority: a usable icon code draws a glyph in navFontProIcon; failing that,
                // an icon name is shown in navItemIcon wrapped in braces; otherwise both icon
                // views are hidden. A null value, an empty value and the literal text "null" all
                // count as missing.
                if(fontAwesomeIconTxt != null && !TextUtils.isEmpty(fontAwesomeIconTxt) && !fontAwesomeIconTxt.equals("null")) {
                    Typeface icf = CustomTypefaces.getFontAwesomeRegularTypeface(context);
                    // iconWeight picks the font style after lowercasing, so "FAS" also selects
                    // solid: "fas" is solid, "fal" light, "fab" brands, and anything else is
                    // regular. A null or empty weight keeps the regular font chosen above.
                    String iconWeight = item.getIconWeight();
                    if (iconWeight != null && !iconWeight.isEmpty()) {
                        switch (iconWeight.toLowerCase()) {
                            case "fas":
                                icf = CustomTypefaces.getFontAwesomeSolidTypeface(context);
                                break;
                            case "fal":
                                icf = CustomTypefaces.getFontAwesomeLightTypeface(context);
                                break;
                            case "fab":
                                icf = CustomTypefaces.getFontAwesomeBrandsTypeface(context);
                                break;
                            case "far":
                            default:
                                icf = CustomTypefaces.getFontAwesomeRegularTypeface(context);
                                break;
                        }
                    }
                    ((ItemViewHolder) holder).navFontProIcon.setTypeface(icf);
                    // The icon text becomes an HTML hex character reference that Html.fromHtml
                    // turns back into a glyph. A one-character string with code 0xE001 gives
                    // "&#xe001;".
                    char[] chr = fontAwesomeIconTxt.toCharArray();
                    String hex = "";
                    for(char ch : chr)
                        hex = String.format("%x", (int) ch);
                    ((ItemViewHolder) holder).navFontProIcon.setText(Html.fromHtml("&#x" + hex + ";"));
                    ((ItemViewHolder) holder).navItemIcon.setVisibility(View.GONE);
                    ((ItemViewHolder) holder).navFontProIcon.setVisibility(View.VISIBLE);
                }
                else  if(fontPro != null && !TextUtils.isEmpty(fontPro) && !fontPro.equals("null")) {
                    ((ItemViewHolder) holder).navItemIcon.setText(Html.fromHtml("{" + fontPro + "}"));
                    ((ItemViewHolder) holder).navItemIcon.setVisibility(View.VISIBLE);
                    ((ItemViewHolder) holder).navFontProIcon.setVisibility(View.GONE);
                } else {
                    ((ItemViewHolder) holder).navItemIcon.setVisibility(View.GONE);
                    ((ItemViewHolder) holder).navFontProIcon.setVisibility(View.GONE);
                }

                // The item label uses the same rule as headers: localized text first, then the
                // plain name.
                String navItemNameLocalized = item.getItemNameLocalized();
                if(navItemNameLocalized != null && !navItemNameLocalized.isEmpty()) {
                    ((ItemViewHolder) holder).navItemText
                            .setText(navItemNameLocalized);
                }else
                    ((ItemViewHolder) holder).navItemText
                            .setText(item.getItemName());
                // Both icon views get aColor whichever one is visible. A colour string that fails
                // to parse leaves them unchanged.
                if (aColor != null && !TextUtils.isEmpty(aColor)) {
                    try {
                        ((ItemViewHolder) holder).navItemIcon.setTextColor(Color.parseColor(aColor));
                        ((ItemViewHolder) holder).navFontProIcon.setTextColor(Color.parseColor(aColor));
                    } catch (Exception e) {
                    }
                }

                // Handle badge display
                String badgeCount = item.getBadgeCount();
                // Visibility is set in both branches because holders are recycled. Without the
                // GONE branch, a row could show the badge of the row last bound to that holder.
                if (badgeCount != null && !TextUtils.isEmpty(badgeCount)) {
                    ((ItemViewHolder) holder).badgeCount.setText(badgeCount);
                    ((ItemViewHolder) holder).badgeCount.setVisibility(View.VISIBLE);
                } else {
                    ((ItemViewHolder) holder).badgeCount.setVisibility(View.GONE);
                }

                // Adding onclick listener to listen clicks on the view
                ((ItemViewHolder) holder).navItemContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // position is the value captured when this row was bound, whereas
                        // ItemViewHolder.onClick reads the holder's current position. Nothing is
                        // called until a listener has been set.
                        if (mItemClickListener != null) {
                            mItemClickListener.onItemClick(v,
                                    position);
                        }
                    }
                });
                break;
            case TYPE_VERSION:
                String navVersionHeaderNameLocalized = item.getHeaderNameLocalized();
                if(navVersionHeaderNameLocalized != null && !navVersionHeaderNameLocalized.isEmpty())
                    ((VersionViewHolder) holder)
                            .navHeaderText.setText(navVersionHeaderNameLocalized);
                else
                    ((VersionViewHolder) holder)
                            .navHeaderText.setText(item.getHeaderName());
                break;
        }
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    /**
     * Returns the model at an adapter position, such as the one passed to onItemClick; an index
     * out of range throws.
     */
    public NavModel getItem(int position) {
        return mItems.get(position);
    }

    /**
     * Any modelType other than the header, title and version codes is shown as an item row.
     */
    @Override
    public int getItemViewType(int position) {
        final NavModel item = mItems.get(position);

        if (item.getModelType() == TYPE_HEADER) {
            return TYPE_HEADER;
        } else if (item.getModelType() == TYPE_EVENT_TITLE) {
            return TYPE_EVENT_TITLE;
        } else if (item.getModelType() == TYPE_VERSION) {
            return TYPE_VERSION;
        } else {
            return TYPE_ITEM;
        }
    }

    /**
     * Ids equal positions, so a row's id changes when rows are inserted or removed before it.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * ButterKnife.bind fills these fields through the matching _ViewBinding class, which finds
     * nav_event_name and nav_username in the row.
     */
    public static class EventTitleViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.nav_event_name)
        TextView eventTitle;
        @BindView(R.id.nav_username)
        TextView userName;

        public EventTitleViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    public static class HeaderViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.nav_header)
        TextView navHeaderText;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * Uses the same nav_header id as header rows, found inside the nav_version layout inflated for
     * this holder.
     */
    public static class VersionViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.nav_header)
        TextView navHeaderText;

        public VersionViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * Non-static, so its click handler can read the adapter's current listener. Two click
     * listeners serve each item row: one on the whole row view, set here, and one on the inner
     * container, set again on every bind.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        @BindView(R.id.nav_item_cont)
        LinearLayout navItemContainer;
        @BindView(R.id.nav_item_icon)
        TextView navItemIcon;
        @BindView(R.id.nav_item_font_awesome)
        TextView navFontProIcon;
        @BindView(R.id.nav_item_text)
        TextView navItemText;
        @BindView(R.id.badge_count)
        TextView badgeCount;

        public ItemViewHolder(View itemView) {
            super(itemView);
            //Bind the view using butterknife
            ButterKnife.bind(this, itemView);

            itemView.setOnClickListener(this);
        }

        /**
         * getBindingAdapterPosition may return RecyclerView.NO_POSITION when the holder is no
         * longer bound to this adapter.
         */
        @Override
        public void onClick(View v) {

            if (mItemClickListener != null) {
                mItemClickListener.onItemClick(v,
                        getBindingAdapterPosition());
            }
        }
    }

    //---------------- Adding item click listener to adapter --------------------//

    public void setOnItemClickListener(
            final onItemClickListener mItemClickListener) {
        // Both click paths read this field when a click happens, so a new listener applies to
        // every later click on every row.
        this.mItemClickListener = mItemClickListener;
    }

    /**
     * Receives the clicked view and a row index into this adapter's list, which getItem can
     * resolve to its NavModel.
     */
    public interface onItemClickListener {
        void onItemClick(View v, int position);
    }
}
