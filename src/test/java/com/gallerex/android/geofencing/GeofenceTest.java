/*
 * Tests geofence handling, where the geofence JSON stored for an event decides which notifications
 * an ENTER transition posts. A geofence is built with the Play services builder, marshalled into
 * the byte-array list extra, and handed to GeofenceBroadcastReceiver, which must schedule exactly
 * one job; the test then runs the job service's onHandleWork itself. Notifications are looked up
 * by the hash of the event, geofence and notification ids joined by dashes. A boot test checks
 * that BootReceiver clears the geofences-added flag.
 */
package com.gallerex.android.geofencing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;
import android.preference.PreferenceManager;

import com.gallerex.android.AppTestRunner;
import com.gallerex.android.SplashActivity;
import com.gallerex.android.util.PrefUtils;
import com.google.android.gms.location.Geofence;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(AppTestRunner.class)
public class GeofenceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private NotificationManager notifications;

    @Before
    public void storeTheEventsGeofences() {
        // As the download stores them for event 1: notification 31 shows once, 32 every time.
        PrefUtils.setPrefCurrentGeoLocationJson(app, "[{\"id\":11,\"event_id\":1,\"notifications\":["
                + "{\"id\":31,\"geofence_id\":11,\"title\":\"Welcome to the Main Hall\",\"message_text\":\"Keynote at 9:00.\",\"allow_multiple_notifications\":false},"
                + "{\"id\":32,\"geofence_id\":11,\"title\":\"Coffee is served\",\"message_text\":\"At the back.\",\"allow_multiple_notifications\":true}]}]");
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** An ENTER transition of geofence 11, as Play services delivers it. */
    private static Intent enterMainHall() {
        // Request id 11 matches the geofence id in the stored JSON; the region and expiry are set
        // only because the builder needs them.
        Geofence fence = new Geofence.Builder().setRequestId("11").setCircularRegion(38.7681, -9.0945, 150)
                .setExpirationDuration(Geofence.NEVER_EXPIRE).setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER).build();
        // The geofence is written to a parcel and its raw bytes put in a list, the form the
        // transition extras carry.
        Parcel parcel = Parcel.obtain();
        ((Parcelable) fence).writeToParcel(parcel, 0);
        ArrayList<byte[]> list = new ArrayList<>();
        list.add(parcel.marshall());
        parcel.recycle();
        return new Intent().putExtra("com.google.android.location.intent.extra.transition", Geofence.GEOFENCE_TRANSITION_ENTER)
                .putExtra("com.google.android.location.intent.extra.geofence_list", list);
    }

    /** The receiver queues the work; the job then runs it, as the platform would. */
    private void deliver(Intent intent) {
        new GeofenceBroadcastReceiver().onReceive(app, intent);
        JobScheduler scheduler = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // Exactly one pending job shows that the receiver scheduled the work; the job is then run
        // by hand.
        assertEquals(1, scheduler.getAllPendingJobs().size());
        Robolectric.buildService(GeofenceTransitionsJobIntentService.class).create().get().onHandleWork(intent);
    }

    @Test
    public void enterPostsEachNotificationOnceUnlessMultipleAreAllowed() throws Exception {
        deliver(enterMainHall());
        // Both notifications post on the first entry.
        assertEquals(2, shadowOf(notifications).size());
        Notification welcome = shadowOf(notifications).getNotification("1-11-31".hashCode());
        assertEquals("Welcome to the Main Hall", shadowOf(welcome).getContentTitle());
        Intent tap = shadowOf(welcome.contentIntent).getSavedIntents()[0];
        // Tapping the notification opens SplashActivity.
        assertEquals(SplashActivity.class.getName(), tap.getComponent().getClassName());

        // Clearing every notification makes the next count show only what the second entry posts.
        notifications.cancelAll();
        deliver(enterMainHall());
        // Only notification 32, which allows multiple, posts again; 31 is remembered as already
        // shown.
        assertEquals(1, shadowOf(notifications).size());
        assertEquals("Coffee is served", shadowOf(shadowOf(notifications).getNotification("1-11-32".hashCode())).getContentTitle());
    }

    @Test
    public void idsWhoseDigitsTogetherPassTheIntRangeStillPost() throws Exception {
        // The ids 2048, 11 and 52817 written side by side make a number above the Int maximum of
        // 2147483647, so the notification id cannot come from parsing those digits.
        PrefUtils.setPrefCurrentGeoLocationJson(app, "[{\"id\":11,\"event_id\":2048,\"notifications\":["
                + "{\"id\":52817,\"geofence_id\":11,\"title\":\"Lunch\",\"message_text\":\"Hall B.\",\"allow_multiple_notifications\":false}]}]");
        // Runs the job directly, skipping the receiver.
        Robolectric.buildService(GeofenceTransitionsJobIntentService.class).create().get().onHandleWork(enterMainHall());
        assertEquals("Lunch", shadowOf(shadowOf(notifications).getNotification("2048-11-52817".hashCode())).getContentTitle());
    }

    @Test
    public void bootForgetsTheRegisteredGeofences() {
        // commit writes synchronously, so the flag is stored before the receiver reads it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(GeoFenceConstants.GEOFENCES_ADDED_KEY, true).commit();
        new BootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        // With a default of true, a removed key would fail this check too; boot must store false.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean(GeoFenceConstants.GEOFENCES_ADDED_KEY, true));
    }
}
