/*
 * Checks the about screen and the sync wiring under Robolectric. The about test builds the
 * activity, reads the version from the title button, then clicks the privacy and open-source
 * buttons and reads the started intent and the latest dialog from Robolectric shadows. The sync
 * test adds the account, checks that the package resolves both a sync adapter and an account
 * authenticator service for the app, and checks that each service hands out a binder once created.
 */
package com.gallerex.android.about;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.Intent;
import android.widget.Button;

import com.galberio.eventapp.R;
import com.gallerex.android.AppTestRunner;
import com.gallerex.android.sync.PaperlessAuthenticatorService;
import com.gallerex.android.sync.SyncService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(AppTestRunner.class)
public class AboutAndSyncTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void aboutShowsTheVersionAndItsLinks() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // The version is matched as a substring, so any label text around it on the button does
        // not matter.
        assertTrue(((Button) about.findViewById(R.id.button_app_title)).getText().toString().contains("4.0.3"));
        about.findViewById(R.id.button_privacy).performClick();
        // getNextStartedActivity removes the intent it returns, so a later call reads only what
        // the next click starts.
        Intent privacy = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        assertTrue(privacy.getDataString().endsWith("privacy-notice.page"));
        about.findViewById(R.id.button_open_source).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void syncAccountAndAdapterAreRegistered() {
        // As SyncHelper.getSyncAccount adds it. The host has no sync manager (requestSync,
        // isSyncPending), so the test stops where the framework would bind the adapter.
        Account account = new Account(app.getString(R.string.app_name), app.getString(R.string.sync_account_type));
        // addAccountExplicitly returns true only when the account was newly added; the empty
        // password and null extras are passed through as given.
        assertTrue(AccountManager.get(app).addAccountExplicitly(account, "", null));
        // Resolving by action and package shows that the manifest declares a service for this
        // action, without running any of its code.
        assertNotNull(app.getPackageManager().resolveService(new Intent("android.content.SyncAdapter").setPackage(app.getPackageName()), 0));
        assertNotNull(app.getPackageManager().resolveService(new Intent("android.accounts.AccountAuthenticator").setPackage(app.getPackageName()), 0));
        // A non-null binder for the sync-adapter action is what the framework would bind to; the
        // test stops here.
        assertNotNull(Robolectric.buildService(SyncService.class).create().get().onBind(new Intent("android.content.SyncAdapter")));
        assertNotNull(Robolectric.buildService(PaperlessAuthenticatorService.class).create().get()
                .onBind(new Intent("android.accounts.AccountAuthenticator")));
    }
}
