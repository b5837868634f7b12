/*
 * Gson builds a navigation section and its items from the sync log, and both levels are read
 * through getters only. Each SectionItem points back to its section through sectionId and to a
 * plugin through pluginId, pluginType and pluginLink, with its icon given by faIcon, faIconCode
 * and iconWeight. displayOrder is a plain int at both levels, so it is 0 when missing, and sorting
 * by it is left to callers. Timestamps stay raw strings; nothing here parses them.
 */
package com.gallerex.android.download.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One section of the event's side navigation ("navigation_data" of the sync log) with its items.
 */
public class NavigationData {

    @Expose
    @SerializedName("id")
    private int id;
    @Expose
    @SerializedName("event_id")
    private int eventId;
    @Expose
    @SerializedName("name")
    private String name;
    /**
     * Not applied here; the sectionItems list keeps the order it arrived in.
     */
    @Expose
    @SerializedName("display_order")
    private int displayOrder;
    @Expose
    @SerializedName("created_at")
    private String createdAt;
    /**
     * Kept as the server's text; compare or parse it elsewhere.
     */
    @Expose
    @SerializedName("updated_at")
    private String updatedAt;
    /**
     * Sits beside name; the class chooses neither, so callers decide which one to display.
     */
    @Expose
    @SerializedName("name_localized")
    private String nameLocalized;
    /**
     * Primitive, so it reads as false when the key is absent.
     */
    @Expose
    @SerializedName("editable")
    private boolean editable;
    /**
     * Null when the key is missing, so callers must check before iterating.
     */
    @Expose
    @SerializedName("section_items")
    private List<SectionItem> sectionItems;

    public int getId() {
        return id;
    }

    public int getEventId() {
        return eventId;
    }

    public String getName() {
        return name;
    }

    public int getDisplayOrder() {
        return displayOrder;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public String getNameLocalized() {
        return nameLocalized;
    }

    public boolean getEditable() {
        return editable;
    }

    public List<SectionItem> getSectionItems() {
        return sectionItems;
    }

    /**
     * One entry of a section, linked back to it by sectionId.
     */
    public static class SectionItem {

        @Expose
        @SerializedName("id")
        private int id;
        @Expose
        @SerializedName("section_id")
        private int sectionId;
        @Expose
        @SerializedName("name")
        private String name;
        @Expose
        @SerializedName("fa_icon")
        private String faIcon;
        @Expose
        @SerializedName("fa_icon_code")
        private String faIconCode;
        /**
         * Held as a string, not a number.
         */
        @Expose
        @SerializedName("icon_weight")
        private String iconWeight;
        /**
         * Integer rather than int, so a null or missing plugin_id reads as null instead of 0.
         */
        @Expose
        @SerializedName("plugin_id")
        private Integer pluginId;
        @Expose
        @SerializedName("plugin_type")
        private String pluginType;
        /**
         * Orders items within their section; 0 when the key is missing.
         */
        @Expose
        @SerializedName("display_order")
        private int displayOrder;
        @Expose
        @SerializedName("created_at")
        private String createdAt;
        @Expose
        @SerializedName("updated_at")
        private String updatedAt;
        @Expose
        @SerializedName("name_localized")
        private String nameLocalized;
        @Expose
        @SerializedName("plugin_link")
        private String pluginLink;

        public int getId() {
            return id;
        }

        public int getSectionId() {
            return sectionId;
        }

        public String getName() {
            return name;
        }

        public String getFaIcon() {
            return faIcon;
        }

        public String getFaIconCode() {
            return faIconCode;
        }

        public String getIconWeight() {
            return iconWeight;
        }

        public Integer getPluginId() {
            return pluginId;
        }

        public String getPluginType() {
            return pluginType;
        }

        public int getDisplayOrder() {
            return displayOrder;
        }

        public String getCreatedAt() {
            return createdAt;
        }

        public String getUpdatedAt() {
            return updatedAt;
        }

        public String getNameLocalized() {
            return nameLocalized;
        }

        public String getPluginLink() {
            return pluginLink;
        }
    }
}
