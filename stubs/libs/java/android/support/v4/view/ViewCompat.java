/*
 * Stand-in for the old support library's android.support.v4.view.ViewCompat, written for this
 * project: Iconify 2.2.2 (IconTextView, ParsingUtil) calls these two members, and the support
 * library itself cannot join the AndroidX resources. Each does the framework call it wraps.
 */
package android.support.v4.view;

import android.view.View;

public class ViewCompat {

    public static boolean isAttachedToWindow(View view) {
        return view.isAttachedToWindow();
    }

    public static void postOnAnimation(View view, Runnable action) {
        view.postOnAnimation(action);
    }
}
