/*
 * Holds one directory attendee as Gson parses it from snake_case JSON keys. It also holds fields
 * that callers fill afterwards through setters: a map of every field, a tag list, precomputed name
 * strings, a subtitle and a selection flag. The JSON-backed fields have only getters. Two
 * comparators order attendees by first or last name.
 */
package com.gallerex.android.api.model.directories;

import com.gallerex.android.webview.directory.Tag;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class Attendee {

	@Expose
	@SerializedName("attendee_id")
	private Integer attendeeId;
	@Expose
	@SerializedName("first_name")
	private String firstName;
	@Expose
	@SerializedName("last_name")
	private String lastName;
	@Expose
	@SerializedName("email")
	private String email;
	@Expose
	@SerializedName("event_attendee_id")
	private Integer eventAttendeeId;
	/**
	 * Bio, the phones, organization, job title and avatar URL are typed Object, so each keeps
	 * whatever value Gson builds for the JSON element (string, number, map or null), and callers
	 * must check its type before casting.
	 */
	@Expose
	@SerializedName("bio")
	private Object bio;
	@Expose
	@SerializedName("mobile_phone")
	private Object mobilePhone;
	@Expose
	@SerializedName("business_phone")
	private Object businessPhone;
	@Expose
	@SerializedName("organization")
	private Object organization;
	@Expose
	@SerializedName("job_title")
	private Object jobTitle;
	@Expose
	@SerializedName("user_avatar_url")
	private Object userAvatarUrl;
	private Map<String, String> allFieldsMap;
	private List<Tag> attendeeTagsList;
	private String fullName;
	private String lastFirstName;
	private String subtitle;
	private boolean selected;

	/**
	 * Treats a null first name as the empty string and trims spaces, then uses case-sensitive
	 * String.compareTo; null sorts before "Ann", and "Zoe" sorts before "adam" because uppercase
	 * letters have lower code values.
	 */
	public static final Comparator<Attendee> FIRST_NAME_SORT = new Comparator<Attendee>() {
		public int compare(Attendee a1, Attendee a2) {
			String firstName1 = a1.getFirstName() == null ? "" : a1
					.getFirstName().trim();
			String firstName2 = a2.getFirstName() == null ? "" : a2
					.getFirstName().trim();

			return firstName1.compareTo(firstName2);
		}
	};

	/**
	 * Same rules applied to last names. Equal last names compare as 0 with no first-name
	 * tie-break, so a stable sort keeps their earlier order.
	 */
	public static final Comparator<Attendee> LAST_NAME_SORT = new Comparator<Attendee>() {
		public int compare(Attendee a1, Attendee a2) {
			String lastName1 = a1.getLastName() == null ? "" : a1.getLastName()
					.trim();
			String lastName2 = a2.getLastName() == null ? "" : a2.getLastName()
					.trim();

			return lastName1.compareTo(lastName2);
		}
	};

	public Map<String, String> getAllFieldsMap() {
		return allFieldsMap;
	}

	public void setAllFieldsMap(Map<String, String> allFieldsMap) {
		this.allFieldsMap = allFieldsMap;
	}

	public List<Tag> getAttendeeTagsList() {
		return attendeeTagsList;
	}

	public void setAttendeeTagsList(List<Tag> attendeeTagsList) {
		this.attendeeTagsList = attendeeTagsList;
	}

	public Integer getAttendeeId() {
		return attendeeId;
	}

	public String getFirstName() {
		return firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public String getEmail() {
		return email;
	}

	public Integer getEventAttendeeId() {
		return eventAttendeeId;
	}

	public Object getBio() {
		return this.bio;
	}

	public Object getMobilePhone() {
		return this.mobilePhone;
	}

	public Object getBusinessPhone() {
		return this.businessPhone;
	}

	public Object getOrganization() {
		return organization;
	}

	public Object getJobTitle() {
		return jobTitle;
	}

	public Object getUserAvatarUrl() {
		return userAvatarUrl;
	}

	public String getFullName() {
		return fullName;
	}

	public void setFullName(String fullName) {
		this.fullName = fullName;
	}

	public String getLastFirstName() {
		return lastFirstName;
	}

	public void setLastFirstName(String lastFirstName) {
		this.lastFirstName = lastFirstName;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

}
