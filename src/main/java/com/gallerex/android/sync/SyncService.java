/*
 * Creates the sync adapter once per process in onCreate, under a lock, and returns its binder from
 * onBind; the static field outlives each service instance.
 */
package com.gallerex.android.sync;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Hands the one SyncAdapter of the process to the sync framework.
 */
public class SyncService extends Service {

  /**
   * Serializes creation, so concurrent onCreate calls cannot build two adapters.
   */
  private static final Object sSyncAdapterLock = new Object();
  private static SyncAdapter sSyncAdapter;

  @Override
  public void onCreate() {
    synchronized (sSyncAdapterLock) {
      if (sSyncAdapter == null) {
        sSyncAdapter = new SyncAdapter(getApplicationContext(), true);
      }
    }
  }

  @Override
  public IBinder onBind(Intent intent) {
    // Relies on onCreate having run before onBind, which the service lifecycle ensures.
    return sSyncAdapter.getSyncAdapterBinder();
  }
}
