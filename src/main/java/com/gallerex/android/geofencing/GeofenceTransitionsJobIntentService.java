package com.gallerex.android.geofencing;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import androidx.core.app.JobIntentService;
import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import com.gallerex.android.SplashActivity;
import com.gallerex.android.api.model.GeoNotificationResponse;
import com.gallerex.android.util.FirebaseAnalyticsHelper;
import com.gallerex.android.util.PrefUtils;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galberio.eventapp.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Listener for geofence transition changes.
 *
 * Receives geofence transition events from Location Services in the form of an Intent containing
 * the transition type and geofence id(s) that triggered the transition. Creates a notification
 * as the output.
 */
public class GeofenceTransitionsJobIntentService extends JobIntentService
{

  /**
   * Every enqueueWork call for this service must use this same job id.
   */
  private static final int JOB_ID = 573;

  private static final String TAG = "GeofenceTransitionsIS";
  /**
   * On Android O and above, a notification is shown only if its channel has been registered.
   */
  private static final String CHANNEL_ID = "channel_01";

  /**
  * Convenience method for enqueuing work in to this service.
  */
  public static void enqueueWork(Context context, Intent intent)
  {
    enqueueWork(context, GeofenceTransitionsJobIntentService.class, JOB_ID, intent);
  }

  /**
  * Handles incoming intents.
  * @param intent sent by Location Services.
  */
  @Override protected void onHandleWork(Intent intent)
  {

    // On error, a failure is logged to analytics and no notification is posted.
    GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);
    if (geofencingEvent.hasError())
    {
      String errorMessage = GeofenceErrorMessages.getErrorString(this, geofencingEvent.getErrorCode());
      Bundle bundle = new Bundle();
      bundle.putString("geofence_notification_displayed", "Failure: " + errorMessage);
      FirebaseAnalyticsHelper.logEvent("geofence_notification", bundle);
      return;
    }

    // Get the transition type.
    int geofenceTransition = geofencingEvent.getGeofenceTransition();

    // Only entry transitions post notifications. Exit and dwell events do nothing.
    if (geofenceTransition == Geofence.GEOFENCE_TRANSITION_ENTER)
    {

      // Get the geofences that were triggered. A single event can trigger
      // multiple geofences.
        List<Geofence> triggeringGeofences = geofencingEvent.getTriggeringGeofences();
        // A single event can carry several geofences, and each one is matched separately.
        for (Geofence triggeringGeofence : triggeringGeofences)
        {
            createNotifications(triggeringGeofence);
        }

        // Get the transition details as a String.
      String geofenceTransitionDetails = getGeofenceTransitionDetails(geofenceTransition, triggeringGeofences);

      if(PreferenceManager.getDefaultSharedPreferences(this)
          .getBoolean(GeoFenceConstants.GEOFENCES_NOTIFICATION_DISPLAYED, false))
      {

      }

    }
  }

  /**
  * Gets transition details and returns them as a formatted string.
  *
  * @param geofenceTransition    The ID of the geofence transition.
  * @param triggeringGeofences The geofence(s) triggered.
  * @return The transition details formatted as String.
  */
  private String getGeofenceTransitionDetails(int geofenceTransition, List<Geofence> triggeringGeofences)
  {

    // Example: request ids 12 and 34 give the entered text, then ": 12, 34".
    String transitionString = getTransitionString(geofenceTransition);

      // Get the Ids of each geofence that was triggered.
      ArrayList<String> triggeringGeofencesIdsList = new ArrayList<>();
      for (Geofence geofence : triggeringGeofences)
      {
          triggeringGeofencesIdsList.add(geofence.getRequestId());
      }
      String triggeringGeofencesIdsString = TextUtils.join(", ", triggeringGeofencesIdsList);


      return transitionString + ": " + triggeringGeofencesIdsString;
  }



    /**
     * Reads the saved geo-location JSON list again on every call. Each geofence request id must be
     * an integer string, or Integer.valueOf throws NumberFormatException.
     */
    private void createNotifications(final Geofence triggeringGeofence) {
        Gson gson = new Gson();
        List<GeoNotificationResponse> geoNotificationResponse = gson.fromJson(PrefUtils.getPrefCurrentGeoLocationJson(this), new TypeToken<List<GeoNotificationResponse>>(){}.getType());
        for(GeoNotificationResponse gn : geoNotificationResponse) {
            if(gn.getId() == Integer.parseInt(triggeringGeofence.getRequestId())) {
                List<GeoNotificationResponse.GeoNotification> geoNotification = gn.getNotifications();
                if(geoNotification != null && geoNotification.size() > 0) {
                    for(GeoNotificationResponse.GeoNotification n : geoNotification) {
                        // The ids joined with "-" form the displayed-map key, and its hash the notification id
                        String id = gn.getEventId() + "-" + n.getGeofenceId() + "-" + n.getId();
                        // The map is re-read for each notification, so entries saved in earlier
                        // iterations are seen. A missing preference yields an empty map.
                        HashMap<String, Boolean> displayedMap = gson.fromJson(PrefUtils.getPrefGeoLocationNotificationDisplayed(this), new TypeToken<HashMap<String, Boolean>>() {
                        }.getType());
                        if (displayedMap == null)
                            displayedMap = new HashMap<>();
                        boolean displayed = false;
                        if (displayedMap != null)
                            if (displayedMap.containsKey(id))
                                displayed = displayedMap.get(id);
                        // AllowMultipleNotifications bypasses the check. Otherwise each key is
                        // shown only once.
                        if (n.getAllowMultipleNotifications() || !displayed) {
                            Bundle bundle = new Bundle();
                            bundle.putString("geofence_notification_displayed", "Success");
                            FirebaseAnalyticsHelper.logEvent("geofence_notification", bundle);
                            // The key is marked displayed and saved before posting.
                            displayedMap.put(id, true);
                            PrefUtils.setPrefGeolocationNotificationDisplayed(this, gson.toJson(displayedMap));
                            // Example: event 7, geofence 12 and notification 3 give key "7-12-3" and
                            // notification id "7-12-3".hashCode().
                            displayNotification(id.hashCode(), n.getTitle(), n.getMessageText());
                        }
                    }
                }
            }
        }
    }

    /**
     * Posting with an id that is already shown replaces that notification.
     */
    private void displayNotification(int id, String title, String message) {

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Creating a channel that already exists leaves its importance unchanged, so repeating
        // this call on every notification is harmless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = getString(R.string.app_name);
            int importance = NotificationManager.IMPORTANCE_DEFAULT;

            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, importance);

            notificationManager.createNotificationChannel(mChannel);
        }

        Intent intent = new Intent(getApplicationContext(), SplashActivity.class);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        stackBuilder.addParentStack(SplashActivity.class);
        stackBuilder.addNextIntent(intent);

        // Request code 0 with FLAG_UPDATE_CURRENT makes all these notifications share one
        // PendingIntent to SplashActivity.
        PendingIntent contentIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        builder
                .setSmallIcon(R.drawable.ic_notification)
                .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_notification))
                .setColor(Color.RED)
                .setContentTitle(title)
                .setContentText(message)
                .setContentIntent(contentIntent);

        // BigTextStyle lets long messages expand. Older versions show only the single-line text.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            builder.setStyle(new NotificationCompat.BigTextStyle()
                    .bigText(message));
        else
            builder
                    .setContentText(message);


        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            builder.setChannelId(CHANNEL_ID);

        // The notification is dismissed when tapped.
        builder.setAutoCancel(true);

        notificationManager.notify(id, builder.build());
    }

  /**
  * Maps geofence transition types to their human-readable equivalents.
  *
  * @param transitionType    A transition type constant defined in Geofence
  * @return A String indicating the type of transition
  */
  private String getTransitionString(int transitionType)
  {
    // Any transition type other than enter or exit falls back to the generic unknown text.
    switch (transitionType)
    {
      case Geofence.GEOFENCE_TRANSITION_ENTER:
        return getString(R.string.geofence_transition_entered);
      case Geofence.GEOFENCE_TRANSITION_EXIT:
        return getString(R.string.geofence_transition_exited);
      default:
        return getString(R.string.unknown_geofence_transition);
    }
  }
}
