/*
 * Holds one entry of a details list as a title, a value and a type string, with the four TYPE_
 * constants naming type strings that the setters do not check. Equality and hashing use all three
 * fields and accept null in any of them.
 */
package com.gallerex.android.webview.directory;

public class DetailsData {

    public static final String TYPE_HEADER = "Header"; // Section title.
    public static final String TYPE_PHONE = "Phone";
    public static final String TYPE_EMAIL = "Email";
    public static final String TYPE_ITEM = "Item";
    public String dataTitle;
    public String dataValue;
    public String dataType;

    /**
     * Leaves all three fields null until they are set through the setters or the public fields.
     */
    public DetailsData() {

    }

    public DetailsData(String dataTitle, String dataValue, String dataType) {
        this.dataTitle = dataTitle;
        this.dataValue = dataValue;
        this.dataType = dataType;
    }

    public String getDataTitle() {
        return dataTitle;
    }

    public String getDataValue() {
        return dataValue;
    }

    public String getDataType() {
        return dataType;
    }

    public void setDataTitle(String dataTitle) {
        this.dataTitle = dataTitle;
    }

    public void setDataValue(String dataValue) {
        this.dataValue = dataValue;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    @Override
    public String toString() {
        return "Type: " + dataType + "Title: " + dataTitle + " Value: " + dataValue;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing with getClass rather than instanceof means an instance of a subclass never
        // equals a plain DetailsData.
        if (o == null || getClass() != o.getClass()) return false;

        DetailsData that = (DetailsData) o;

        // Each field comparison treats two nulls as equal and a null against a non-null as
        // different.
        if (dataTitle != null ? !dataTitle.equals(that.dataTitle) : that.dataTitle != null)
            return false;
        if (dataValue != null ? !dataValue.equals(that.dataValue) : that.dataValue != null)
            return false;
        return dataType != null ? dataType.equals(that.dataType) : that.dataType == null;
    }

    @Override
    public int hashCode() {
        // Combines the three field hashes with the multiplier 31 and counts a null field as 0, so
        // an object with all fields null hashes to 0, consistent with equals.
        int result = dataTitle != null ? dataTitle.hashCode() : 0;
        result = 31 * result + (dataValue != null ? dataValue.hashCode() : 0);
        result = 31 * result + (dataType != null ? dataType.hashCode() : 0);
        return result;
    }
}
