/*
 * Wraps an attendee search response; data starts as an empty list, so a response lacking a "data"
 * key yields no attendees rather than null.
 */
package com.gallerex.android.api.model.directories;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.LinkedList;
import java.util.List;

public class AttendeeSearch {

	@Expose
	@SerializedName("data")
	private List<Attendee> data = new LinkedList<Attendee>();
	@Expose
	@SerializedName("status")
	private String status;

	public List<Attendee> getData() {
		return data;
	}

	public String getStatus() {
		return status;
	}
}
