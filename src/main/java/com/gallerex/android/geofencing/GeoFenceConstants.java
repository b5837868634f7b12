package com.gallerex.android.geofencing;

import com.google.android.gms.maps.model.LatLng;

import java.util.HashMap;

/** Defines geofencing constants */
public final class GeoFenceConstants {

  /** Used to set an expiration time for a geofence. After this amount of time Geofence
  * will be automatically removed.
  */
  private static final long GEOFENCE_EXPIRATION_IN_HOURS = 12;

  /** Geofences expire after twelve hours. */
  public static final long GEOFENCE_EXPIRATION_IN_MILLISECONDS =
      GEOFENCE_EXPIRATION_IN_HOURS * 60 * 60 * 1000;
  public static final float GEOFENCE_RADIUS_IN_METERS = 50;

  /**
   * This prefix only namespaces preference keys. Changing it leaves values saved under the old
   * keys unread.
   */
  private static final String PACKAGE_NAME = "com.google.android.gms.location.Geofence";

  /**
  * Map of landmark names to their locations.
  */
  public static final HashMap<String, LatLng> GEO_LOCATION_LANDMARKS = new HashMap<>();

  public static final String GEOFENCES_NOTIFICATION_DISPLAYED = PACKAGE_NAME + ".GEOFENCES_NOTIFICATION_DISPLAYED";
  /**
   * Written false by BootReceiver through the default SharedPreferences.
   */
  public static final String GEOFENCES_ADDED_KEY = PACKAGE_NAME + ".GEOFENCES_ADDED_KEY";

  static {
    GEO_LOCATION_LANDMARKS.put("GramercyTech", new LatLng(40.7516216, -73.98692849999998));
  }

  private GeoFenceConstants() {
  }
}
