/*
 * Gathers shared string keys, download mode codes, page URLs, custom protocol names and build-wide
 * feature switches in one place. The strings and codes are compile-time constants. The boolean
 * switches are public, static and non-final, so any code can flip them at runtime and every later
 * reader sees the new value.
 */
package com.gallerex.android.util;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class Constants {

    public static final String CURRENT_EVENT_ID = "current_event_id";
    public static final String CURRENT_USER = "current_user";
    public static final String CURRENT_EVENT = "current_event";
    public static final String DIRECTORY_URL = "directory_url";
    public static final String CURRENT_DIRECTORY_INDEX = "current_directory_index";
    public static final String CURRENT_DIRECTORY_ATTENDEE = "current_directory_attendee";
    public static final String DOWNLOAD_URLS = "download_urls";
    public static final String CURRENT_DOWNLOAD_URL = "current_download_url";
    public static final String DOWNLOAD_TYPE = "download_type";
    public static final String DIRECTORIES = "directories";
    public static final String LIBRARIES = "libraries";
    public static final String SYNC_LOG_FILENAME = "files_sync_log.txt";
    public static final String DIRECTORY_FILENAME = "files_directory.txt";
    public static final String API_RESPONSE_SUCCESS = "success";
    public static final String API_RESPONSE_ERROR = "error";

    public static final String DOWNLOAD_SINGLE_FILE_URL = "download_single_file_url";
    /**
     * Download mode codes. The five values 1 to 5 are distinct, so a single int can tell the modes
     * apart.
     */
    public static final int DOWNLOAD_INITIAL = 1;
    public static final int DOWNLOAD_REFRESH = 2;
    public static final int DOWNLOAD_BACKGROUND = 3;
    public static final int DOWNLOAD_RESET = 4;
    public static final int DOWNLOAD_SINGLE_FILE = 5;

    public static final String TERMS_OF_SERVICE_URL = "https://www.parcelco.example/us/en/support/shipping-support/legal-terms-conditions.page";

    public static final String PRIVACY_POLICY_URL = "https://www.parcelco.example/us/en/support/shipping-support/legal-terms-conditions/privacy-notice.page";

    public static final String ACTION_CANCEL = "action_cancel";

    public static final String SCHEDULE_ITEMS = "schedule-items";
    public static final String INTERACTIVE_MAPS = "interactive-maps";
    public static final String QUESTION_PLUGINS = "question-plugins";
    public static final String EID_APPEND = "az-paperless";

    /**
     * Read-only set of the five protocol names; the literal "directories" equals DIRECTORIES.
     * Adding to the set throws UnsupportedOperationException, so any new name must go into this
     * list.
     */
    public static final Set<String> customProtocols = Collections.unmodifiableSet(new HashSet<String>(
            Arrays.asList(SCHEDULE_ITEMS, "directories", LIBRARIES, INTERACTIVE_MAPS, QUESTION_PLUGINS)));

    /**
     * These flags have no numbered heading. Like the numbered ones below, they hold their default
     * only until some code assigns a new value.
     */
    public static boolean hideEventsSearchMenu = true;
    public static boolean emailLoginEnabled = true;

    // 3. Add Terms and Privacy URL
    public static boolean termsAndPrivacyEnabled = true;

    // 4. BLE Broadcast
    public static boolean bleBroadcastEnabled = false;

    //7. Enable WebView Native Header
    public static boolean enableWebViewNativeHeader = false;

    //8. Geo - Location Services
    public static boolean enableGeoLocationServices = false;

    //9. Navigation Drawer Profile Section Enable
    public static boolean navigationProfileSectionEnabled = false;

    //10. SSO Login Enabled
    public static boolean loginSSOenabled = false;

    //11. About Screen Enabled
    public static boolean aboutScreenEnabled = false;

    //12. Hide Add Event Code
    public static boolean addEventCodeEnabled = false;

    /**
     * Interface fields are implicitly public static final, so these labels behave as constants
     * reached through Constants.ProfileKeys. Unlike the snake_case keys above, their values
     * contain spaces and capitals.
     */
    public interface ProfileKeys {
        String FIRST_NAME = "First Name";
        String LAST_NAME = "Last Name";
        String MOBILE_PHONE = "Mobile Phone";
        String WORK_PHONE = "Work Phone";
        String COMPANY = "Company";
        String JOB_TITLE = "Job Title";
        String DISPLAY_EMAIL = "Display Email";
        String EMAIL = "Email";
        String HEADER = "Header";
        String BIO = "Bio";
    }
}
