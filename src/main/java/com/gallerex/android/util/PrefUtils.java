/*
 * Keeps the app's small persisted state (push registration token, endpoint value, login and
 * session flags, user profile fields, auth tokens, current event, attendee, navigation and
 * geolocation JSON, display toggles) as entries in the default SharedPreferences of the given
 * Context. Most methods come in pairs: a setter that writes one key and commits, and a getter that
 * reads it back with a fixed default. The class holds no state of its own, so callers share data
 * only through that one preference file. The password setter alone transforms its input, and
 * clearAllPrefs drops every entry at once.
 */
package com.gallerex.android.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Base64;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/**
 * Only constants and static methods; each call looks up the default preferences again instead of
 * caching them, so any Context of the app can be passed.
 */
public class PrefUtils {
	
	private static final String TAG = "PrefUtils";

	/**
	 * These key strings name entries in the preference file; renaming one leaves already stored
	 * values under the old key, and the matching getter then returns its default.
	 */
	private static final String PREF_TOKEN = "pref_token";
	private static final String PREF_LOGGED_IN = "pref_logged_in";
	/**
	 * The bearer token has its own key, separate from PREF_TOKEN, so setting one token never
	 * overwrites or clears the other.
	 */
	private static final String BEARER_TOKEN = "berear_token";
	private static final String PREF_USER_ID = "pref_user_id";
	private static final String PREF_USER_NAME = "pref_user_name";
	private static final String PREF_USER_EMAIL = "pref_user_email";
	private static final String PREF_USER_PASSWORD = "pref_user_password";
	private static final String PREF_CURRENT_EVENT_ID = "pref_current_event_id";
	private static final String PREF_SESSION_ACTIVE = "pref_session_active";
	private static final String PREF_CURRENT_EVENT_JSON = "pref_current_event_json";
	private static final String PREF_ADMIN_BUILDER_CSS = "pref_admin_builder_css";
	private static final String PREF_EVENT_ATTENDEE_ID = "pref_event_attendee_id";
	private static final String PREF_NATIVE_AGENDA_SCREEN = "pref_native_agenda_screen";
	private static final String PREF_NATIVE_DIR_SCREEN = "pref_native_dir_screen";
	private static final String PREF_CURRENT_EVENT_ATTENDEE = "pref_current_event_attendee";
	private static final String PREF_CURRENT_GEOLOCATION_JSON = "pref_current_geolocation_json";
	
	private static final String PREF_GEOLOCATION_NOTIFICATION_DISPLAYED = "pref_geolocation_notification_displayed";
	
	private static final String PREF_CURRENT_NAVIGATION_JSON = "pref_current_navigation_json";
	private static final String PREF_NAVIGATION_ACTIVE = "pref_navigation_active";
	private static final String PREF_NAVIGATION_FIRST_TIME = "pref_navigation_first_time";
	private static final String PREF_NOTIFICATION_BADGE = "pref_notification_badge";
	private static final String PREF_LAST_DOWNLOAD = "pref_last_download";
	private static final String PREF_FILTER_TAGS = "pref_filter_tags";
	
	/**
	 * These two keys are public, so other code can read or write these entries directly without
	 * going through the accessors below.
	 */
	public static final String GCM_REGISTRATION_TOKEN = "gcm_registration_token";
	public static final String PREF_END_POINT_ARN = "pref_end_point_arn";
		
	public static String getGCMToken(Context ctx) {
        final SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(ctx);
        // Returns null until storeGCMToken has run, or after clearAllPrefs.
        return prefs.getString(GCM_REGISTRATION_TOKEN, null);
	}

	public static void storeGCMToken(Context ctx, String token) {
		final SharedPreferences prefs = PreferenceManager
               .getDefaultSharedPreferences(ctx);
		// commit() writes synchronously before returning, and every setter in this class follows
		// the same pattern.
		prefs.edit().putString(GCM_REGISTRATION_TOKEN, token).commit();
	}
	
	public static String getPrefEndPointArn(Context ctx) {
        final SharedPreferences prefs = PreferenceManager
                .getDefaultSharedPreferences(ctx);
        String arn = prefs.getString(PREF_END_POINT_ARN, null);
        return arn;
	}

	public static void setPrefEndPointArn(Context ctx, String arn) {
		final SharedPreferences prefs = PreferenceManager
               .getDefaultSharedPreferences(ctx);
		prefs.edit().putString(PREF_END_POINT_ARN, arn).commit();
	}
	
	public static void markLoggedIn(Context ctx, boolean isLoggedin) {
		final SharedPreferences prefs = PreferenceManager
               .getDefaultSharedPreferences(ctx);
		// The login flag is independent of the session flag; setting one never changes the other.
		prefs.edit().putBoolean(PREF_LOGGED_IN, isLoggedin).commit();
	}
	
	public static boolean isLoggedIn(Context ctx) {
		final SharedPreferences prefs = PreferenceManager
               .getDefaultSharedPreferences(ctx);
		// Defaults to false when the flag was never written or has been cleared.
		return prefs.getBoolean(PREF_LOGGED_IN, false);
	}
	
	public static void setPrefUserId(Context ctx, String userId) {
		final SharedPreferences prefs = PreferenceManager
               .getDefaultSharedPreferences(ctx);
		// Passing null to putString removes the key, so getPrefUserId returns null again
		// afterwards.
		prefs.edit().putString(PREF_USER_ID, userId).commit();
	}
	
	public static String getPrefUserId(Context ctx) {
		final SharedPreferences prefs = PreferenceManager
               .getDefaultSharedPreferences(ctx);
		return prefs.getString(PREF_USER_ID, null);
	}

	public static void setPrefUserName(Context ctx, String userName) {
		final SharedPreferences prefs = PreferenceManager
               .getDefaultSharedPreferences(ctx);
		prefs.edit().putString(PREF_USER_NAME, userName).commit();
	}
	
	public static String getPrefUserName(Context ctx) {
		final SharedPreferences prefs = PreferenceManager
               .getDefaultSharedPreferences(ctx);
		return prefs.getString(PREF_USER_NAME, null);
	}
	
	public static void setPrefUserEmail(Context ctx, String userEmail) {
		final SharedPreferences prefs = PreferenceManager
               .getDefaultSharedPreferences(ctx);
		prefs.edit().putString(PREF_USER_EMAIL, userEmail).commit();
	}
	
	public static String getPrefUserEmail(Context ctx) {
		final SharedPreferences prefs = PreferenceManager
               .getDefaultSharedPreferences(ctx);
		return prefs.getString(PREF_USER_EMAIL, null);
	}
	
	/**
	 * Stores only a salted PBKDF2 hash of the password ("salt:hash", both Base64), never the
	 * password itself.
	 */
	public static void setPrefUserPassword(Context ctx, String userPassword) {
		final SharedPreferences prefs = PreferenceManager
               .getDefaultSharedPreferences(ctx);
		// The null check keeps a null password away from toCharArray, and a null removes the
		// stored entry. hashPassword runs before the edit is committed, so if it throws, the
		// previous value stays.
		prefs.edit().putString(PREF_USER_PASSWORD, userPassword == null ? null : hashPassword(userPassword)).commit();
	}
	
	/**
	 * Derives a PBKDF2 key from the password and a fresh salt and joins both as Base64 text
	 * separated by a colon.
	 */
	private static String hashPassword(String password) {
		byte[] salt = new byte[16];
		// A new 16-byte salt is drawn on each call, so storing the same password twice gives two
		// different strings. To check a password, split the stored value at the colon, decode the
		// salt and derive again with the same algorithm, iteration count and key length.
		new SecureRandom().nextBytes(salt);
		try {
			// 10000 iterations and a 256-bit key length give a 32-byte derived key.
			byte[] hash = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1")
					.generateSecret(new PBEKeySpec(password.toCharArray(), salt, 10000, 256)).getEncoded();
			// NO_WRAP keeps each part on one line. The Base64 alphabet has no colon, so the first
			// colon splits the parts. For example, a 16-byte salt encodes to 24 characters and the
			// 32-byte hash to 44, so the stored string is 24 + 1 + 44 = 69 characters.
			return Base64.encodeToString(salt, Base64.NO_WRAP) + ":" + Base64.encodeToString(hash, Base64.NO_WRAP);
		} catch (GeneralSecurityException e) {
			// The checked exception is wrapped as unchecked, so it propagates out of
			// setPrefUserPassword to the caller.
			throw new IllegalStateException(e);
		}
	}
	
	/**
	 * Returns the stored "salt:hash" of the password, or null.
	 */
	public static String getPrefUserPassword(Context ctx) {
		final SharedPreferences prefs = PreferenceManager
               .getDefaultSharedPreferences(ctx);
		// Returns the stored salt and hash text, not the password. Callers compare by deriving
		// again, as described above.
		return prefs.getString(PREF_USER_PASSWORD, null);
	}

	public static void setPrefUserToken(Context ctx, String token) {
		final SharedPreferences prefs = PreferenceManager
               .getDefaultSharedPreferences(ctx);
		// Stored as given, with no encoding, unlike the password.
		prefs.edit().putString(PREF_TOKEN, token).commit();
	}
	
	public static void setPrefBearerToken(Context ctx, String token) {
		final SharedPreferences prefs = PreferenceManager
               .getDefaultSharedPreferences(ctx);
		prefs.edit().putString(BEARER_TOKEN, token).commit();
	}
	
	public static String getPrefUserToken(Context ctx) {
		final SharedPreferences prefs = PreferenceManager
               .getDefaultSharedPreferences(ctx);
		return prefs.getString(PREF_TOKEN, null);
	}
	
	public static String getPrefBearerToken(Context ctx) {
		final SharedPreferences prefs = PreferenceManager
               .getDefaultSharedPreferences(ctx);
		// Returns null when no bearer token has been set, independently of the PREF_TOKEN value.
		return prefs.getString(BEARER_TOKEN, null);
	}
	
	public static void setPrefCurrentEventId(Context ctx, String eventId) {
		final SharedPreferences prefs = PreferenceManager
               .getDefaultSharedPreferences(ctx);
		// The event id and the event JSON below are separate keys, and neither setter updates the
		// other.
		prefs.edit().putString(PREF_CURRENT_EVENT_ID, eventId).commit();
	}
	
	public static String getPrefCurrentEventId(Context ctx) {
		final SharedPreferences prefs = PreferenceManager
               .getDefaultSharedPreferences(ctx);
		return prefs.getString(PREF_CURRENT_EVENT_ID, null);
	}
		
	public static boolean isSessionActive(Context ctx) {
		final SharedPreferences prefs = PreferenceManager
               .getDefaultSharedPreferences(ctx);
		// Defaults to false, so a fresh install or a cleared store reports no active session.
		return prefs.getBoolean(PREF_SESSION_ACTIVE, false);
	}

	public static void markSessionActive(Context ctx, boolean isActive) {
		final SharedPreferences prefs = PreferenceManager
               .getDefaultSharedPreferences(ctx);
		prefs.edit().putBoolean(PREF_SESSION_ACTIVE, isActive).commit();
	}
		
	public static void setPrefCurrentEventJson(Context ctx, String eventJson) {
		final SharedPreferences prefs = PreferenceManager
               .getDefaultSharedPreferences(ctx);
		// The JSON is stored as raw text and is neither parsed nor validated here. Any malformed
		// content only shows up when a caller parses what the getter returns.
		prefs.edit().putString(PREF_CURRENT_EVENT_JSON, eventJson).commit();
	}
	
	public static String getPrefCurrentEventJson(Context ctx) {
		final SharedPreferences prefs = PreferenceManager
               .getDefaultSharedPreferences(ctx);
		return prefs.getString(PREF_CURRENT_EVENT_JSON, null);
	}
	
	public static void setPrefAdminBuilderCss(Context ctx, String json) {
		final SharedPreferences prefs = PreferenceManager
               .getDefaultSharedPreferences(ctx);
		prefs.edit().putString(PREF_ADMIN_BUILDER_CSS, json).commit();
	}
	
	public static String getPrefAdminBuilderCss(Context ctx) {
		final SharedPreferences prefs = PreferenceManager
               .getDefaultSharedPreferences(ctx);
		return prefs.getString(PREF_ADMIN_BUILDER_CSS, null);
	}
	
	public static void setPrefCurrentEventAttendeeJson(Context ctx, String json) {
		final SharedPreferences prefs = PreferenceManager
               .getDefaultSharedPreferences(ctx);
		// The attendee JSON sits under PREF_CURRENT_EVENT_ATTENDEE, separate from the attendee id
		// under PREF_EVENT_ATTENDEE_ID.
		prefs.edit().putString(PREF_CURRENT_EVENT_ATTENDEE, json).commit();
	}
	
	public static String getPrefCurrentEventAttendeeJson(Context ctx) {
		final SharedPreferences prefs = PreferenceManager
               .getDefaultSharedPreferences(ctx);
		return prefs.getString(PREF_CURRENT_EVENT_ATTENDEE, null);
	}

	public static void setPrefCurrentNavigationJson(Context ctx, String json) {
		final SharedPreferences prefs = PreferenceManager
               .getDefaultSharedPreferences(ctx);
		prefs.edit().putString(PREF_CURRENT_NAVIGATION_JSON, json).commit();
	}
	
	public static String getPrefCurrentNavigationJson(Context ctx) {
		final SharedPreferences prefs = PreferenceManager
               .getDefaultSharedPreferences(ctx);
		return prefs.getString(PREF_CURRENT_NAVIGATION_JSON, null);
	}
	
	public static void setPrefNavigationActive(Context ctx, boolean isActive) {
		final SharedPreferences prefs = PreferenceManager
               .getDefaultSharedPreferences(ctx);
		// The navigation flag defaults to false in its getter, unlike the first-time flag below.
		prefs.edit().putBoolean(PREF_NAVIGATION_ACTIVE, isActive).commit();
	}
	
	public static boolean getPrefNavigationActive(Context ctx) {
		final SharedPreferences prefs = PreferenceManager
               .getDefaultSharedPreferences(ctx);
		return prefs.getBoolean(PREF_NAVIGATION_ACTIVE, false);
	}
	
	public static void setPrefNavigationFirstTime(Context ctx, boolean isFistTime) {
		final SharedPreferences prefs = PreferenceManager
               .getDefaultSharedPreferences(ctx);
		prefs.edit().putBoolean(PREF_NAVIGATION_FIRST_TIME, isFistTime).commit();
	}
	
	public static boolean getPrefNavigationFirstTime(Context ctx) {
		final SharedPreferences prefs = PreferenceManager
               .getDefaultSharedPreferences(ctx);
		// The default is true, so before any call to setPrefNavigationFirstTime the getter reports
		// first time. After clearAllPrefs it reports true again.
		return prefs.getBoolean(PREF_NAVIGATION_FIRST_TIME, true);
	}
	
	public static void setPrefNotificationBadge(Context ctx, String badgeInfo) {
		final SharedPreferences prefs = PreferenceManager
               .getDefaultSharedPreferences(ctx);
		// Badge data is kept as a plain string, so whatever format callers use is up to them.
		prefs.edit().putString(PREF_NOTIFICATION_BADGE, badgeInfo).commit();
	}
	
	public static String getPrefNotificationBadge(Context ctx) {
		final SharedPreferences prefs = PreferenceManager
               .getDefaultSharedPreferences(ctx);
		return prefs.getString(PREF_NOTIFICATION_BADGE, null);
	}
	
	public static void setPrefLastDownload(Context ctx, long lastDownload) {
		final SharedPreferences prefs = PreferenceManager
               .getDefaultSharedPreferences(ctx);
		// Stored as a long. The getter's default is the current time, not zero.
		prefs.edit().putLong(PREF_LAST_DOWNLOAD, lastDownload).commit();
	}
	
	public static long getPrefLastDownload(Context ctx) {
		final SharedPreferences prefs = PreferenceManager
               .getDefaultSharedPreferences(ctx);
		// With no stored value, this returns the current clock reading. A caller that subtracts it
		// from the current time gets about zero, as if a download had just happened.
		return prefs.getLong(PREF_LAST_DOWNLOAD, System.currentTimeMillis());
	}
	
	public static void setPrefFilterTags(Context ctx, String filterTags) {
		final SharedPreferences prefs = PreferenceManager
               .getDefaultSharedPreferences(ctx);
		// Tags are stored as one string, and any splitting into separate tags is left to callers.
		prefs.edit().putString(PREF_FILTER_TAGS, filterTags).commit();
	}
	
	public static String getPrefFilterTags(Context ctx) {
		final SharedPreferences prefs = PreferenceManager
               .getDefaultSharedPreferences(ctx);
		return prefs.getString(PREF_FILTER_TAGS, null);
	}
	
	public static void setPrefCurrentGeoLocationJson(Context ctx, String json) {
		final SharedPreferences prefs = PreferenceManager
               .getDefaultSharedPreferences(ctx);
		// Like the other JSON entries, this is stored as plain text, with null removing the key.
		prefs.edit().putString(PREF_CURRENT_GEOLOCATION_JSON, json).commit();
	}
	
	public static String getPrefCurrentGeoLocationJson(Context ctx) {
		final SharedPreferences prefs = PreferenceManager
               .getDefaultSharedPreferences(ctx);
		return prefs.getString(PREF_CURRENT_GEOLOCATION_JSON, null);
	}
	
	public static void setPrefGeolocationNotificationDisplayed(Context ctx, String idGeoLocation) {
		final SharedPreferences prefs = PreferenceManager
               .getDefaultSharedPreferences(ctx);
		// Only one id is kept, so each call overwrites the previously recorded id.
		prefs.edit().putString(PREF_GEOLOCATION_NOTIFICATION_DISPLAYED, idGeoLocation).commit();
	}
	
	public static String getPrefGeoLocationNotificationDisplayed(Context ctx) {
		final SharedPreferences prefs = PreferenceManager
               .getDefaultSharedPreferences(ctx);
		return prefs.getString(PREF_GEOLOCATION_NOTIFICATION_DISPLAYED, null);
	}
	
	public static void setAppNativeAgendaScreen(Context ctx, boolean agendaValue) {
		final SharedPreferences prefs = PreferenceManager
               .getDefaultSharedPreferences(ctx);
		// The agenda flag defaults to true in its getter, the same default as the directory flag.
		prefs.edit().putBoolean(PREF_NATIVE_AGENDA_SCREEN, agendaValue).commit();
	}
	
	public static boolean getAppNativeAgendaScreen(Context ctx) {
		final SharedPreferences prefs = PreferenceManager
               .getDefaultSharedPreferences(ctx);
		// Returns true when the flag was never set.
		return prefs.getBoolean(PREF_NATIVE_AGENDA_SCREEN, true);
	}
	
	public static void setAppNativeDirScreen(Context ctx, boolean dirAppValue) {
		final SharedPreferences prefs = PreferenceManager
               .getDefaultSharedPreferences(ctx);
		prefs.edit().putBoolean(PREF_NATIVE_DIR_SCREEN, dirAppValue).commit();
	}
	
	public static boolean getAppNativeDirScreen(Context ctx) {
		final SharedPreferences prefs = PreferenceManager
               .getDefaultSharedPreferences(ctx);
		// Returns true when the flag was never set or the store was cleared.
		return prefs.getBoolean(PREF_NATIVE_DIR_SCREEN, true);
	}
	
	public static void setPrefEventAttendeeId(Context ctx, String attendeeId) {
		final SharedPreferences prefs = PreferenceManager
               .getDefaultSharedPreferences(ctx);
		// The id is stored as a string, separate from the attendee JSON key.
		prefs.edit().putString(PREF_EVENT_ATTENDEE_ID, attendeeId).commit();
	}
	
	public static String getPrefEventAttendeeId(Context ctx) {
		final SharedPreferences prefs = PreferenceManager
               .getDefaultSharedPreferences(ctx);
		return prefs.getString(PREF_EVENT_ATTENDEE_ID, null);
	}
	
	/**
	 * Removes every entry in the default preference file, including the push token, the endpoint
	 * value and the stored password hash, plus any keys other code wrote there. Afterwards each
	 * getter returns its own default.
	 */
	public static void clearAllPrefs(Context ctx) {
		final SharedPreferences prefs = PreferenceManager
               .getDefaultSharedPreferences(ctx);
		prefs.edit().clear().commit();
	}
	
}
