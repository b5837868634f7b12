/*
 * Checks the rules beneath the download jobs without any network traffic: FileUtils mapping a URL
 * to a local directory and file name, the Retrofit service building a file request from a relative
 * path, FileUtils deciding which linked URLs count as files, and
 * DownloadsDataHandler.filesRequireDownload comparing server dates with rows in the sync table.
 */
package com.gallerex.android.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;

import com.galberio.eventapp.BuildConfig;
import com.gallerex.android.AppTestRunner;
import com.gallerex.android.api.RetroService;
import com.gallerex.android.provider.PaperlessContract;
import com.gallerex.android.util.FileUtils;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** The rules the download jobs rest on: accepted URLs, local file naming, the newer-than check. */
@RunWith(AppTestRunner.class)
public class DownloadRulesTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void localPathsFollowTheUrlBelowTheConfiguredHosts() {
        String css = BuildConfig.BASE_URL + "/events/42/css/site.css";
        // The directory is created as a side effect, which the isDirectory check below relies on.
        String dir = FileUtils.getPathDirectoriesCreatedFromUrl(context, css, "42");
        assertEquals(new File(context.getFilesDir(), "events/42/css").getAbsolutePath(), dir);
        assertTrue(new File(dir).isDirectory());
        assertEquals("site.css", FileUtils.getFileNameFromPath(css, "42"));
        // A page is stored as .html, without its query, the name the web view loads.
        assertEquals("agenda.html", FileUtils.getFileNameFromPath(BuildConfig.BASE_URL + "/events/42/agenda?api_auth_token=t", "42"));
        // A path-style bucket URL loses its bucket, as in the HTML rewrite.
        String logo = BuildConfig.HTTPS_ASSETS_URL + "/events/42/img/logo.png";
        assertEquals(new File(context.getFilesDir(), "events/42/img").getAbsolutePath(),
                FileUtils.getPathDirectoriesCreatedFromUrl(context, logo, "42"));
    }

    @Test
    public void aFileIsRequestedAtItsPathBelowTheHost() {
        // The relative path is resolved against the service's base URL; the request is only built,
        // never sent.
        assertEquals(BuildConfig.BASE_URL + "/events/42/css/site.css",
                RetroService.createRetrofitService().downloadFiles("events/42/css/site.css").request().url().toString());
    }

    @Test
    public void linkedFilesAreAcceptedByImageExtensionOrEventFolder() {
        // Accepted by its image extension despite the upper case and the query string.
        assertTrue(FileUtils.fileWithExtensionInUrl("https://cdn.example/a/photo.JPG?v=2", "42"));
        // No extension, but the path holds the events/42 folder.
        assertTrue(FileUtils.fileWithExtensionInUrl("https://cdn.example/events/42/icon", "42"));
        // events/420 is not event 42's folder, so a plain prefix match on the path does not decide
        // acceptance.
        assertFalse(FileUtils.fileWithExtensionInUrl("https://cdn.example/events/420/doc", "42"));
    }

    @Test
    public void onlyNewOrNewerFilesAndPagesAreFetchedAgain() {
        String css = BuildConfig.BASE_URL + "/events/42/css/site.css";
        String png = BuildConfig.BASE_URL + "/events/42/img/logo.png";
        String page = BuildConfig.BASE_URL + "/events/42/home";
        String fresh = BuildConfig.BASE_URL + "/events/42/js/new.js";
        // Every URL except fresh gets a sync row dated 10:00:00.
        for (String url : new String[]{css, png, page}) {
            ContentValues values = new ContentValues();
            values.put(PaperlessContract.SyncEntry.SYNC_ID, url);
            values.put(PaperlessContract.SyncEntry.SYNC_URL, url);
            values.put(PaperlessContract.SyncEntry.SYNC_UPDATED_TIME, "2024-05-01 10:00:00");
            context.getContentResolver().insert(PaperlessContract.SyncEntry.CONTENT_URI, values);
        }
        HashMap<String, String> serverDates = new HashMap<>();
        // One second newer than the stored date, so the css is fetched again.
        serverDates.put(css, "2024-05-01 10:00:01");
        // Same date as stored, so the png is skipped.
        serverDates.put(png, "2024-05-01 10:00:00");
        // Same date too, yet the page is expected in the result, so pages are fetched whatever
        // their date.
        serverDates.put(page, "2024-05-01 10:00:00");
        // No stored row, so fresh is fetched even though its date is older than every stored one.
        serverDates.put(fresh, "2024-05-01 09:00:00");

        List<String> toFetch = DownloadsDataHandler.filesRequireDownload(context, Arrays.asList(css, png, page, fresh), serverDates);

        // The result keeps the order of the input list.
        assertEquals(Arrays.asList(css, page, fresh), toFetch);
    }
}
