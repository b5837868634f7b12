/*
 * Shows the splash screen for one second, then routes to the events list if a login is stored, or
 * to a login screen otherwise. It first checks for root with RootBeer. On a rooted device it logs
 * out any signed-in user, tries to delete everything in the app's files directory, shows a toast,
 * and closes the task instead of scheduling the route. The delayed route is one Runnable posted on
 * the main looper and removed in onDestroy, so leaving early cancels it.
 */
package com.gallerex.android;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import butterknife.BindView;

import com.gallerex.android.events.EventsActivity;
import com.gallerex.android.login.LoginActivity;
import com.gallerex.android.login.SSOLoginActivity;
import com.gallerex.android.ui.BaseActivity;
import com.gallerex.android.util.Constants;
import com.gallerex.android.util.PrefUtils;
import com.facebook.network.connectionclass.ConnectionQuality;
import com.scottyab.rootbeer.RootBeer;
import com.galberio.eventapp.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class SplashActivity extends BaseActivity {

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * This is kept as one field so that removeCallbacks in onDestroy matches the exact instance
     * that was given to postDelayed.
     */
    private final Runnable runnable = this::checkIfAlreadyLoggedIn;

    @BindView(R.id.logo) ImageView logoImage;

    @Override
    protected void onConnectionChange(ConnectionQuality connectionQuality) {}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        boolean isDeviceRooted = checkDeviceRooted();
        // The layout is drawn behind the status bar, and the bar is made transparent, so the
        // splash fills the whole screen.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        if (isDeviceRooted) {
            Toast.makeText(this,
                    "Rooted device not supported",Toast.LENGTH_SHORT).show();
            // finishAffinity closes this activity and any below it in the same task, and no route
            // is posted.
            finishAffinity();
        } else {
            // After 1000 ms, checkIfAlreadyLoggedIn runs on the main thread.
            handler.postDelayed(runnable, 1000);
        }
    }

    @Override
    protected void onDestroy() {
        // Without this, a user who leaves within the second would still be sent on to the next
        // screen from a destroyed activity.
        handler.removeCallbacks(runnable);
        super.onDestroy();
    }

    private boolean checkDeviceRooted() {
        RootBeer rootBeer = new RootBeer(this);
        boolean isDeviceRooted = rootBeer.isRooted();
        if (isDeviceRooted) {
            // Logout a logged in user
            if (PrefUtils.isLoggedIn(this)) logOutUser();
            // Attempt to delete user files
            File filesDirectory = getFilesDir();
            if (filesDirectory != null) {
                try {
                    // Any exception ends the sweep and leaves the remaining entries in place,
                    // including the FileNotFoundException that delete throws when an entry stays.
                    // The method still reports the device as rooted.
                    File files[] = filesDirectory.listFiles();
                    if (files != null) {
                        for (File file : files) {
                            delete(file);
                        }
                    }
                } catch (Exception e) {
                    // Do Nothing
                }
            }
        }
        return isDeviceRooted;
    }

    /**
     * Deletes depth first: a directory's children go before the directory itself, because
     * File.delete fails on a non-empty directory. It throws on the first entry that refuses
     * deletion.
     */
    private void delete(File f) throws IOException {
        if (f.isDirectory()) {
            for (File c : f.listFiles())
                delete(c);
        }
        if (!f.delete()) {
            throw new FileNotFoundException("Failed to delete file: " + f);
        }
    }

    // Check if user is already logged in
    private void checkIfAlreadyLoggedIn() {
        if (PrefUtils.isLoggedIn(this)) {
            startEventsListActivity();
        } else {
            startLoginActivity();
        }
        finish();
    }

    private void startEventsListActivity() {
        startActivity(new Intent(this, EventsActivity.class));
        finish();
    }

    private void startLoginActivity() {
        // Constants.loginSSOenabled chooses between SSOLoginActivity and LoginActivity as the
        // login screen.
        Intent intent = Constants.loginSSOenabled
                ? new Intent(this, SSOLoginActivity.class)
                : new Intent(this, LoginActivity.class);
        startActivity(intent);
        finish();
    }
}
