package com.gallerex.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.galberio.eventapp.R;
import com.gallerex.android.login.LoginActivity;

import org.robolectric.Robolectric;

import stubs.server.StandIn;

import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** Waiting for the real network, what reached the stand-in, and logging in through the login screen as a user does. */
public final class TestSupport {

    private TestSupport() {
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    public static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS);
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("timed out");
    }

    /** The requests the stand-in has had since it had mark of them; the log is shared by all tests. */
    public static List<String> requestsSince(int mark) {
        List<String> all = StandIn.server().requests();
        return all.subList(mark, all.size());
    }

    /** Types the credentials into the login screen and taps log in; returns the screen. */
    public static LoginActivity submitLogin(String email, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.email)).setText(email);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.email_sign_in_button).performClick();
        return login;
    }

    /** Logs in and returns the intent of the screen that opens next. */
    public static Intent logIn(String email, String password) {
        Activity login = submitLogin(email, password);
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        return shadowOf(login).getNextStartedActivity();
    }
}
