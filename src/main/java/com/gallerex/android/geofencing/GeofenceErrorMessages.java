/*
 * Maps a GeofenceStatusCodes error code to a localized string resource. Three known codes get
 * their own message, and anything else falls back to a generic unknown-error string. The class is
 * static-only, with a private constructor.
 */
package com.gallerex.android.geofencing;

import android.content.Context;

import com.galberio.eventapp.R;
import com.google.android.gms.location.GeofenceStatusCodes;

/**
 * Text for the error codes of a geofencing event.
 */
public class GeofenceErrorMessages {

    private GeofenceErrorMessages() {
    }

    public static String getErrorString(Context context, int errorCode) {
        switch (errorCode) {
            case GeofenceStatusCodes.GEOFENCE_NOT_AVAILABLE:
                return context.getString(R.string.geofence_not_available);
            case GeofenceStatusCodes.GEOFENCE_TOO_MANY_GEOFENCES:
                return context.getString(R.string.geofence_too_many_geofences);
            case GeofenceStatusCodes.GEOFENCE_TOO_MANY_PENDING_INTENTS:
                return context.getString(R.string.geofence_too_many_pending_intents);
            // Covers every other code, so the method never returns null.
            default:
                return context.getString(R.string.unknown_geofence_error);
        }
    }
}
