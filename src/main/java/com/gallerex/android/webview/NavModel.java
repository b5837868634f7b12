/*
 * Holds one row of a navigation list as a plain mutable record. modelType selects one of four
 * kinds: event title, header, item or version. The header-prefixed fields are named for the header
 * kind and the item-prefixed fields for the item kind. Every field is public, and each getter or
 * setter only reads or writes its own field, so direct access and accessors give the same result.
 * Nothing in the class ties which fields are filled to the chosen type.
 */
package com.gallerex.android.webview;

public class NavModel {

    /**
     * These four values are what modelType is meant to hold; setModelType stores any int without
     * checking it against them.
     */
    public static final int TYPE_EVENT_TITLE = 0;
    public static final int TYPE_HEADER = 1;
    public static final int TYPE_ITEM = 2;
    public static final int TYPE_VERSION = 3;

    /**
     * Starts as TYPE_EVENT_TITLE, so an instance that never gets setModelType counts as an
     * event-title row, with zero, false or null in every other field.
     */
    public int modelType = TYPE_EVENT_TITLE;

    public int headerId;
    public int eventId;
    public String headerName;
    /**
     * Ordering value named for the header kind; items have their own itemDisplayOrder, and the two
     * fields are never compared here.
     */
    public int displayOrder;
    /**
     * Timestamps stay as raw strings, and nothing in this class parses, formats or compares them.
     */
    public String headerCreatedDate;
    public String headerUpdatedDate;
    public String headerNameLocalized;
    public boolean isHeaderEditable;
    /**
     * Both of these are kept as String rather than number, so no numeric range or format is
     * enforced when they are set.
     */
    public String iconWeight;
    public String badgeCount;

    /**
     * From here down the fields are named for the item kind. An item keeps its own id and
     * sectionId, and nothing here links it to a headerId.
     */
    public int itemId;
    public int sectionId;
    public String itemName;
    public String itemIconName;
    public String itemIconCode;
    public int itemPluginId;
    public String itemPluginType;
    public int itemDisplayOrder;
    public String itemCreatedDate;
    public String itemUpdatedDate;
    public String itemNameLocalized;
    public String itemPluginLink;

    public int getModelType() {
        return modelType;
    }

    public void setModelType(int modelType) {
        this.modelType = modelType;
    }

    public int getHeaderId() {
        return headerId;
    }

    public void setHeaderId(int headerId) {
        this.headerId = headerId;
    }

    public int getEventId() {
        return eventId;
    }

    public void setEventId(int eventId) {
        this.eventId = eventId;
    }

    public String getHeaderName() {
        return headerName;
    }

    public void setHeaderName(String headerName) {
        this.headerName = headerName;
    }

    public int getDisplayOrder() {
        return displayOrder;
    }

    public void setDisplayOrder(int displayOrder) {
        this.displayOrder = displayOrder;
    }

    public String getHeaderCreatedDate() {
        return headerCreatedDate;
    }

    public void setHeaderCreatedDate(String headerCreatedDate) {
        this.headerCreatedDate = headerCreatedDate;
    }

    public String getHeaderUpdatedDate() {
        return headerUpdatedDate;
    }

    public void setHeaderUpdatedDate(String headerUpdatedDate) {
        this.headerUpdatedDate = headerUpdatedDate;
    }

    public String getHeaderNameLocalized() {
        return headerNameLocalized;
    }

    public void setHeaderNameLocalized(String headerNameLocalized) {
        this.headerNameLocalized = headerNameLocalized;
    }

    /**
     * The getter uses the boolean "is" form while the setter drops the prefix, so bean-style tools
     * see a property named headerEditable.
     */
    public boolean isHeaderEditable() {
        return isHeaderEditable;
    }

    public void setHeaderEditable(boolean headerEditable) {
        isHeaderEditable = headerEditable;
    }

    public int getItemId() {
        return itemId;
    }

    public void setItemId(int itemId) {
        this.itemId = itemId;
    }

    public int getSectionId() {
        return sectionId;
    }

    public void setSectionId(int sectionId) {
        this.sectionId = sectionId;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public String getItemIconName() {
        return itemIconName;
    }

    public void setItemIconName(String itemIconName) {
        this.itemIconName = itemIconName;
    }

    public String getItemIconCode() {
        return itemIconCode;
    }

    public void setItemIconCode(String itemIconCode) {
        this.itemIconCode = itemIconCode;
    }

    public String getIconWeight() {
        return iconWeight;
    }

    public void setIconWeight(String iconWeight) {
        this.iconWeight = iconWeight;
    }

    public int getItemPluginId() {
        return itemPluginId;
    }

    public void setItemPluginId(int itemPluginId) {
        this.itemPluginId = itemPluginId;
    }

    public String getItemPluginType() {
        return itemPluginType;
    }

    public void setItemPluginType(String itemPluginType) {
        this.itemPluginType = itemPluginType;
    }

    public int getItemDisplayOrder() {
        return itemDisplayOrder;
    }

    public void setItemDisplayOrder(int itemDisplayOrder) {
        this.itemDisplayOrder = itemDisplayOrder;
    }

    public String getItemCreatedDate() {
        return itemCreatedDate;
    }

    public void setItemCreatedDate(String itemCreatedDate) {
        this.itemCreatedDate = itemCreatedDate;
    }

    public String getItemUpdatedDate() {
        return itemUpdatedDate;
    }

    public void setItemUpdatedDate(String itemUpdatedDate) {
        this.itemUpdatedDate = itemUpdatedDate;
    }

    public String getItemNameLocalized() {
        return itemNameLocalized;
    }

    public void setItemNameLocalized(String itemNameLocalized) {
        this.itemNameLocalized = itemNameLocalized;
    }

    public String getItemPluginLink() {
        return itemPluginLink;
    }

    public void setItemPluginLink(String itemPluginLink) {
        this.itemPluginLink = itemPluginLink;
    }

    public String getBadgeCount() {
        return badgeCount;
    }

    /**
     * Stores whatever text is given, including null or an empty string, with no count parsing or
     * validation.
     */
    public void setBadgeCount(String badgeCount) {
        this.badgeCount = badgeCount;
    }
}
