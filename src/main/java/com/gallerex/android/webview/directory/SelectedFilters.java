package com.gallerex.android.webview.directory;

/**
 * Java object model class for a selected filter value
 */
public class SelectedFilters {

    /** fields */
    private String subItemTitle;
    private String mainItemTitle;
    private String filterKeyName;
    private boolean checkbox;

    /**
     * Constructor that takes 4 params
     * @param keyName
     * @param itemListTitle
     * @param subItemTitle
     * @param checkbox
     */
    public SelectedFilters(String keyName, String itemListTitle, String subItemTitle, boolean checkbox){
        // Same argument order as FilterValues: key, list title, sub title, state. This lets a
        // value be copied across field by field.
        this.subItemTitle = subItemTitle;
        this.mainItemTitle = itemListTitle;
        this.filterKeyName = keyName;
        this.checkbox = checkbox;
    }

    /**
     * Getter and Setter methods
     */
    public String getSubItemTitle() { return subItemTitle; }
    public void setSubItemTitle(String subItemTitle) { this.subItemTitle = subItemTitle; }

    public String getMainItemTitle() { return mainItemTitle; }
    public void setMainItemTitle(String mainItemTitle) { this.mainItemTitle = mainItemTitle; }

    public String getFilterKeyName() { return filterKeyName; }
    public void setFilterKeyName(String filterKeyName) { this.filterKeyName = filterKeyName; }

    /**
     * Reports the checkbox field. Entries added by FilterValuesAdapter copy the checked state at
     * the moment of selection.
     */
    public boolean isSelected() { return checkbox; }
    public void setSelected(boolean checkBox) { this.checkbox = checkBox; }
}
