/*
 * AbstractThreadedSyncAdapter calls onPerformSync on its own thread. Each run builds a fresh
 * SyncHelper from the stored context, so no state carries between syncs, and passes it the
 * SyncResult, account and extras. The authority and ContentProviderClient are ignored, and the
 * boolean returned by performSync is discarded.
 */
package com.gallerex.android.sync;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.SyncResult;
import android.os.Bundle;

/**
 * Define a sync adapter for the app.
 *
 * <p>The sync itself is delegated to {@link SyncHelper}.
 */
public class SyncAdapter extends AbstractThreadedSyncAdapter {

	private static final String TAG = SyncAdapter.class.getSimpleName();

	private final Context mContext;

	public SyncAdapter(Context context, boolean autoInitialize) {
		super(context, autoInitialize);
		mContext = context;
	}

	public SyncAdapter(Context context, boolean autoInitialize, boolean allowParallelSyncs) {
		super(context, autoInitialize, allowParallelSyncs);
		mContext = context;
	}

	@Override
	public void onPerformSync(Account account, Bundle extras, String authority, ContentProviderClient provider, SyncResult result) {
		SyncHelper syncHelper = new SyncHelper(mContext);
		syncHelper.performSync(result, account, extras);
	}
}
