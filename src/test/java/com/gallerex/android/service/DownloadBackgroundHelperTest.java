package com.gallerex.android.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.galberio.eventapp.BuildConfig;
import com.gallerex.android.download.DownloadTestRunner;
import com.gallerex.android.TestSupport;
import com.gallerex.android.events.EventsListModel;
import com.gallerex.android.util.PrefUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import stubs.server.StandIn;

@RunWith(DownloadTestRunner.class)
public class DownloadBackgroundHelperTest {

    private static long backgroundSyncs() {
        return StandIn.server().requests().stream().filter(r -> r.contains("/synch-log/synch_background")).count();
    }

    @Test
    public void backgroundSyncQueuesTheFilesAtMostEveryFiveMinutes() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TestSupport.logIn("ada@example.com", "secret1");
        PrefUtils.setPrefCurrentEventId(app, "1");
        PrefUtils.setPrefLastDownload(app, System.currentTimeMillis() - 6 * 60_000);
        DownloadBackgroundHelper helper = new DownloadBackgroundHelper(app, new EventsListModel.Event("1", "Winter Summit 2027",
                null, null, null, null, null, null, null, null, null, null, null), 3);
        long before = backgroundSyncs();

        helper.onResume();
        TestSupport.waitFor(() -> shadowOf(app).peekNextStartedService() != null);
        Intent job = shadowOf(app).getNextStartedService();
        assertTrue(job.getStringExtra("current_download_url").startsWith(BuildConfig.BASE_URL + "/events/1"));
        assertEquals("1", job.getStringExtra("current_event_id"));
        assertEquals(before + 1, backgroundSyncs());

        helper.markCompleted();
        helper.onResume();
        Thread.sleep(500);
        assertEquals(before + 1, backgroundSyncs());
    }
}
