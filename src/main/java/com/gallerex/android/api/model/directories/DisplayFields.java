/*
 * Turns one attendee into DetailsData rows of label, value and type, following the configured list
 * of display fields. generateUserData walks the fields in order, fetching each value with
 * getValueForKey and a type with getTypeForKey. Distinction keys and "conntag_" keys whose value
 * is "yes" are gathered into one Distinctions row and one Connection Tags row, which go after all
 * the other rows.
 */
package com.gallerex.android.api.model.directories;

import android.text.TextUtils;

import com.gallerex.android.webview.directory.DetailsData;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DisplayFields {

	private static final String TAG = DisplayFields.class.getSimpleName();

	@Expose
	@SerializedName("topfieldone")
	private String topFieldOne;
	@Expose
	@SerializedName("topfieldtwo")
	private String topFieldTwo;
	@Expose
	@SerializedName("fields")
	private List<DisplayField> fields;
	/**
	 * Exact, case-sensitive key names; a matching key never gets its own row, only its label
	 * inside the Distinctions row.
	 */
	private Set<String> distinctionsSet = new HashSet<>(Arrays.asList(
			"ambassadorclub", "ambassadorclubexotic",
			"ambassadorclubexoticplus", "chairmanscircle", "presidentsclub",
			"presidentsclublifetime", "presidentsclubnewlifetime",
			"presidentsclubnewring", "moa", "agentaspirant",
			"smallbusinesspremier", "legionofhonor", "bronzetablet",
			"silverscroll", "goldentriangle", "crystalexcellence"));

	public List<DisplayField> getFields() {
		return fields;
	}

	public void setFields(List<DisplayField> fields) {
		this.fields = fields;
	}

	public String getTopFieldOne() {
		return topFieldOne;
	}

	public void setTopFieldOne(String topFieldOne) {
		this.topFieldOne = topFieldOne;
	}

	public String getTopFieldTwo() {
		return topFieldTwo;
	}

	public void setTopFieldTwo(String topFieldTwo) {
		this.topFieldTwo = topFieldTwo;
	}

	public List<DetailsData> generateUserData(Attendee attendee) {
		List<DetailsData> dataList = new ArrayList<>();
		// A null attendee or field list yields an empty list, never null.
		if (attendee == null || getFields() == null) {
			return dataList;
		}
		List<DisplayField> fields = getFields();
		DetailsData distinctionData = new DetailsData();
		List<String> dataValueList = new ArrayList<>();
		boolean hasDistinctions = false;
		distinctionData.setDataTitle("Distinctions");
		DetailsData tagData = new DetailsData();
		List<String> tagValueList = new ArrayList<>();
		boolean hasTags = false;
		tagData.setDataTitle("Connection Tags");
		// Each field's key must be non-null, since a null key passes the set lookup and then
		// reaches startsWith.
		for (DisplayField field : fields) {
			if (distinctionsSet.contains(field.getKey())) {
				String valueForKey = (String) getValueForKey(field.getKey(),
						attendee);
				String typeForKey = getTypeForKey(field.getKey());
				// Only "yes" in any case counts. The field's label, not its value, is collected,
				// and the type is set again on each match, so the last match's type wins.
				if (valueForKey != null && !TextUtils.isEmpty(valueForKey)
						&& !valueForKey.equalsIgnoreCase("null")
						&& valueForKey.equalsIgnoreCase("yes")) {
					dataValueList.add(field.getLabel());
					distinctionData.setDataType(typeForKey);
					hasDistinctions = true;
				}
			} else {
				if (field.getKey().startsWith("conntag_")) {
					String valueForKey = (String) getValueForKey(field.getKey(),
							attendee);
					String typeForKey = getTypeForKey(field.getKey());
					if (valueForKey != null && !TextUtils.isEmpty(valueForKey)
							&& !valueForKey.equalsIgnoreCase("null")
							&& valueForKey.equalsIgnoreCase("yes")) {
						tagValueList.add(field.getLabel());
						tagData.setDataType(typeForKey);
						hasTags = true;
					}
				} else {
					String valueForKey = (String) getValueForKey(field.getKey(),
							attendee);
					String typeForKey = getTypeForKey(field.getKey());
					// Any other key gets its own row unless its value is null, empty or the text
					// "null" in any case.
					if (valueForKey != null && !TextUtils.isEmpty(valueForKey)
							&& !valueForKey.equalsIgnoreCase("null")) {
						DetailsData data = new DetailsData(field.getLabel(),
								valueForKey, typeForKey);
						dataList.add(data);
					}
				}
			}
		}
		// Labels are joined with newlines, so "A" and "B" give "A\nB"; the value is set even when
		// empty, but each row is added only if something matched.
		distinctionData.setDataValue(TextUtils.join("\n", dataValueList));
		tagData.setDataValue(TextUtils.join("\n", tagValueList));
		if (hasDistinctions) {
			dataList.add(distinctionData);
		}
		if (hasTags) {
			dataList.add(tagData);
		}
		return dataList;
	}

	/**
	 * Returns "" for a null or empty key and for a key absent from allFieldsMap, but null when the
	 * attendee field or map entry itself is null. Four keys read typed fields and all others read
	 * the map.
	 */
	public Object getValueForKey(String key, Attendee attendee) {
		Object returnValue = "";
		if (key == null || TextUtils.isEmpty(key)) {
			return returnValue;
		}
		switch (key) {
		case "email":
			returnValue = attendee.getEmail();
			break;
		case "bio":
			returnValue = attendee.getBio();
			break;
		case "mobile_phone":
			returnValue = attendee.getMobilePhone();
			break;
		case "business_phone":
			returnValue = attendee.getBusinessPhone();
			break;
		default:
			Map<String, String> map = attendee.getAllFieldsMap();
			if (map.containsKey(key)) {
				returnValue = map.get(key);
			}
			break;
		}
		return returnValue;
	}

	/**
	 * Maps email to "Email", both phone keys to "Phone", and every other key, including null or
	 * empty, to "Item".
	 */
	private String getTypeForKey(String key) {
		if (key == null || TextUtils.isEmpty(key)) {
			return "Item";
		}
		switch (key) {
		case "email":
			return "Email";
		case "mobile_phone":
		case "business_phone":
			return "Phone";
		default:
			return "Item";
		}
	}

}
