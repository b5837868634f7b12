/*
 * Starts the two link viewer activities directly with Robolectric and inspects their web views.
 * For the external browser it checks the loaded URL, the auth header, a setting and link handling;
 * for the image viewer, the loaded URL and the same setting. The third test turns on Robolectric's
 * activity check so that a mailto link finds no app.
 */
package com.gallerex.android.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import com.gallerex.android.AppTestRunner;
import com.gallerex.android.util.PrefUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

/** The in-app browser for external links and the image viewer. */
@RunWith(AppTestRunner.class)
public class LinkViewersTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void externalLinkLoadsWithTheBearerTokenAndRoutesRefresh() {
        PrefUtils.setPrefBearerToken(context, "bearer-1");
        PrefUtils.setPrefCurrentEventJson(context, WebTestSupport.EVENT);
        Intent intent = new Intent(context, ExternalLinkWebViewActivity.class)
                .putExtra("external_url", "https://www.example.org/summit?api_auth_token=t1");
        // setup runs create, start and resume, so the URL is loaded by the time get returns.
        ExternalLinkWebViewActivity activity = Robolectric.buildActivity(ExternalLinkWebViewActivity.class, intent).setup().get();
        ShadowWebView webView = shadowOf(activity.externalWebView);
        // The api_auth_token parameter is stripped before loading; the token goes in a bearer
        // header instead.
        assertEquals("https://www.example.org/summit", webView.getLastLoadedUrl());
        assertEquals("Bearer bearer-1", webView.getLastAdditionalHttpHeaders().get("Authorization"));
        // File pages in this viewer may not be read across origins.
        assertFalse(activity.externalWebView.getSettings().getAllowUniversalAccessFromFileURLs());
        // The refresh link inside the browser routes like the drawer's, to a download of type 2.
        webView.getWebViewClient().shouldOverrideUrlLoading(activity.externalWebView, "paperlessevents://refresh");
        assertEquals(2, shadowOf(activity).getNextStartedActivity().getIntExtra("download_type", -1));
    }

    @Test
    public void imageViewerShowsTheImage() {
        // The image URL is a file URI and is loaded unchanged.
        String image = "file:///data/files/events/1/images/logo.png";
        Intent intent = new Intent(context, ImageWebViewActivity.class).putExtra("image_url", image);
        ImageWebViewActivity activity = Robolectric.buildActivity(ImageWebViewActivity.class, intent).setup().get();
        assertEquals(image, shadowOf(activity.imageWebView).getLastLoadedUrl());
        // Same universal-access setting as the browser.
        assertFalse(activity.imageWebView.getSettings().getAllowUniversalAccessFromFileURLs());
    }

    @Test
    public void mailLinkWithoutAMailAppShowsTheNoAppAlert() {
        PrefUtils.setPrefBearerToken(context, "bearer-1");
        Intent intent = new Intent(context, ExternalLinkWebViewActivity.class)
                .putExtra("external_url", "https://www.example.org/summit");
        ExternalLinkWebViewActivity activity = Robolectric.buildActivity(ExternalLinkWebViewActivity.class, intent).setup().get();
        // Turned on after setup, so only activities started later are checked, and the mail intent
        // then finds no app.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        shadowOf(activity.externalWebView).getWebViewClient().shouldOverrideUrlLoading(activity.externalWebView, "mailto:help@example.com");
        // The no-app case ends in a showing dialog rather than an exception.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
