/*
 * Bound service that builds a PaperlessAuthenticator when created and returns its binder to every
 * client that binds.
 */
package com.gallerex.android.sync;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class PaperlessAuthenticatorService extends Service {

  private PaperlessAuthenticator mAuthenticator;

  @Override
  public void onCreate() {
    mAuthenticator = new PaperlessAuthenticator(this);
  }

  @Override
  public IBinder onBind(Intent intent) {
    return mAuthenticator.getIBinder();
  }
}
