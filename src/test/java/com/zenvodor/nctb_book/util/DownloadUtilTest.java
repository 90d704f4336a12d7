/*
 * Checks DownloadUtil.showDownloadStatus against every DownloadManager status. It must return true
 * only while a download is pending, running or paused, and each status, including an unknown one,
 * must toast its own string. Six requests are enqueued in Robolectric's DownloadManager, and each
 * gets its status through the request's shadow before the call.
 */
package com.zenvodor.nctb_book.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;

import com.zenvodor.nctb_book.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DownloadUtilTest {

    @Test
    public void onlyAnUnfinishedDownloadHoldsANewOneBackAndEachStateHasItsText() {
        Application application = RuntimeEnvironment.getApplication();
        DownloadManager downloadManager = (DownloadManager) application.getSystemService(Context.DOWNLOAD_SERVICE);
        // 0 matches none of the DownloadManager status values and must give the nowhere-in-sight
        // text.
        int[] states = {DownloadManager.STATUS_PENDING, DownloadManager.STATUS_RUNNING, DownloadManager.STATUS_PAUSED,
                DownloadManager.STATUS_SUCCESSFUL, DownloadManager.STATUS_FAILED, 0};
        int[] texts = {R.string.download_pending, R.string.download_in_progress, R.string.download_paused,
                R.string.download_complete, R.string.download_failed, R.string.download_is_nowhere_in_sight};
        for (int i = 0; i < states.length; i++) {
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse("http://127.0.0.1/" + i + ".pdf"))
                    .setDestinationUri(Uri.parse("file:///sdcard/" + i + ".pdf"));
            long id = downloadManager.enqueue(request);
            shadowOf(request).setStatus(states[i]);
            // The first three statuses are the unfinished ones, so i < 3 is the expected result.
            assertEquals(i < 3, DownloadUtil.showDownloadStatus(downloadManager, id, application));
            assertEquals(application.getString(texts[i]), ShadowToast.getTextOfLatestToast());
        }
        // An id that was never enqueued gives false; the toast is not checked here.
        assertEquals(false, DownloadUtil.showDownloadStatus(downloadManager, 999, application));
    }
}
