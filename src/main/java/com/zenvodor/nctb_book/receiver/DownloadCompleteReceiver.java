/*
 * Handles DownloadManager broadcasts. On a completed download it looks the download up by id, and
 * only when the status is successful does it act. It then moves the file from DownloadUtil.tempDir
 * to DownloadUtil.storageDir, tells the context if that context is an OnBookDownloadedListener,
 * and posts a notification that opens ReaderActivity. The download's description holds the file
 * name "<bookId>.pdf", set in BookListActivity.startDownload, and the book id is taken from it.
 * Notification-click broadcasts are received but do nothing.
 */
package com.zenvodor.nctb_book.receiver;

import android.app.DownloadManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.zenvodor.nctb_book.R;
import com.zenvodor.nctb_book.database.BookDao;
import com.zenvodor.nctb_book.listeners.OnBookDownloadedListener;
import com.zenvodor.nctb_book.ui.ReaderActivity;
import com.zenvodor.nctb_book.util.DownloadUtil;

import java.io.File;

public class DownloadCompleteReceiver extends BroadcastReceiver {


    BookDao database;
    OnBookDownloadedListener listener;

    /**
     * Strips the suffix once, only at the end: "12.pdf" with ".pdf" gives "12", and "12.txt" comes
     * back unchanged.
     */
    public static String removeSuffix(String s, String suffix)
    {
        if (s.endsWith(suffix))
            return s.substring(0, s.length() - suffix.length());
        return s;
    }


    /**
     * The body is the file name, and stripping ".pdf" from it gives the book id. That id must
     * parse as an int, because it serves both as the request code and as the notification id. A
     * second completion of the same book therefore replaces its notification, and
     * FLAG_UPDATE_CURRENT refreshes the pending intent's extra.
     */
    void showNotification(Context context,String title,String body) {


        Intent intent = new Intent(context, ReaderActivity.class);
        String bookId = removeSuffix(body,".pdf");

        intent.putExtra("BOOK_ID", bookId);
        Log.e("create  book id", bookId);

        PendingIntent pendingIntent = PendingIntent.getActivity(context, Integer.parseInt(bookId), intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context, "wwe_bangla")
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setContentTitle("ডাউনলোড করা হয়েছে")
                        .setContentText(title)
                        .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                        .setContentIntent(pendingIntent)
                        .setAutoCancel(true);


        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        Log.e("notifiy", "uniqued id" + bookId );
        notificationManager.notify( Integer.parseInt(bookId) ,mBuilder.build());

    }

    /**
     * The file is renamed from the temp folder into the storage folder. If the temp file is
     * missing, nothing happens, and the rename's boolean result is not checked.
     */
    public void moveDownloadedFile(String file_name){
        Log.e("downlisterner","download completed of this book");
        File from = new File(DownloadUtil.tempDir +  File.separator + file_name);
        if(from.exists()){
            from.renameTo( new File(DownloadUtil.storageDir + File.separator + file_name ));
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        database = new BookDao();
        database.open(context);
        listener = null;
        // Only a context that implements the interface, such as BookListActivity when it
        // registered this receiver, gets the callback. The Application registration does not.
        if(context instanceof OnBookDownloadedListener){
            listener = (OnBookDownloadedListener) context;
        }
        String action = intent.getAction();
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        if(DownloadManager.ACTION_NOTIFICATION_CLICKED.equals(action)){
        }

        else if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
            Log.e("status","ACTION_DOWNLOAD_COMPLETE");
            Bundle extra = intent.getExtras();
            DownloadManager.Query q = new DownloadManager.Query();
            // The id of the download that finished. Only that row is queried.
            q.setFilterById(extra.getLong(DownloadManager.EXTRA_DOWNLOAD_ID));
            Cursor c = downloadManager.query(q);

            // No row means the download was removed from DownloadManager, so there is nothing to
            // move or announce.
            if (c.getCount() < 1) {
                Log.e("noting", "noting downloading");
                c.close();
                return;
            } else { // found some downloading

                if (c.moveToFirst()) {
                    int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
                    Log.e("status",status +"");
                    Log.e("broadcast", "status:" + status);
                    // Failed or other statuses fall through, and the cursor is closed without any
                    // action.
                    if (status == DownloadManager.STATUS_SUCCESSFUL) {

                        String name = c.getString(c.getColumnIndex(DownloadManager.COLUMN_TITLE));
                        String file_with_ext = c.getString(c.getColumnIndex(DownloadManager.COLUMN_DESCRIPTION));
                        Log.e("file_id_with_pdf", "file_id_with_pdf:" + file_with_ext);

                        // The file is moved before the listener is told, because
                        // BookListActivity.onDownloadFinished looks for it in storageDir. When
                        // both the application's and the activity's receivers fire, the second
                        // call finds no temp file, and its notification replaces the first because
                        // it has the same id.
                        moveDownloadedFile(file_with_ext);
                        if(listener!=null){
                            listener.onDownloadFinished(file_with_ext);
                        }
                        showNotification(context, name,file_with_ext);
                        c.close();
                        return;
                    }
                }
                c.close();
            }
        }
    }
}
