package com.gallerex.android.sync;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SyncRequest;
import android.content.SyncResult;
import android.os.Build;
import android.os.Bundle;
import android.text.format.DateUtils;

import com.galberio.eventapp.R;

public class SyncHelper {

  private static final String TAG = SyncHelper.class.getSimpleName();

  /**
   * Both values are in seconds: the flex is one hour and the interval is three hours.
   */
  public static final int SYNC_FLEXTIME = 3600;
  public static final int SYNC_INTERVAL = 10800;

  /**
   * Day in milliseconds
   */
  private static final long DAY_IN_MILLIS = DateUtils.DAY_IN_MILLIS;

  private Context mContext;

  public SyncHelper(Context context) {
    mContext = context;
  }

  /**
   * Requests an expedited manual sync
   *
   * @param account paperless account
   */
  public static  void requestManualSync(Account account) {
    // A null account requests nothing.
    if (account != null) {
      Bundle b = new Bundle();
      // Manual ignores the user's auto-sync setting and backoff. Expedited runs the sync ahead of
      // others.
      b.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
      b.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);

      /*
       * if a sync is active or pending it is cancelled before the new one is requested
       */
      boolean syncPending = ContentResolver.isSyncPending(account, "com.galberio.eventapp");
      boolean syncActive = ContentResolver.isSyncActive(account, "com.galberio.eventapp");

      // Cancelling first leaves only the new request queued for this account.
      if (syncPending || syncActive) {
        ContentResolver.cancelSync(account, "com.galberio.eventapp");
      }

      ContentResolver.requestSync(account, "com.galberio.eventapp", b);
    }
  }

  /**
   * Helper method to schedule the sync adapter periodic execution
   */
  public static void configurePeriodicSync(Context context, int syncInterval, int flexTime) {
    Account account = getSyncAccount(context);
    // This must match R.string.content_authority, which onAccountCreated enables. Otherwise the
    // periodic sync stays off.
    String authority = "com.galberio.eventapp";
    // From KitKat on, the sync may run anywhere within the last flexTime seconds of each interval,
    // e.g. between two and three hours.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      // we can enable inexact timers in our periodic sync
      SyncRequest request = new SyncRequest.Builder().syncPeriodic(syncInterval, flexTime).setSyncAdapter(account, authority).setExtras(new Bundle()).build();
      ContentResolver.requestSync(request);
    } else {
      // Older versions have no flex window and use the bare interval.
      ContentResolver.addPeriodicSync(account, authority, new Bundle(), syncInterval);
    }
  }

  /**
   * Helper method to get the fake account to be used with SyncAdapter, or make a new one if the
   * fake account doesn't exist yet.  If we make a new account, we call the onAccountCreated method
   * so we can initialize things.
   *
   * @param context The context used to access the account service
   * @return a fake account, or null if it could not be added.
   */
  public static Account getSyncAccount(Context context) {
    // Get an instance of the Android account manager
    AccountManager accountManager = (AccountManager) context.getSystemService(Context.ACCOUNT_SERVICE);

    // Create the account type and default account
    Account newAccount = new Account(context.getString(R.string.app_name), context.getString(R.string.sync_account_type));

    // If the password doesn't exist, the account doesn't exist
    if (accountManager.getPassword(newAccount) == null) {

      /*
       * Add the account and account type, no password or user data
       * If successful, return the Account object, otherwise return null.
       */
      if (!accountManager.addAccountExplicitly(newAccount, "", null)) {
        // Callers must handle null when the account cannot be added.
        return null;
      }
      // Runs only for a newly added account, so the periodic sync is scheduled once per account.
      onAccountCreated(newAccount, context);
    }
    return newAccount;
  }

  private static void onAccountCreated(Account newAccount, Context context) {
    /*
     * Since we've created an account, schedule the periodic sync
     */
    SyncHelper.configurePeriodicSync(context, SYNC_INTERVAL, SYNC_FLEXTIME);

    /*
     * Without calling setSyncAutomatically, our periodic sync will not be enabled.
     */
    ContentResolver.setSyncAutomatically(newAccount, context.getString(R.string.content_authority), true);
  }

  /**
   * Does no work and always returns false.
   */
  public boolean performSync(SyncResult syncResult, Account account, Bundle extras) {
    return false;
  }
}
