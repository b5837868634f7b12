/*
 * Holds fifteen string settings parsed by Gson, each under a JSON key spelled exactly like its
 * field, with a getter and a setter for every field. Nothing is parsed, checked or defaulted, so
 * each value is whatever text the JSON held, and a missing key leaves its field null.
 */
package com.gallerex.android.api.model.events;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AdminBuilder {

	/**
	 * Keys here are camelCase and must match the JSON spelling exactly, unlike the snake_case keys
	 * of the directory models.
	 */
	@Expose
	@SerializedName("textColor")
	private String textColor;
	/**
	 * Mapped from the JSON key "a" and handled the same way as every other field.
	 */
	@Expose
	@SerializedName("a")
	private String a;
	@Expose
	@SerializedName("linkColor")
	private String linkColor;
	@Expose
	@SerializedName("themeSecondaryColor")
	private String themeSecondaryColor;
	@Expose
	@SerializedName("contentBackground")
	private String contentBackground;
	@Expose
	@SerializedName("eventBackground")
	private String eventBackground;
	@Expose
	@SerializedName("navBarBackground")
	private String navBarBackground;
	@Expose
	@SerializedName("navBarText")
	private String navBarText;
	@Expose
	@SerializedName("navBarHighlight")
	private String navBarHighlight;
	@Expose
	@SerializedName("theme")
	private String theme;
	@Expose
	@SerializedName("themeSecondaryTextColor")
	private String themeSecondaryTextColor;
	@Expose
	@SerializedName("eventBackgroundTextColor")
	private String eventBackgroundTextColor;
	@Expose
	@SerializedName("contentBackgroundTextColor")
	private String contentBackgroundTextColor;
	/**
	 * No code in this class falls back from either override to another field, so any such choice
	 * is left to callers.
	 */
	@Expose
	@SerializedName("emailTextOverride")
	private String emailTextOverride;
	@Expose
	@SerializedName("emailContentBackgroundOverride")
	private String emailContentBackgroundOverride;

	/**
	 * Getters return the stored string as is, so callers get null whenever the JSON omitted the
	 * key.
	 */
	public String getTextColor() {
		return textColor;
	}

	/**
	 * Setters accept any string, including null, with no check; when Gson serializes this object,
	 * the set values are written under the same keys.
	 */
	public void setTextColor(String textColor) {
		this.textColor = textColor;
	}

	public String getA() {
		return a;
	}

	public void setA(String a) {
		this.a = a;
	}

	public String getLinkColor() {
		return linkColor;
	}

	public void setLinkColor(String linkColor) {
		this.linkColor = linkColor;
	}

	public String getThemeSecondaryColor() {
		return themeSecondaryColor;
	}

	public void setThemeSecondaryColor(String themeSecondaryColor) {
		this.themeSecondaryColor = themeSecondaryColor;
	}

	public String getContentBackground() {
		return contentBackground;
	}

	public void setContentBackground(String contentBackground) {
		this.contentBackground = contentBackground;
	}

	public String getEventBackground() {
		return eventBackground;
	}

	public void setEventBackground(String eventBackground) {
		this.eventBackground = eventBackground;
	}

	public String getNavBarBackground() {
		return navBarBackground;
	}

	public void setNavBarBackground(String navBarBackground) {
		this.navBarBackground = navBarBackground;
	}

	public String getNavBarText() {
		return navBarText;
	}

	public void setNavBarText(String navBarText) {
		this.navBarText = navBarText;
	}

	public String getNavBarHighlight() {
		return navBarHighlight;
	}

	public void setNavBarHighlight(String navBarHighlight) {
		this.navBarHighlight = navBarHighlight;
	}

	/**
	 * theme is stored apart from themeSecondaryColor and themeSecondaryTextColor, and setting one
	 * never changes the others.
	 */
	public String getTheme() {
		return theme;
	}

	public void setTheme(String theme) {
		this.theme = theme;
	}

	public String getThemeSecondaryTextColor() {
		return themeSecondaryTextColor;
	}

	public void setThemeSecondaryTextColor(String themeSecondaryTextColor) {
		this.themeSecondaryTextColor = themeSecondaryTextColor;
	}

	public String getEventBackgroundTextColor() {
		return eventBackgroundTextColor;
	}

	public void setEventBackgroundTextColor(String eventBackgroundTextColor) {
		this.eventBackgroundTextColor = eventBackgroundTextColor;
	}

	public String getContentBackgroundTextColor() {
		return contentBackgroundTextColor;
	}

	public void setContentBackgroundTextColor(String contentBackgroundTextColor) {
		this.contentBackgroundTextColor = contentBackgroundTextColor;
	}

	public String getEmailTextOverride() {
		return emailTextOverride;
	}

	public void setEmailTextOverride(String emailTextOverride) {
		this.emailTextOverride = emailTextOverride;
	}

	public String getEmailContentBackgroundOverride() {
		return emailContentBackgroundOverride;
	}

	/**
	 * Last of the fifteen setters; as with the rest, passing null clears the value.
	 */
	public void setEmailContentBackgroundOverride(
			String emailContentBackgroundOverride) {
		this.emailContentBackgroundOverride = emailContentBackgroundOverride;
	}

}
