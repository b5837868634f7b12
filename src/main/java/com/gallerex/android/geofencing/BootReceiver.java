/*
 * Sets the GEOFENCES_ADDED_KEY flag in default shared preferences to false each time this receiver
 * gets a broadcast, whatever the intent holds.
 */
package com.gallerex.android.geofencing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class BootReceiver extends BroadcastReceiver {
  @Override
  public void onReceive(Context context, Intent intent) {
    SharedPreferences.Editor sharedPreferencesEditor =
        PreferenceManager.getDefaultSharedPreferences(context).edit();
    sharedPreferencesEditor.putBoolean(GeoFenceConstants.GEOFENCES_ADDED_KEY, false);
    // apply() writes asynchronously, so onReceive returns without waiting for the disk write.
    sharedPreferencesEditor.apply();
  }
}
