/*
 * A static-only helper that opens a modal dialog whose message is the open_source_licenses string
 * parsed as HTML, closed by a single OK button.
 */
package com.gallerex.android.about;

import android.app.Activity;
import android.text.Html;

import androidx.appcompat.app.AlertDialog;

import com.galberio.eventapp.R;

/**
 * Shows the licences of the open-source libraries the app is built with.
 */
public class AboutUtils {

    /**
     * Private, so the class is used only through its static method.
     */
    private AboutUtils() {
    }

    public static void showOpenSourceLicenses(Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.about_open_source)
                .setMessage(Html.fromHtml(activity.getString(R.string.open_source_licenses)))
                .setPositiveButton(R.string.dialog_positive_ok, null)
                .show();
    }
}
