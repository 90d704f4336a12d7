/*
 * Starts BookListActivity on a new filled database with one list key (category, author or book)
 * and a title, then reads rows straight from the list adapter. The tests cover which books each
 * key lists and how rows show likes, size and download state. A tap opens the reader for a stored
 * PDF; for a missing one it goes through the storage permission, DownloadNowDialog and
 * DownloadManager. The activity's own download receiver opens a finished book only while resumed,
 * and resumes count towards the interstitial gate. SharedStorageRequest lets Robolectric's request
 * accept the app's shared folder.
 */
package com.zenvodor.nctb_book.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.zenvodor.nctb_book.AppUtils;
import com.zenvodor.nctb_book.R;
import com.zenvodor.nctb_book.TestSupport;
import com.zenvodor.nctb_book.ui.dialog.DownloadNowDialog;
import com.zenvodor.nctb_book.util.DownloadUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class BookListActivityTest {

    Application application;

    @Before
    public void setUp() throws Exception {
        application = RuntimeEnvironment.getApplication();
        TestSupport.freshDatabase(application, true);
    }

    ActivityController<BookListActivity> start(String key, String value) {
        Intent intent = new Intent(application, BookListActivity.class).putExtra(key, value).putExtra("title", "Shelf");
        // setup runs the lifecycle through resume, so the list and the download receiver exist
        // when it returns.
        return Robolectric.buildActivity(BookListActivity.class, intent).setup();
    }

    View row(BookListActivity activity, int position) {
        ListView list = activity.findViewById(R.id.operators);
        // getView without a convertView builds a new row each call, so rows are read without
        // laying out the list.
        return list.getAdapter().getView(position, null, list);
    }

    String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listsTheBooksTheExtrasChoose() throws Exception {
        // An empty file in storageDir is enough for book 11 to count as downloaded.
        new File(DownloadUtil.storageDir, "11.pdf").createNewFile();
        BookListActivity category = start("category", "1").get();
        assertEquals("Shelf", category.getSupportActionBar().getTitle());
        // Category 1 holds two books.
        assertEquals(2, ((ListView) category.findViewById(R.id.operators)).getAdapter().getCount());
        // by weight, with the author's name as details
        View first = row(category, 0);
        assertEquals("English One", text(first, R.id.title));
        assertEquals("Guest Author", text(first, R.id.details));
        // like_count shows the stored fav_count.
        assertEquals("2", text(first, R.id.like_count));
        assertEquals("", text(first, R.id.book_size));
        // Book 11's file exists, so its size label is replaced by the downloaded text.
        assertEquals(application.getString(R.string.downloaded), text(row(category, 1), R.id.book_size));

        // Book 21 heads the top list; its size 1234567 is shown divided by 1000 with two decimals
        // and grouping, giving 1,234.57 MB.
        assertEquals("1,234.57 MB", text(row(start("book", "top").get(), 0), R.id.book_size));
        // Author 1's second book by weight.
        assertEquals("Maths Two", text(row(start("author", "1").get(), 1), R.id.title));
        // The all list shows the category name as details instead of the author.
        assertEquals("Class One", text(row(start("book", "all").get(), 1), R.id.details));

        BookListActivity favourites = start("book", "fav").get();
        // A new database has no favourites, so the list hides and the empty text shows.
        assertEquals(View.GONE, favourites.findViewById(R.id.operators).getVisibility());
        assertEquals(View.VISIBLE, favourites.findViewById(R.id.nothing_tv).getVisibility());

        // Home finishes the activity.
        favourites.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(favourites.isFinishing());
    }

    /**
     * Robolectric's request takes only the standard public folders, as for apps that target SDK 29
     * and later; a device lets this app, which targets 28, download into any shared folder.
     */
    @Implements(DownloadManager.Request.class)
    public static class SharedStorageRequest extends ShadowDownloadManager.ShadowRequest {
        /**
         * The wrapped request, returned so the builder chain goes on.
         */
        @RealObject
        DownloadManager.Request request;

        @Implementation
        protected DownloadManager.Request setDestinationInExternalPublicDir(String dirType, String subPath) {
            // Any dirType resolves to a folder under external storage, created if absent, and
            // becomes the base for subPath.
            File dir = Environment.getExternalStoragePublicDirectory(dirType);
            dir.mkdirs();
            setDestinationFromBase(dir, subPath);
            return request;
        }
    }

    @Test
    @Config(shadows = SharedStorageRequest.class)
    public void tappingABookOpensItOrAsksForTheDownload() throws Exception {
        // Granted up front, so the tap skips the permission request another test covers.
        shadowOf(application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        new File(DownloadUtil.storageDir, "11.pdf").createNewFile();
        BookListActivity activity = start("category", "1").get();

        // Row 1 is book 11, whose file exists, so the tap opens the reader directly.
        row(activity, 1).performClick();
        Intent reader = shadowOf(activity).getNextStartedActivity();
        assertEquals(ReaderActivity.class.getName(), reader.getComponent().getClassName());
        assertEquals("11", reader.getStringExtra("BOOK_ID"));

        // Row 0 is book 12 with no file; the tap shows DownloadNowDialog, and idle lets the
        // fragment transaction run.
        row(activity, 0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("fragment_edit_name");
        // Cancel queues nothing and records no id, so getDownloadId answers -1.
        dialog.getView().findViewById(R.id.cancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DownloadManager downloadManager = (DownloadManager) application.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(0, shadowOf(downloadManager).getRequestCount());
        assertEquals(-1, DownloadUtil.getDownloadId(application, "12"));

        row(activity, 0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("fragment_edit_name");
        // Yes enqueues the download and records its id under book 12.
        dialog.getView().findViewById(R.id.yes).performClick();
        long downloadId = DownloadUtil.getDownloadId(application, "12");
        DownloadManager.Request request = shadowOf(downloadManager).getRequest(downloadId);
        // The title joins the book and category names with a hyphen, and the file lands in tempDir
        // as <id>.pdf, where the complete receiver looks for it.
        assertEquals("English One-Class One", shadowOf(request).getTitle());
        assertEquals("12.pdf", shadowOf(request).getDescription());
        assertTrue(shadowOf(request).getDestination().getPath().endsWith("com.zenvodor.nctb_book/temp/12.pdf"));
        assertEquals(application.getString(R.string.downloading_file), ShadowToast.getTextOfLatestToast());

        // a download still running only reports its state
        shadowOf(request).setStatus(DownloadManager.STATUS_RUNNING);
        row(activity, 0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(application.getString(R.string.download_in_progress), ShadowToast.getTextOfLatestToast());
        // Still one request, so a running download is not enqueued again.
        assertEquals(1, shadowOf(downloadManager).getRequestCount());

        // With no active network the tap only warns.
        shadowOf((ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        row(activity, 0).performClick();
        assertEquals(AppUtils.checkInternetMessage, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void finishedDownloadOpensTheBookWhileTheListIsResumed() throws Exception {
        ActivityController<BookListActivity> controller = start("book", "all");
        BookListActivity activity = controller.get();
        // The file sits in tempDir as an unfinished download leaves it.
        new File(DownloadUtil.tempDir, "12.pdf").createNewFile();
        DownloadManager downloadManager = (DownloadManager) application.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse("http://127.0.0.1/12.pdf")).setTitle("English One").setDescription("12.pdf");
        Intent complete = new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, downloadManager.enqueue(request));
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);

        // Registered while the activity is resumed; the field lets the test reach the receiver.
        assertTrue(shadowOf(application).getReceiversForIntent(complete).contains(activity.downloadReceiver));
        // a device hands a receiver the context that registered it
        activity.downloadReceiver.onReceive(activity, complete);
        // The receiver starts ReaderActivity on the finished book.
        Intent reader = shadowOf(activity).getNextStartedActivity();
        assertEquals(ReaderActivity.class.getName(), reader.getComponent().getClassName());
        assertEquals("12", reader.getStringExtra("BOOK_ID"));

        // pause unregisters the receiver, so completions after leaving the list open nothing from
        // here.
        controller.pause();
        assertFalse(shadowOf(application).getReceiversForIntent(complete).contains(activity.downloadReceiver));
    }

    @Test
    public void downloadDialogOnAnotherHostJustCloses() {
        // The host is a plain FragmentActivity, not BookListActivity.
        FragmentManager fm = Robolectric.setupActivity(FragmentActivity.class).getSupportFragmentManager();
        DownloadNowDialog.newInstance("12", true, true, true).show(fm, "download");
        shadowOf(Looper.getMainLooper()).idle();
        fm.findFragmentByTag("download").getView().findViewById(R.id.yes).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // On such a host, yes only dismisses the dialog.
        assertNull(fm.findFragmentByTag("download"));
    }

    @Test
    public void tappingWithoutStoragePermissionAsksAndGoesOnWhenGranted() {
        BookListActivity activity = start("category", "1").get();

        // Without WRITE_EXTERNAL_STORAGE the tap requests it with code 0 and shows no dialog yet.
        row(activity, 0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("fragment_edit_name"));

        shadowOf(application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A granted result for code 0 carries the tap on, and the dialog appears.
        activity.onRequestPermissionsResult(0, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.getSupportFragmentManager().findFragmentByTag("fragment_edit_name") == null);
    }

    @Test
    public void everyThirdResumeAsksTheInterstitialGate() {
        ActivityController<BookListActivity> controller = start("book", "all");
        // setup resumed once and two more resumes follow, so the count reaches 3, the third
        // resume, where the gate is asked.
        controller.pause().resume().pause().resume();
        assertEquals(3, application.getSharedPreferences("myprefs", 0).getInt("banner_count", 0));
        // no ad loads here, so the gate refuses and the count waits at 3
        controller.pause().resume();
        assertEquals(3, application.getSharedPreferences("myprefs", 0).getInt("banner_count", 0));
    }
}
