/*
 * Drives the download-complete broadcast end to end. download creates the book's PDF in tempDir,
 * enqueues a request on the shadow DownloadManager and fixes its status. complete broadcasts
 * ACTION_DOWNLOAD_COMPLETE with that id and drains the main looper so the receiver runs. A
 * successful download moves the file from tempDir to storageDir and posts a notification, numbered
 * by the book id, that opens ReaderActivity on that book; a failed or unknown id changes nothing.
 */
package com.zenvodor.nctb_book.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.zenvodor.nctb_book.TestSupport;
import com.zenvodor.nctb_book.ui.ReaderActivity;
import com.zenvodor.nctb_book.util.DownloadUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class DownloadCompleteReceiverTest {

    Application application;
    DownloadManager downloadManager;
    NotificationManager notificationManager;

    @Before
    public void setUp() throws Exception {
        application = RuntimeEnvironment.getApplication();
        TestSupport.freshDatabase(application, true);
        downloadManager = (DownloadManager) application.getSystemService(Context.DOWNLOAD_SERVICE);
        notificationManager = (NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    long download(String id, int status) throws Exception {
        // The receiver moves a file already in tempDir and named after the book id.
        new File(DownloadUtil.tempDir, id + ".pdf").createNewFile();
        // The title comes back as the notification text; the description is the file name, as
        // BookListActivity sets it.
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse("http://127.0.0.1/" + id + ".pdf"))
                .setTitle("Book " + id).setDescription(id + ".pdf");
        long downloadId = downloadManager.enqueue(request);
        // Set on the shadow request after enqueue, since the status is only read when the
        // broadcast is handled.
        shadowOf(request).setStatus(status);
        return downloadId;
    }

    /** Sent to the receiver that BookApplication registers. */
    void complete(long downloadId) {
        application.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, downloadId));
        // The broadcast is delivered on the main looper; idle runs the receiver before the
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void finishedDownloadMovesTheBookAndNotifies() throws Exception {
        complete(download("11", DownloadManager.STATUS_SUCCESSFUL));
        complete(download("21", DownloadManager.STATUS_SUCCESSFUL));

        assertTrue(new File(DownloadUtil.storageDir, "11.pdf").exists());
        assertFalse(new File(DownloadUtil.tempDir, "11.pdf").exists());
        // The notification id is the book id, 11 here.
        Notification notification = shadowOf(notificationManager).getNotification(11);
        assertEquals("Book 11", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("wwe_bangla", notification.getChannelId());
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(ReaderActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("11", open.getStringExtra("BOOK_ID"));
    }

    @Test
    public void failedOrUnknownDownloadChangesNothing() throws Exception {
        long failed = download("12", DownloadManager.STATUS_FAILED);
        complete(failed);
        // An id 100 past the only request matches none.
        complete(failed + 100);

        // The failed book stays in tempDir.
        assertTrue(new File(DownloadUtil.tempDir, "12.pdf").exists());
        assertFalse(new File(DownloadUtil.storageDir, "12.pdf").exists());
        assertEquals(0, shadowOf(notificationManager).size());
    }
}
