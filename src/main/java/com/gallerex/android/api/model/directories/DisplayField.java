package com.gallerex.android.api.model.directories;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One entry of display_fields.fields: the attendee field key and its label.
 */
public class DisplayField {

	@Expose
	@SerializedName("key")
	private String key;
	@Expose
	@SerializedName("label")
	private String label;

	public String getKey() {
		return key;
	}

	public String getLabel() {
		return label;
	}
}
