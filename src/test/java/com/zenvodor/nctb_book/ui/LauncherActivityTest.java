package com.zenvodor.nctb_book.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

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

    static HttpServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = BooksApiServer.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
    }

    /** The start, as README runs it: prints what the screen shows. */
    @Test
    public void startLoadsCatalogueFromServer() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        TestSupport.freshDatabase(context, false);
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(LauncherActivity.class.getName(), launch.getComponent().getClassName());

        LauncherActivity activity = Robolectric.buildActivity(LauncherActivity.class, launch).setup().get();
        for (int i = 0; i < 200 && activity.progressDialog.isShowing(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(activity.progressDialog.isShowing());

        ListView categories = activity.findViewById(R.id.categories);
        assertEquals(2, categories.getAdapter().getCount());
        System.out.println("== " + activity.getTitle());
        for (int i = 0; i < categories.getAdapter().getCount(); i++) {
            android.view.View row = categories.getAdapter().getView(i, null, categories);
            System.out.println(((TextView) row.findViewById(R.id.op_name)).getText() + "  ♥ " + ((TextView) row.findViewById(R.id.like_count)).getText());
        }
        RecyclerView navigation = activity.findViewById(R.id.navigation);
        for (int i = 0; i < navigation.getChildCount(); i++) {
            System.out.println("[" + ((TextView) navigation.getChildAt(i).findViewById(R.id.txt)).getText() + "]");
        }
    }
}
