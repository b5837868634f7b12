/*
 * Handles each incoming broadcast by asking NetworkUtils for the connectivity status of the
 * receiving context; the intent's contents are never read.
 */
package com.gallerex.android.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.gallerex.android.util.NetworkUtils;

public class NetworkReceiver extends BroadcastReceiver {

    private static final String TAG = "Network Receiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        NetworkUtils.getConnectivityStatus(context);
    }
}
