/*
 * Holds one event record decoded from JSON by Gson. Each field is bound to the JSON key named in
 * its SerializedName annotation, and Gson fills the fields by reflection, not through the setters.
 * The accessors read and write those fields directly, with no checks or conversion, so dates,
 * timezones and colours stay as the raw strings the payload carried. Only the two app colour
 * getters add behaviour: each returns a fixed default when its field is null. No state is shared
 * beyond each instance's own fields, and no call order is required.
 */
package com.gallerex.android.api.model.events;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Every field uses a boxed or reference type, so a key that is missing or JSON null leaves its
 * field null rather than zero or false, and callers must allow for null from any getter. The
 * Expose annotations only matter when the Gson instance is built with
 * excludeFieldsWithoutExposeAnnotation. Every field here carries one, so all of them take part
 * either way.
 */
public class EventData {

    /**
     * The key strings, not the Java field names, decide which JSON values land where. Renaming a
     * field is harmless, but editing a key string leaves that field null for every response, with
     * no error.
     */
    @SerializedName("id")
    @Expose
    private Integer id;
    @SerializedName("client_id")
    @Expose
    private Integer clientId;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("location")
    @Expose
    private String location;
    @SerializedName("description")
    @Expose
    private String description;
    /**
     * start_date and end_date are kept as unparsed strings. Any ordering or date arithmetic has to
     * parse them elsewhere, and nothing here checks that the end follows the start.
     */
    @SerializedName("start_date")
    @Expose
    private String startDate;
    @SerializedName("end_date")
    @Expose
    private String endDate;
    /**
     * The hex colour fields are plain strings with no format check, so a malformed value only
     * fails where a caller parses it into a colour.
     */
    @SerializedName("background_hex_color")
    @Expose
    private String backgroundHexColor;
    @SerializedName("navigation_icon_hex_color")
    @Expose
    private String navigationIconHexColor;
    @SerializedName("agenda_background_hex_color")
    @Expose
    private String agendaBackgroundHexColor;
    @SerializedName("agenda_icon_hex_color")
    @Expose
    private String agendaIconHexColor;
    /**
     * Boolean flags such as this one stay null when the key is absent, so unboxing one in a
     * condition like if (getPublished()) throws NullPointerException. Boolean.TRUE.equals(...)
     * treats null as false without throwing.
     */
    @SerializedName("published")
    @Expose
    private Boolean published;
    @SerializedName("timezone")
    @Expose
    private String timezone;
    @SerializedName("created_at")
    @Expose
    private String createdAt;
    @SerializedName("updated_at")
    @Expose
    private String updatedAt;
    /**
     * Fields typed Object take whatever Gson produces for the raw JSON value. Under Gson's default
     * settings a string becomes a String, any number a Double, an object a map, an array a list,
     * and null stays null. Callers must check the runtime type before casting; for example, a size
     * of 2048 arrives as the Double 2048.0, not as an Integer.
     */
    @SerializedName("background_image_file_name")
    @Expose
    private Object backgroundImageFileName;
    @SerializedName("background_image_file_size")
    @Expose
    private Object backgroundImageFileSize;
    @SerializedName("background_image_content_type")
    @Expose
    private Object backgroundImageContentType;
    @SerializedName("background_image_updated_at")
    @Expose
    private Object backgroundImageUpdatedAt;
    @SerializedName("logo_image_file_name")
    @Expose
    private String logoImageFileName;
    /**
     * With an Integer field, Gson rejects a fractional number such as 12.5 with a
     * JsonSyntaxException that aborts the whole decode. The Object-typed background and icon size
     * fields accept the same value.
     */
    @SerializedName("logo_image_file_size")
    @Expose
    private Integer logoImageFileSize;
    @SerializedName("logo_image_content_type")
    @Expose
    private String logoImageContentType;
    @SerializedName("logo_image_updated_at")
    @Expose
    private String logoImageUpdatedAt;
    @SerializedName("icon_image_file_name")
    @Expose
    private Object iconImageFileName;
    @SerializedName("icon_image_file_size")
    @Expose
    private Object iconImageFileSize;
    @SerializedName("icon_image_content_type")
    @Expose
    private Object iconImageContentType;
    @SerializedName("icon_image_updated_at")
    @Expose
    private Object iconImageUpdatedAt;
    @SerializedName("now_box_right")
    @Expose
    private Boolean nowBoxRight;
    @SerializedName("show_social_highlights")
    @Expose
    private Boolean showSocialHighlights;
    /**
     * deleted_at is typed Object like the other loosely typed fields, so a timestamp string
     * arrives as a String and a missing one as null. Nothing in this class derives a deleted or
     * visible state from it.
     */
    @SerializedName("deleted_at")
    @Expose
    private Object deletedAt;
    @SerializedName("visible")
    @Expose
    private Boolean visible;
    @SerializedName("layout_id")
    @Expose
    private Integer layoutId;
    /**
     * The three synch flags are independent Booleans. No method here combines them or gives one
     * precedence, so any such rule lives in the callers.
     */
    @SerializedName("synch_background")
    @Expose
    private Boolean synchBackground;
    @SerializedName("synch_refresh")
    @Expose
    private Boolean synchRefresh;
    @SerializedName("synch_reset")
    @Expose
    private Boolean synchReset;
    @SerializedName("code")
    @Expose
    private String code;
    @SerializedName("meeting_code_enabled")
    @Expose
    private Boolean meetingCodeEnabled;
    /**
     * The meeting code and its enabled flag are stored separately, and nothing here hides the code
     * when the flag is false or null. A caller that shows the code must test the flag itself.
     */
    @SerializedName("meeting_code")
    @Expose
    private String meetingCode;
    @SerializedName("meeting_code_last_modified")
    @Expose
    private String meetingCodeLastModified;
    @SerializedName("show_announcements")
    @Expose
    private Boolean showAnnouncements;
    @SerializedName("event_attendee_id")
    @Expose
    private Integer eventAttendeeId;
    @SerializedName("event_url")
    @Expose
    private String eventUrl;
    /**
     * The background image URL fields are typed Object while the logo image URL fields are typed
     * String, so the two families need different handling. A JSON object or array under a
     * String-typed key makes Gson throw, whereas an Object-typed field accepts any JSON type.
     */
    @SerializedName("background_image_url")
    @Expose
    private Object backgroundImageUrl;
    @SerializedName("background_image_medium")
    @Expose
    private Object backgroundImageMedium;
    @SerializedName("background_image_thumb")
    @Expose
    private Object backgroundImageThumb;
    @SerializedName("logo_image_url")
    @Expose
    private String logoImageUrl;
    @SerializedName("logo_image_medium")
    @Expose
    private String logoImageMedium;
    @SerializedName("logo_image_thumb")
    @Expose
    private String logoImageThumb;
    @SerializedName("icon_image_url")
    @Expose
    private String iconImageUrl;
    @SerializedName("icon_image_medium")
    @Expose
    private Object iconImageMedium;
    @SerializedName("icon_image_thumb")
    @Expose
    private Object iconImageThumb;
    @SerializedName("side_navigation_active")
    @Expose
    private Boolean sideNavigationActive;
    /**
     * Gson binds the value under admin_builder_css to the AdminBuilder type in the same decode
     * pass. If the key is missing or null, this field stays null.
     */
    @SerializedName("admin_builder_css")
    @Expose
    private AdminBuilder adminBuilderCss;
    @SerializedName("app_native_agenda_screen")
    @Expose
    private Boolean appNativeAgendaScreen;
    /**
     * The field name drops "details" from its JSON key, app_native_directory_details_screen. Only
     * the key string is used for matching; the accessor names follow the field.
     */
    @SerializedName("app_native_directory_details_screen")
    @Expose
    private Boolean appNativeDirectoryScreen;
    @SerializedName("app_background_color")
    @Expose
    private String appBackgroundColor;
    @SerializedName("app_text_color")
    @Expose
    private String appTextColor;

    /**
     * Each getter returns the stored value as is, including null, and each setter stores its
     * argument without validation.
     */
    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getClientId() {
        return clientId;
    }

    public void setClientId(Integer clientId) {
        this.clientId = clientId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getBackgroundHexColor() {
        return backgroundHexColor;
    }

    public void setBackgroundHexColor(String backgroundHexColor) {
        this.backgroundHexColor = backgroundHexColor;
    }

    public String getNavigationIconHexColor() {
        return navigationIconHexColor;
    }

    public void setNavigationIconHexColor(String navigationIconHexColor) {
        this.navigationIconHexColor = navigationIconHexColor;
    }

    public String getAgendaBackgroundHexColor() {
        return agendaBackgroundHexColor;
    }

    public void setAgendaBackgroundHexColor(String agendaBackgroundHexColor) {
        this.agendaBackgroundHexColor = agendaBackgroundHexColor;
    }

    public String getAgendaIconHexColor() {
        return agendaIconHexColor;
    }

    public void setAgendaIconHexColor(String agendaIconHexColor) {
        this.agendaIconHexColor = agendaIconHexColor;
    }

    /**
     * Because the value is boxed, null here means the payload carried no published value, which is
     * distinct from false.
     */
    public Boolean getPublished() {
        return published;
    }

    public void setPublished(Boolean published) {
        this.published = published;
    }

    public String getTimezone() {
        return timezone;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    /**
     * The returned Object is whatever Gson produced for this key: a string file name comes back as
     * a String, and a missing one as null.
     */
    public Object getBackgroundImageFileName() {
        return backgroundImageFileName;
    }

    public void setBackgroundImageFileName(Object backgroundImageFileName) {
        this.backgroundImageFileName = backgroundImageFileName;
    }

    public Object getBackgroundImageFileSize() {
        return backgroundImageFileSize;
    }

    public void setBackgroundImageFileSize(Object backgroundImageFileSize) {
        this.backgroundImageFileSize = backgroundImageFileSize;
    }

    public Object getBackgroundImageContentType() {
        return backgroundImageContentType;
    }

    public void setBackgroundImageContentType(Object backgroundImageContentType) {
        this.backgroundImageContentType = backgroundImageContentType;
    }

    public Object getBackgroundImageUpdatedAt() {
        return backgroundImageUpdatedAt;
    }

    public void setBackgroundImageUpdatedAt(Object backgroundImageUpdatedAt) {
        this.backgroundImageUpdatedAt = backgroundImageUpdatedAt;
    }

    public String getLogoImageFileName() {
        return logoImageFileName;
    }

    public void setLogoImageFileName(String logoImageFileName) {
        this.logoImageFileName = logoImageFileName;
    }

    /**
     * Returns the decoded Integer size, or null when the key was absent. The background and icon
     * sizes, by contrast, come back as Object.
     */
    public Integer getLogoImageFileSize() {
        return logoImageFileSize;
    }

    public void setLogoImageFileSize(Integer logoImageFileSize) {
        this.logoImageFileSize = logoImageFileSize;
    }

    public String getLogoImageContentType() {
        return logoImageContentType;
    }

    public void setLogoImageContentType(String logoImageContentType) {
        this.logoImageContentType = logoImageContentType;
    }

    public String getLogoImageUpdatedAt() {
        return logoImageUpdatedAt;
    }

    public void setLogoImageUpdatedAt(String logoImageUpdatedAt) {
        this.logoImageUpdatedAt = logoImageUpdatedAt;
    }

    public Object getIconImageFileName() {
        return iconImageFileName;
    }

    public void setIconImageFileName(Object iconImageFileName) {
        this.iconImageFileName = iconImageFileName;
    }

    public Object getIconImageFileSize() {
        return iconImageFileSize;
    }

    public void setIconImageFileSize(Object iconImageFileSize) {
        this.iconImageFileSize = iconImageFileSize;
    }

    public Object getIconImageContentType() {
        return iconImageContentType;
    }

    public void setIconImageContentType(Object iconImageContentType) {
        this.iconImageContentType = iconImageContentType;
    }

    public Object getIconImageUpdatedAt() {
        return iconImageUpdatedAt;
    }

    public void setIconImageUpdatedAt(Object iconImageUpdatedAt) {
        this.iconImageUpdatedAt = iconImageUpdatedAt;
    }

    public Boolean getNowBoxRight() {
        return nowBoxRight;
    }

    public void setNowBoxRight(Boolean nowBoxRight) {
        this.nowBoxRight = nowBoxRight;
    }

    public Boolean getShowSocialHighlights() {
        return showSocialHighlights;
    }

    public void setShowSocialHighlights(Boolean showSocialHighlights) {
        this.showSocialHighlights = showSocialHighlights;
    }

    public Object getDeletedAt() {
        return deletedAt;
    }

    public void setDeletedAt(Object deletedAt) {
        this.deletedAt = deletedAt;
    }

    public Boolean getVisible() {
        return visible;
    }

    public void setVisible(Boolean visible) {
        this.visible = visible;
    }

    public Integer getLayoutId() {
        return layoutId;
    }

    public void setLayoutId(Integer layoutId) {
        this.layoutId = layoutId;
    }

    public Boolean getSynchBackground() {
        return synchBackground;
    }

    public void setSynchBackground(Boolean synchBackground) {
        this.synchBackground = synchBackground;
    }

    public Boolean getSynchRefresh() {
        return synchRefresh;
    }

    public void setSynchRefresh(Boolean synchRefresh) {
        this.synchRefresh = synchRefresh;
    }

    public Boolean getSynchReset() {
        return synchReset;
    }

    public void setSynchReset(Boolean synchReset) {
        this.synchReset = synchReset;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public Boolean getMeetingCodeEnabled() {
        return meetingCodeEnabled;
    }

    public void setMeetingCodeEnabled(Boolean meetingCodeEnabled) {
        this.meetingCodeEnabled = meetingCodeEnabled;
    }

    public String getMeetingCode() {
        return meetingCode;
    }

    public void setMeetingCode(String meetingCode) {
        this.meetingCode = meetingCode;
    }

    public String getMeetingCodeLastModified() {
        return meetingCodeLastModified;
    }

    public void setMeetingCodeLastModified(String meetingCodeLastModified) {
        this.meetingCodeLastModified = meetingCodeLastModified;
    }

    public Boolean getShowAnnouncements() {
        return showAnnouncements;
    }

    public void setShowAnnouncements(Boolean showAnnouncements) {
        this.showAnnouncements = showAnnouncements;
    }

    public Integer getEventAttendeeId() {
        return eventAttendeeId;
    }

    public void setEventAttendeeId(Integer eventAttendeeId) {
        this.eventAttendeeId = eventAttendeeId;
    }

    public String getEventUrl() {
        return eventUrl;
    }

    public void setEventUrl(String eventUrl) {
        this.eventUrl = eventUrl;
    }

    public Object getBackgroundImageUrl() {
        return backgroundImageUrl;
    }

    public void setBackgroundImageUrl(Object backgroundImageUrl) {
        this.backgroundImageUrl = backgroundImageUrl;
    }

    public Object getBackgroundImageMedium() {
        return backgroundImageMedium;
    }

    public void setBackgroundImageMedium(Object backgroundImageMedium) {
        this.backgroundImageMedium = backgroundImageMedium;
    }

    public Object getBackgroundImageThumb() {
        return backgroundImageThumb;
    }

    public void setBackgroundImageThumb(Object backgroundImageThumb) {
        this.backgroundImageThumb = backgroundImageThumb;
    }

    public String getLogoImageUrl() {
        return logoImageUrl;
    }

    public void setLogoImageUrl(String logoImageUrl) {
        this.logoImageUrl = logoImageUrl;
    }

    public String getLogoImageMedium() {
        return logoImageMedium;
    }

    public void setLogoImageMedium(String logoImageMedium) {
        this.logoImageMedium = logoImageMedium;
    }

    public String getLogoImageThumb() {
        return logoImageThumb;
    }

    public void setLogoImageThumb(String logoImageThumb) {
        this.logoImageThumb = logoImageThumb;
    }

    public String getIconImageUrl() {
        return iconImageUrl;
    }

    public void setIconImageUrl(String iconImageUrl) {
        this.iconImageUrl = iconImageUrl;
    }

    public Object getIconImageMedium() {
        return iconImageMedium;
    }

    public void setIconImageMedium(Object iconImageMedium) {
        this.iconImageMedium = iconImageMedium;
    }

    public Object getIconImageThumb() {
        return iconImageThumb;
    }

    public void setIconImageThumb(Object iconImageThumb) {
        this.iconImageThumb = iconImageThumb;
    }

    public Boolean getSideNavigationActive() {
        return sideNavigationActive;
    }

    public void setSideNavigationActive(Boolean sideNavigationActive) {
        this.sideNavigationActive = sideNavigationActive;
    }

    /**
     * Returns the field's own reference rather than a copy, so changes made through the returned
     * object are seen by every later caller of this getter.
     */
    public AdminBuilder getAdminBuilderCss() {
        return adminBuilderCss;
    }

    public void setAdminBuilderCss(AdminBuilder adminBuilderCss) {
        this.adminBuilderCss = adminBuilderCss;
    }

    public Boolean getAppNativeAgendaScreen() {
        return appNativeAgendaScreen;
    }

    public void setAppNativeAgendaScreen(Boolean appNativeAgendaScreen) {
        this.appNativeAgendaScreen = appNativeAgendaScreen;
    }

    public Boolean getAppNativeDirectoryScreen() {
        return appNativeDirectoryScreen;
    }

    public void setAppNativeDirectoryScreen(Boolean appNativeDirectoryScreen) {
        this.appNativeDirectoryScreen = appNativeDirectoryScreen;
    }

    /**
     * Falls back to "#FFFFFF" only when the field is null; an empty string is not null and is
     * returned unchanged. The default is produced on each read and never written to the field, so
     * serializing this object with Gson still omits the key, or writes null when serializeNulls is
     * on, rather than emitting the default.
     */
    public String getAppBackgroundColor() {
        return (appBackgroundColor == null) ? "#FFFFFF" : appBackgroundColor;
    }

    /**
     * Passing null does not clear the colour for readers, because the getter will report "#FFFFFF"
     * again afterwards.
     */
    public void setAppBackgroundColor(String appBackgroundColor) {
        this.appBackgroundColor = appBackgroundColor;
    }

    /**
     * Uses the same pattern as the background colour, with "#000000" as the fallback. For example,
     * a payload with neither colour key yields "#000000" here and "#FFFFFF" from
     * getAppBackgroundColor.
     */
    public String getAppTextColor() {
        return (appTextColor == null) ? "#000000" : appTextColor;
    }

    /**
     * Setting null restores the "#000000" fallback on the next read. Any non-null string, valid
     * hex or not, is returned verbatim.
     */
    public void setAppTextColor(String appTextColor) {
        this.appTextColor = appTextColor;
    }
}
