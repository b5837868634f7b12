package com.gallerex.android.webview;

import com.facebook.network.connectionclass.ConnectionQuality;
import com.gallerex.android.ui.BaseActivity;

public class EventsWebViewActivity extends BaseActivity {

    @Override
    protected void onConnectionChange(ConnectionQuality connectionQuality) {
    }
}
