/*
 * Robolectric tests of LauncherActivity, the screen the app's launch intent opens. They cover
 * loading the catalogue, the offline and failed-load paths, the navigation list, a push link and
 * the back dialog. A local HTTP server from BooksApiServer is started once for the class and kept
 * in the static server field, and every loading test needs it running. Each test first resets the
 * app database through TestSupport.freshDatabase, then builds the activity with Robolectric and
 * checks its views, toasts and started intents.
 */
package com.zenvodor.nctb_book.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.sun.net.httpserver.HttpServer;
import com.zenvodor.nctb_book.AppUtils;
import com.zenvodor.nctb_book.R;
import com.zenvodor.nctb_book.TestSupport;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.BooksApiServer;

@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {

    /**
     * Shared by all tests in the class; failedLoadClosesDialogAndKeepsStoredCatalogue stops it and
     * stores a new one here, so stopServer always stops the one that is bound at the end.
     */
    static HttpServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = BooksApiServer.start();
    }

    @AfterClass
    public static void stopServer() {
        // A delay of 0 stops the server without waiting for open exchanges to finish.
        server.stop(0);
    }

    /** The start, as README runs it: prints what the screen shows. */
    @Test
    public void startLoadsCatalogueFromServer() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The offline tests pass true and still find two categories; this one passes false and
        // waits for the load from the server before counting.
        TestSupport.freshDatabase(context, false);
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Checks that the manifest's launcher entry resolves to LauncherActivity, so the test
        // starts the app the way a home screen would.
        assertEquals(LauncherActivity.class.getName(), launch.getComponent().getClassName());

        LauncherActivity activity = Robolectric.buildActivity(LauncherActivity.class, launch).setup().get();
        // Under Robolectric the main looper runs posted work only when idled, so each pass sleeps
        // 25 ms and then idles it to run whatever the load posted back; 200 passes cap the wait at
        // about 5 seconds, and the loop ends as soon as the progress dialog closes.
        for (int i = 0; i < 200 && activity.progressDialog.isShowing(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails if the dialog was still showing after the whole wait.
        assertFalse(activity.progressDialog.isShowing());

        ListView categories = activity.findViewById(R.id.categories);
        assertEquals(2, categories.getAdapter().getCount());
        // From here on the test only prints the title, each category's name and like count, and
        // the navigation labels; nothing below is asserted.
        System.out.println("== " + activity.getTitle());
        for (int i = 0; i < categories.getAdapter().getCount(); i++) {
            android.view.View row = categories.getAdapter().getView(i, null, categories);
            System.out.println(((TextView) row.findViewById(R.id.op_name)).getText() + "  ♥ " + ((TextView) row.findViewById(R.id.like_count)).getText());
        }
        RecyclerView navigation = activity.findViewById(R.id.navigation);
        // getChildCount counts only the rows the RecyclerView has laid out, which may be fewer
        // than its items.
        for (int i = 0; i < navigation.getChildCount(); i++) {
            System.out.println("[" + ((TextView) navigation.getChildAt(i).findViewById(R.id.txt)).getText() + "]");
        }
    }

    @Test
    public void offlineShowsToastAndStoredCatalogue() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        TestSupport.freshDatabase(context, true);
        // Clearing the active network info makes the connectivity manager report no connection for
        // this test only, since Robolectric resets shadow state between tests.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        LauncherActivity activity = Robolectric.buildActivity(LauncherActivity.class).setup().get();

        assertEquals(AppUtils.checkInternetMessage, ShadowToast.getTextOfLatestToast());
        // The progress dialog field stays null on this path, so the polling loop the other tests
        // run on it would throw here.
        assertNull(activity.progressDialog);
        // Nothing was loaded, so these two categories come from what freshDatabase stored when
        // passed true.
        assertEquals(2, ((ListView) activity.findViewById(R.id.categories)).getAdapter().getCount());
    }

    @Test
    public void failedLoadClosesDialogAndKeepsStoredCatalogue() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        TestSupport.freshDatabase(context, true);
        // Stopping the shared server leaves the network reported as connected but the API port
        // closed, so the load starts, shows its dialog and then fails.
        server.stop(0);
        try {
            LauncherActivity activity = Robolectric.buildActivity(LauncherActivity.class).setup().get();
            for (int i = 0; i < 200 && activity.progressDialog.isShowing(); i++) {
                Thread.sleep(25);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertFalse(activity.progressDialog.isShowing());
            // A failed load shows the same message as having no connection.
            assertEquals(AppUtils.checkInternetMessage, ShadowToast.getTextOfLatestToast());
            assertEquals(2, ((ListView) activity.findViewById(R.id.categories)).getAdapter().getCount());
        } finally {
            // Restarting in finally, even after a failed assertion, keeps a server bound for
            // stopServer and for any test that runs after this one; JUnit does not promise
            // declaration order.
            server = BooksApiServer.start();
        }
    }

    @Test
    public void navigationItemsOpenTheirScreens() throws Exception {
        TestSupport.freshDatabase(RuntimeEnvironment.getApplication(), true);
        LauncherActivity activity = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        RecyclerView navigation = activity.findViewById(R.id.navigation);
        // Expected book extras for navigation positions 0, 1 and 2, in that order.
        String[] books = {"all", "top", "fav"};
        for (int i = 0; i < books.length; i++) {
            navigation.findViewHolderForAdapterPosition(i).itemView.performClick();
            // getNextStartedActivity removes the intent it returns, so each click is checked
            // against its own intent only.
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(BookListActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals(books[i], intent.getStringExtra("book"));
            // The title extra must match the navigation item at the same index.
            assertEquals(activity.navigationItems.get(i).getTitle(), intent.getStringExtra("title"));
        }

        // Position 3 shares the app: a chooser wrapping an ACTION_SEND whose text ends with the
        // store link.
        navigation.findViewHolderForAdapterPosition(3).itemView.performClick();
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        Intent send = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("market://details?id=com.zenvodor.nctb_book"));

        // Position 4 may not be laid out yet, and findViewHolderForAdapterPosition gives null for
        // an item without a view; scrolling and idling the looper lays it out first.
        navigation.scrollToPosition(4);
        shadowOf(Looper.getMainLooper()).idle();
        navigation.findViewHolderForAdapterPosition(4).itemView.performClick();
        Intent facebook = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, facebook.getAction());
        assertEquals(AppUtils.facebookPage, facebook.getDataString());
    }

    @Test
    public void pushUrlOpensInViewer() throws Exception {
        TestSupport.freshDatabase(RuntimeEnvironment.getApplication(), false);
        // A launch intent carrying a URL under the extra key "1" must make the activity open that
        // URL with ACTION_VIEW during setup.
        Intent push = new Intent(RuntimeEnvironment.getApplication(), LauncherActivity.class).putExtra("1", "https://news.example/item");
        LauncherActivity activity = Robolectric.buildActivity(LauncherActivity.class, push).setup().get();

        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://news.example/item", view.getDataString());
    }

    @Test
    public void backAsksForRatingThenOpensStoreOrLeaves() throws Exception {
        TestSupport.freshDatabase(RuntimeEnvironment.getApplication(), false);
        LauncherActivity activity = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        // Pops any intent the launch itself started, so the next read below sees only the one the
        // dialog's yes button starts.
        shadowOf(activity).getNextStartedActivity();

        activity.onBackPressed();
        // Idling lets the dialog fragment's transaction commit, so it can be found by its
        // back_alert tag and has a view.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("back_alert");
        dialog.getView().findViewById(R.id.yes).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=com.zenvodor.nctb_book", store.getDataString());
        // Yes opens the store listing and leaves the activity running; after the second back,
        // cancel finishes it.
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("back_alert");
        dialog.getView().findViewById(R.id.cancel).performClick();
        assertTrue(activity.isFinishing());
    }
}
