package com.gallerex.android.webview.directory;

import com.google.gson.annotations.SerializedName;

/**
 * A connection tag of a directory. key names the attendee field whose "yes"/"no" value says
 * whether the attendee carries the tag; the colours are colour strings for Color.parseColor.
 */
public class Tag {

    @SerializedName("key")
    private String key;
    @SerializedName("label")
    private String label;
    @SerializedName("text_color")
    private String textColor;
    @SerializedName("bg_color")
    private String bgColor;

    public String getKey() {
        return key;
    }

    public String getLabel() {
        return label;
    }

    public String getTextColor() {
        return textColor;
    }

    public String getBgColor() {
        return bgColor;
    }
}
