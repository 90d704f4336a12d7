/*
 * Sets up process-wide state at start. It installs MultiDex, keeps the app Resources in a static
 * field, and registers a DownloadCompleteReceiver for download-complete and notification-click
 * broadcasts for the life of the process. On Android O and later it also creates the "wwe_bangla"
 * channel.
 */
package com.zenvodor.nctb_book.ui;

import android.app.Application;
import android.app.DownloadManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Build;

import com.zenvodor.nctb_book.R;
import com.zenvodor.nctb_book.receiver.DownloadCompleteReceiver;

public class BookApplication extends Application {

    DownloadCompleteReceiver downloadReceiver;
    public static Resources resources;

    private void registerDownloadReceiver() {
        downloadReceiver = new DownloadCompleteReceiver();

        IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        filter.addAction(DownloadManager.ACTION_NOTIFICATION_CLICKED);
        // This registration stays active even when no activity is showing, so downloads that
        // finish in the background are still moved and announced.
        registerReceiver(downloadReceiver, filter);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex must be installed in attachBaseContext, before onCreate runs, so that classes
        // in secondary dex files can load.
        androidx.multidex.MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        resources = getResources();
        registerDownloadReceiver();
        // The download and push notifications post to this channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("wwe_bangla", getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT);
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(channel);
        }
    }
}
