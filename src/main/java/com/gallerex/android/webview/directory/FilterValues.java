package com.gallerex.android.webview.directory;

/**
 * Java model object for the list in Filters Pages/for the recyclerview in FilterValuesAdapter(SecondAdapter)
 */
public class FilterValues {

    /** fields */
    private String subItemTitle;
    private boolean checked;
    private String mainItemTitle;
    private String filterKeyName;

    /**
     * Constructor that takes 4 params
     * @param itemkeyName
     * @param itemListTitle
     * @param subItemTitle
     * @param checked
     */
    public FilterValues(String itemkeyName, String itemListTitle, String subItemTitle, boolean checked){
        // Argument order is key, list title, sub title, checked. mainItemTitle takes
        // itemListTitle, and filterKeyName takes the first argument.
        this.subItemTitle = subItemTitle;
        this.checked = checked;
        this.mainItemTitle = itemListTitle;
        this.filterKeyName = itemkeyName;
    }

    /**
     * Getter and Setter methods
     */
    public String getSubItemTitle() { return subItemTitle; }
    public void setSubItemTitle(String subItemTitle) {
        this.subItemTitle = subItemTitle;
    }

    public String getMainItemTitle() {
        return mainItemTitle;
    }
    public void setMainItemTitle(String mainItemTitle) { this.mainItemTitle = mainItemTitle; }

    public String getFilterKeyName() {
        return filterKeyName;
    }
    public void setFilterKeyName(String filterKeyName) { this.filterKeyName = filterKeyName; }

    /**
     * isSelected and setSelected read and write the checked field. The switch in
     * FilterValuesAdapter writes here on every toggle.
     */
    public boolean isSelected() { return checked; }
    public void setSelected(boolean checked) { this.checked = checked; }
}
