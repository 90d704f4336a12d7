/*
 * Shared paths and helpers for book downloads. storageDir holds finished PDFs, and tempDir is
 * where DownloadManager writes them before DownloadCompleteReceiver moves them. A private
 * preference file maps each book id to its DownloadManager id. showDownloadStatus toasts the
 * current state of a download and reports whether it is still in progress, which BookListActivity
 * uses to decide whether to offer a new download.
 */
package com.zenvodor.nctb_book.util;

import android.app.DownloadManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.zenvodor.nctb_book.R;

import java.io.File;

public class DownloadUtil {

    /**
     * Computed once, when the class loads.
     */
    public static String storageDir = Environment.getExternalStorageDirectory() + File.separator + "com.zenvodor.nctb_book";
    public static String tempDir = storageDir + "/temp";

    private static String prefName = "down_preference";

    /**
     * The book id is the key, so saving again for the same book overwrites the earlier download
     * id.
     */
    public static void saveDownloadId(Context context, String id, long downId) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(prefName,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong(id, downId);
        editor.apply();
    }

    public static long getDownloadId(Context context, String id) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        // -1 when no download was ever saved for this book, which BookListActivity treats as
        // "offer a download".
        return sharedPreferences.getLong(id, -1);
    }


    /**
     * A null cursor shows a "not found" toast and returns false. A missing row returns false
     * without a toast. Whenever a row exists, its status text is shown as a toast.
     */
    public static boolean showDownloadStatus(DownloadManager downloadManager, long downloadId, Context context) {
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(downloadId);
        Cursor c = downloadManager.query(query);
        if (c == null) {
            Toast.makeText(context, R.string.download_not_found, Toast.LENGTH_LONG).show();
            return false;
        } else {
            if (c.moveToFirst()) {
                Log.e("downloadUtil", "COLUMN_ID: " +
                        c.getLong(c.getColumnIndex(DownloadManager.COLUMN_ID)));
                Log.e("downloadUtil", "COLUMN_BYTES_DOWNLOADED_SO_FAR: " +
                        c.getLong(c.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR)));
                Log.e("downloadUtil", "COLUMN_LAST_MODIFIED_TIMESTAMP: " +
                        c.getLong(c.getColumnIndex(DownloadManager.COLUMN_LAST_MODIFIED_TIMESTAMP)));
                Log.e("downloadUtil", "COLUMN_LOCAL_URI: " +
                        c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI)));
                Log.e("downloadUtil", "COLUMN_STATUS: " +
                        c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS)));
                Log.e("downloadUtil", "COLUMN_REASON: " +
                        c.getInt(c.getColumnIndex(DownloadManager.COLUMN_REASON)));

                Toast.makeText(context, getStatusText(c,context), Toast.LENGTH_LONG).show();
                int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
                // Only running, paused and pending count as still in progress. Successful, failed
                // and unknown statuses return false, so the caller offers the download again.
                boolean downloadProccessing = status == DownloadManager.STATUS_RUNNING || status == DownloadManager.STATUS_PAUSED || status == DownloadManager.STATUS_PENDING;
                c.close();
                return downloadProccessing;
            }

            c.close();
            return false;
        }
    }


    /**
     * The cursor must already be positioned on a row. Any status not matched by a case gets the
     * default message.
     */
    public static String getStatusText(Cursor c,Context context) {

        int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));

        switch (status) {
            case DownloadManager.STATUS_PAUSED:
                return context.getString(R.string.download_paused);
            case DownloadManager.STATUS_PENDING:
                return context.getString(R.string.download_pending);
            case DownloadManager.STATUS_RUNNING:
                return context.getString(R.string.download_in_progress);
            case DownloadManager.STATUS_SUCCESSFUL:
                return context.getString(R.string.download_complete);
            case DownloadManager.STATUS_FAILED:
                return context.getString(R.string.download_failed);
            default:
                return context.getString(R.string.download_is_nowhere_in_sight);
        }
    }
}
