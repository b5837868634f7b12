package com.gallerex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.widget.EditText;

import com.galberio.eventapp.R;
import com.gallerex.android.events.EventsActivity;
import com.gallerex.android.login.LoginActivity;
import com.gallerex.android.login.SSOLoginActivity;
import com.gallerex.android.util.PrefUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubs.server.StandIn;

@RunWith(AppTestRunner.class)
public class LoginActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void loginStoresTheTokensAndOpensTheEventsList() {
        // TestSupport.logIn returns the intent the login screen started, here checked to target
        // the events list.
        Intent next = TestSupport.logIn("grace@example.com", "secret2");
        assertEquals(EventsActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(PrefUtils.isLoggedIn(context));
        assertNotNull(PrefUtils.getPrefBearerToken(context));
        assertNotNull(PrefUtils.getPrefUserToken(context));
        assertEquals("grace@example.com", PrefUtils.getPrefUserEmail(context));
    }

    @Test
    public void emptyFieldsAreRequired() {
        // With both fields empty, each field gets the required-field error and no screen is
        // started.
        LoginActivity login = TestSupport.submitLogin("", "");
        String required = context.getString(R.string.error_field_required);
        assertEquals(required, ((EditText) login.findViewById(R.id.email)).getError().toString());
        assertEquals(required, ((EditText) login.findViewById(R.id.password)).getError().toString());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void wrongPasswordShowsTheLoginError() {
        LoginActivity login = TestSupport.submitLogin("grace@example.com", "wrong");
        TestSupport.waitFor(() -> context.getString(R.string.error_login).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(login).getNextStartedActivity());
        // A rejected password must not set the logged-in flag, on top of showing the login error
        // toast.
        assertTrue(!PrefUtils.isLoggedIn(context));
    }

    @Test
    public void offlineShowsTheNetworkToast() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network info makes the device look offline; the toast is checked with no wait,
        // so it is shown during the submit itself.
        shadowOf(cm).setActiveNetworkInfo(null);
        TestSupport.submitLogin("grace@example.com", "secret2");
        assertEquals(context.getString(R.string.login_network_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void ssoCallbackTokenLogsIn() {
        String token = StandIn.server().issueSsoToken("ada@example.com");
        Intent callback = new Intent(Intent.ACTION_VIEW, Uri.parse("com.galberio.eventapp://sso?" + token));
        SSOLoginActivity sso = Robolectric.buildActivity(SSOLoginActivity.class, callback).setup().get();
        // The wait covers the network exchange of the token before the events list opens and the
        // SSO screen finishes.
        TestSupport.waitFor(() -> shadowOf(sso).peekNextStartedActivity() != null);
        assertEquals(EventsActivity.class.getName(), shadowOf(sso).getNextStartedActivity().getComponent().getClassName());
        assertTrue(sso.isFinishing());
        assertEquals("ada@example.com", PrefUtils.getPrefUserEmail(context));
    }
}
