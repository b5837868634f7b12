/*
 * Checks where SplashActivity routes after its one-second delay: to login when logged out, to the
 * events list when logged in, and nowhere, with a toast, on a build tagged test-keys.
 */
package com.gallerex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.gallerex.android.events.EventsActivity;
import com.gallerex.android.login.LoginActivity;
import com.gallerex.android.util.PrefUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

@RunWith(AppTestRunner.class)
public class SplashActivityTest {

    private Intent routeAfterOneSecond() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Advances the main looper's clock by one second, so the splash's delayed routing runs
        // without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertTrue(splash.isFinishing());
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void loggedOutUserGoesToLogin() {
        assertEquals(LoginActivity.class.getName(), routeAfterOneSecond().getComponent().getClassName());
    }

    @Test
    public void loggedInUserGoesToEventsList() {
        PrefUtils.markLoggedIn(RuntimeEnvironment.getApplication(), true);
        assertEquals(EventsActivity.class.getName(), routeAfterOneSecond().getComponent().getClassName());
    }

    @Test
    public void rootedDeviceIsRefused() {
        // With the build tags set to "test-keys", the splash must refuse the device: it shows a
        // toast, finishes and starts no screen.
        ShadowBuild.setTags("test-keys");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertEquals("Rooted device not supported", ShadowToast.getTextOfLatestToast());
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }
}
