package com.gallerex.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galberio.eventapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import stubs.server.StandIn;

/**
 * The README's start command (not a test: run with -Dtest=StartApp). Starts the app in its host,
 * Robolectric, from the manifest's launcher activity against the API stand-in, follows the screens
 * the app opens, says which one shows and saves a screenshot of each under target/screens/.
 * With -Dstart.email and -Dstart.password it logs in on the login screen as a user would, and with
 * -Dstart.event it then taps the event whose title contains that text, which downloads the event
 * and opens its web view. Services the app starts are run as the device would run them.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    private int shot;

    @Test
    public void start() throws Exception {
        System.out.println("API stand-in at " + StandIn.server().baseUrl() + " (eventapp.base_url)");
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity activity = show(launch);
        String email = System.getProperty("start.email");
        String event = System.getProperty("start.event");
        for (int step = 0; step < 6; step++) {
            if (activity.findViewById(R.id.email_sign_in_button) != null && email != null) {
                ((EditText) activity.findViewById(R.id.email)).setText(email);
                ((EditText) activity.findViewById(R.id.password)).setText(System.getProperty("start.password", ""));
                activity.findViewById(R.id.email_sign_in_button).performClick();
                email = null;
            }
            if (activity.findViewById(R.id.events_recycler_view) != null && event != null) {
                settle(activity, 2);
                RecyclerView list = activity.findViewById(R.id.events_recycler_view);
                for (int i = 0; i < list.getChildCount(); i++) {
                    TextView title = list.getChildAt(i).findViewById(R.id.event_title);
                    if (title.getText().toString().contains(event)) list.getChildAt(i).performClick();
                }
                event = null;
            }
            Intent next = waitForNextActivity(activity);
            if (next == null) break;
            activity = show(next);
        }
        settle(activity, 3);
        save(activity);
        System.out.println("Screen shown: " + activity.getClass().getSimpleName());
        View web = activity.findViewById(R.id.webview);
        if (web instanceof WebView) System.out.println("Web view loaded: " + shadowOf((WebView) web).getLastLoadedUrl());
    }

    private Activity show(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        settle(activity, 1);
        save(activity);
        System.out.println("Screen: " + type.getSimpleName());
        return activity;
    }

    /** Lets the main looper and the network answer for up to the given seconds. */
    private void settle(Activity activity, int seconds) throws InterruptedException {
        for (int i = 0; i < seconds * 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            Thread.sleep(100);
        }
    }

    private Intent waitForNextActivity(Activity activity) throws Exception {
        for (int i = 0; i < 300; i++) {
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null && next.getComponent() != null) return next;
            for (Intent service; (service = shadowOf(activity.getApplication()).getNextStartedService()) != null; ) {
                Class<? extends Service> type = Class.forName(service.getComponent().getClassName()).asSubclass(Service.class);
                Robolectric.buildService(type, service).create().startCommand(0, i);
            }
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            Thread.sleep(100);
        }
        return null;
    }

    private void save(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        int width = 1080, height = 1920;
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        File file = new File(dir, (++shot) + "-" + activity.getClass().getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getPath());
    }
}
