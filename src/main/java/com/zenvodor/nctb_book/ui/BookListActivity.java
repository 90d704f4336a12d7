/*
 * Lists books from BookDao, chosen by intent extras: a "book" kind, a category id or an author id.
 * When a book is tapped and storage permission is granted, it opens the local PDF in
 * ReaderActivity if the file exists. Otherwise it shows the status of a saved download, or offers
 * a download through DownloadNowDialog. Accepting enqueues a DownloadManager request into the temp
 * folder and saves its id per book. The receiver registered between onResume and onPause then
 * calls onDownloadFinished, which opens the book. The activity also acts as the BannerGate that
 * shows the interstitial.
 */
package com.zenvodor.nctb_book.ui;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.zenvodor.nctb_book.AppUtils;
import com.zenvodor.nctb_book.R;
import com.zenvodor.nctb_book.adapters.BookListAdapter;
import com.zenvodor.nctb_book.ads.AdRequestFactory;
import com.zenvodor.nctb_book.ads.BannerGate;
import com.zenvodor.nctb_book.ads.InterstitialManager;
import com.zenvodor.nctb_book.database.BookDao;
import com.zenvodor.nctb_book.listeners.OnBookDownloadedListener;
import com.zenvodor.nctb_book.receiver.DownloadCompleteReceiver;
import com.zenvodor.nctb_book.ui.dialog.DownloadNowDialog;
import com.zenvodor.nctb_book.util.DownloadUtil;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.FileOutputStream;

public class BookListActivity extends AppCompatActivity implements BookListAdapter.OnBookClickListener , BannerGate , OnBookDownloadedListener, DownloadNowDialog.DownloadNowListener {


    /**
     * Used as bottom padding for the list, so that the last rows are not hidden behind the banner
     * ad.
     */
    private int adHeight;
    InterstitialAd interstitial;

    DownloadManager downloadManager;

    final int  defaultIndex = 0;
    BookDao database ;
    /**
     * Set in onResume and cleared in onPause, so the interstitial is shown only while the activity
     * is in front.
     */
    boolean isResumed;
    /**
     * Remembered so that onRequestPermissionsResult can repeat the tap once the permission is
     * granted.
     */
    String currentBookId;
    // Registered from this activity so that the receiver tells it of a finished download.
    DownloadCompleteReceiver downloadReceiver = new DownloadCompleteReceiver();

    /**
     * pdf_url is not used.
     */
    private void offerDownload(String bookId,String pdf_url) {
        showDownloadNowDialog(bookId);
    }

    /**
     * Removes any dialog already shown under the tag, so at most one is shown. An
     * IllegalStateException, thrown for example after state was saved, is swallowed, and the
     * dialog is then simply not shown.
     */
    private void showDownloadNowDialog(String bookId) {
        try{
            FragmentManager fm = getSupportFragmentManager();
            Fragment shownDialog = fm.findFragmentByTag("fragment_edit_name");
            if (shownDialog != null) {
                fm.beginTransaction().remove(shownDialog).commit();
            }
            DownloadNowDialog.newInstance(bookId,true,true,true).show(fm, "fragment_edit_name");
        } catch(IllegalStateException e){

        }
    }


    /**
     * Reads the book's name, category name and pdf_url. The book row must exist, because the
     * cursor is read after moveToFirst without a check. The file goes to
     * "com.zenvodor.nctb_book/temp/<id>.pdf" under external storage, which is
     * DownloadUtil.tempDir. The description "<id>.pdf", for example "12.pdf" for id 12, is what
     * the receiver reads back as the file name. The title "name-category" appears in the
     * receiver's notification.
     */
    private void startDownload(String id){
        Cursor book_cursor = database.getBookById(id);
        book_cursor.moveToFirst();

        String book_name = book_cursor.getString(book_cursor.getColumnIndex("name"));
        String category_name = book_cursor.getString(book_cursor.getColumnIndex("cat_name"));
        String url = book_cursor.getString(book_cursor.getColumnIndex("pdf_url"));
        book_cursor.close();

        File directory = new File(DownloadUtil.tempDir);
        // Creates the temp folder before the download is enqueued, so DownloadManager has a place
        // to write into.
        directory.mkdirs();
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE)
                .setAllowedOverRoaming(false).setTitle(book_name + "-" + category_name)
                .setDescription(id + ".pdf")
                .setDestinationInExternalPublicDir("com.zenvodor.nctb_book/temp", id + ".pdf");

        long downloadId = downloadManager.enqueue(request);
        // Saving the id lets a later tap on the same book query the download's status instead of
        // offering a new download.
        DownloadUtil.saveDownloadId(this, id, downloadId );

        Toast.makeText(this, R.string.downloading_file, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onBookClicked(String bookId) {
        currentBookId = bookId;
        // The same location as DownloadUtil.storageDir + "/" + bookId + ".pdf".
        final String path = Environment.getExternalStorageDirectory().toString() + "/com.zenvodor.nctb_book/" + bookId + ".pdf";
        database.getBookById(bookId).moveToFirst();
        // Uses request code 0, which onRequestPermissionsResult matches in order to retry the tap.
        if (androidx.core.app.ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ) {
            androidx.core.app.ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE },
                    0);
            return;
        }
       if (new File(path).exists()) {

            openBook(bookId);

        } else {

            checkAndDownload(bookId);//Download

        }
    }

    @Override
    public void onDownloadFinished(String id) {
        // The id is a file name such as "12.pdf". The book opens only if the moved file exists,
        // and it opens as book "12".
        if (new File( DownloadUtil.storageDir + File.separator + id).exists()){
            String b_id = DownloadCompleteReceiver.removeSuffix(id,".pdf");
            openBook(b_id);
        }
    }

    @Override
    public boolean isBannerAllowed() {
        // Showing the interstitial is a side effect of this check, and it returns true only when
        // an ad was actually shown.
        if (interstitial.isLoaded() && isResumed && !isFinishing()) {
            interstitial.show();
            Log.e("inter","has shown");
            return true;
        } else {
            Log.e("inter","not shown");
            return false;
        }

    }

    /**
     * With no network it only shows a toast. A saved id of -1 means no download was ever enqueued,
     * so the dialog is offered. Otherwise the dialog is offered only when showDownloadStatus
     * returns false: the download is done, failed or gone. A running, paused or pending download
     * only gets a status toast.
     */
    void checkAndDownload(String bookId){
        if (!AppUtils.isNetworkConnected(this)) {
            Toast.makeText(this, AppUtils.checkInternetMessage, Toast.LENGTH_SHORT).show();
            return;
        }

        long downloadId = DownloadUtil.getDownloadId(this, bookId);
        Log.e("download_id",""+downloadId);

        Cursor c =database.getBookById(bookId);
        c.moveToFirst();

        String pdf_url = c.getString(c.getColumnIndex("pdf_url"));
        c.close();


        if (downloadId != -1L) {

            if (!DownloadUtil.showDownloadStatus(downloadManager, downloadId, this)) {
                offerDownload(bookId,pdf_url);
            }
        } else {
            offerDownload(bookId,pdf_url);
        }

    }


    void openBook(String book_id) {

        if (prepareBookFile(book_id)) {
            Intent intent = new Intent(this, ReaderActivity.class);
            intent.putExtra("BOOK_ID", book_id);
            startActivity(intent);
        }
    }

    /**
     * Returns false only when the storage folder is missing and cannot be created. If the PDF is
     * absent, an empty file is created and true is still returned, and any exception is logged and
     * also ends with true.
     */
    boolean prepareBookFile(String id) {

        try {
            String file = DownloadUtil.storageDir + File.separator + id+".pdf";
            // The same folder as DownloadUtil.storageDir.
            File dir = new File(Environment.getExternalStorageDirectory() + File.separator + "com.zenvodor.nctb_book");

            boolean success = true;
            if (!dir.exists()) {
                success = dir.mkdirs();
            }
            if (!success) {
                return false;
            }

            File preparationFile = new File(file);
            if (preparationFile.exists()) {
                return true;
            }
            FileOutputStream s = new FileOutputStream(preparationFile);
            s.flush();
            s.close();
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return true;
    }

    @Override
    public void onCancelDownload(String id) {

    }

    @Override
    public void onDownloadNow(String id) {
        startDownload(id);
    }

    void initAds() {
        interstitial = InterstitialManager.getInterstitialAd(this);
        AdView mAdView = (AdView) findViewById(R.id.adView);
        mAdView.loadAd(AdRequestFactory.buildAdRequest());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book);

        downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        // Smart-banner height in pixels for this screen, used for the list padding below.
        adHeight = com.google.android.gms.ads.AdSize.SMART_BANNER.getHeightInPixels(this);
        initAds();

        database = new BookDao();
        database.open(this);
        Cursor c = null;


        ListView listView = (ListView) findViewById(R.id.operators);

        listView.setPadding(0, 0, 0, adHeight);

        getSupportActionBar().setTitle(getIntent().getStringExtra("title"));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);


        // The extras are checked in order: "book", then "category", then "author". For "book",
        // "fav" and "top" pick their lists and any other value sorts by weight. Category and
        // author ids arrive as strings and must parse as ints. With none of these extras the
        // cursor stays null and the empty-state text is shown.
        if(getIntent().hasExtra("book")){
            String book = getIntent().getStringExtra("book");
            if(book.equals("fav")){
                c = database.getFavoriteBooks();
            } else if(book.equals("top")){
                c = database.getTopBooks();
            } else {
                c = database.getBooksByWeight();
            }
        } else if(getIntent().hasExtra("category")){
            String category =  getIntent().getStringExtra("category");
            c = database.getBooksByCategory(Integer.parseInt(category));
            Log.e("category","category:" + category + "....count" + c.getCount());

        } else if(getIntent().hasExtra("author")){
            String author =  getIntent().getStringExtra("author");
             c = database.getBooksByAuthor(Integer.parseInt( author ));
        }

        if (c != null)
            c.moveToFirst();

        if (c != null && c.getCount() > 0) {
            listView.setVisibility(View.VISIBLE);
            findViewById(R.id.nothing_tv).setVisibility(View.GONE);
            listView.setAdapter(new BookListAdapter(this, c));
        } else {
            listView.setVisibility(View.GONE);
            findViewById(R.id.nothing_tv).setVisibility(View.VISIBLE);
        }



    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the BookDao opened in onCreate.
        database.release();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // Up navigation behaves like Back. Every item reports itself as handled.
        if (id == android.R.id.home) {

            super.onBackPressed();
            Log.e("hpme", "home");

            return true;
        }
        return true;
    }


    @Override
    protected void onPause() {
        super.onPause();
        isResumed = false;
        // Pairs with the registration in onResume, so this activity hears about finished downloads
        // only while it is resumed. At other times only the application-level receiver acts.
        unregisterReceiver(downloadReceiver);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 0: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    onBookClicked( currentBookId  );

                }
                return;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        isResumed = true;
        // Listens only for download completion. The receiver calls onDownloadFinished because this
        // activity implements OnBookDownloadedListener.
        registerReceiver(downloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        InterstitialManager.incrementBannerCount(getApplication(), this);
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
