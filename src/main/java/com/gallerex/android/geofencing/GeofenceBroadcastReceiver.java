/*
 * Passes each received intent, unchanged, to GeofenceTransitionsJobIntentService, which handles it
 * as queued background work rather than inside onReceive.
 */
package com.gallerex.android.geofencing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver for handling geofence transitions.
 */
public class GeofenceBroadcastReceiver extends BroadcastReceiver
{

  @Override public void onReceive(Context context, Intent intent)
  {

    GeofenceTransitionsJobIntentService.enqueueWork(context, intent);

  }
}
