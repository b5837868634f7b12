/*
 * Static helpers that build and immediately show AndroidX alert dialogs in five shapes: a
 * dismiss-only error, a message with a caller action and a dismissing negative button, a
 * non-cancelable two-choice prompt, a non-cancelable single-action prompt, and a tappable item
 * list. Each public method first passes its context through contextIsValid and returns silently,
 * showing nothing, when that check fails. Otherwise it configures a fresh builder, creates the
 * dialog and shows it at once. No dialog or builder is kept between calls.
 */
package com.gallerex.android.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.galberio.eventapp.R;

public class AlertDialogUtils {

    private static final String TAG = AlertDialogUtils.class.getSimpleName();

    /**
     * Shows a cancelable dialog whose only button just dismisses it. The button label comes from
     * the dialog_positive_ok string resource, so the context must be able to resolve it. Because
     * setCancelable is true, the back key also closes the dialog.
     */
    public static void showErrorAlertDialog(final Context context, final String title, final String message) {

        if (!contextIsValid(context)) return;

        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setCancelable(true);
        builder.setPositiveButton(context.getResources().getString(R.string.dialog_positive_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * The positive button runs the caller's listener, while the negative button only dismisses.
     * The dialog stays cancelable, so the user can also leave it by the back key with neither
     * listener running.
     */
    public static void showMessageAlertDialog(final Context context, final String title,
                                              final String message, String positiveMsg, DialogInterface.OnClickListener onClickListener, String negativeMsg) {

        if (!contextIsValid(context)) return;

        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setCancelable(true);
        builder.setPositiveButton(positiveMsg, onClickListener);
        builder.setNegativeButton(negativeMsg, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Both outcomes are handled by the caller. setCancelable(false) blocks the back key, so the
     * dialog closes only through the positive or negative button and its listener.
     */
    public static void showPermissionAlertDialog(final Context context, final String title,
                                                 final String message, String positiveMsg, DialogInterface.OnClickListener positiveListener, String negativeMsg, DialogInterface.OnClickListener negativeListener) {
        if (!contextIsValid(context)) return;

        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setPositiveButton(positiveMsg, positiveListener);
        builder.setNegativeButton(negativeMsg, negativeListener);

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Creates alert dialog message with caller supplied outcome.
     * Alert dialog is NOT CANCELABLE
     * @param context Activity that calls this method
     * @param title Title of the alert dialog
     * @param message Descriptive message of the alert dialog contents
     * @param positiveMsg Message of positive outcome
     * @param onClickListener Listener<p>For positive result</p>
     */
    public static void showUnknownErrorMessageAlertDialog(final Context context, final String title,
                                                 final String message, String positiveMsg, DialogInterface.OnClickListener onClickListener) {
        if(!contextIsValid(context)) return;

        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setPositiveButton(positiveMsg,onClickListener);

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Shows a list instead of a message. The listener's int argument is the index of the tapped
     * entry in menuItemList, and tapping an item closes the dialog.
     */
    public static void showAlertDialogWithMenuItems(final Context context, final String title, final String[] menuItemList,
                                                    DialogInterface.OnClickListener onClickListener) {
        if (!contextIsValid(context)) return;
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setCancelable(true);
        builder.setItems(menuItemList, onClickListener);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Guards every show call. Showing a dialog on a null context or on an activity that is already
     * finishing is not possible, so such calls are dropped. Any non-activity context passes this
     * check.
     */
    private static boolean contextIsValid(Context context) {
        if (context == null) {
            return false;
        } else if (context instanceof Activity && ((Activity)context).isFinishing()) {
            return false;
        }
        return true;
    }
}
