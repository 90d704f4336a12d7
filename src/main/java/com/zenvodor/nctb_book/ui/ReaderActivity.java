/*
 * Looks the book up by its BOOK_ID extra, titles the action bar with its name and opens the PDF
 * named after that id in DownloadUtil.storageDir at the stored history page. Each page change is
 * written back through BookDao, so the next open resumes there. The menu shows and flips the
 * favourite flag and moves fav_count by one, and back asks ExitAlertDialog before finishing.
 */
package com.zenvodor.nctb_book.ui;

import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.zenvodor.nctb_book.R;
import com.zenvodor.nctb_book.database.BookDao;
import com.zenvodor.nctb_book.ui.dialog.ExitAlertDialog;
import com.zenvodor.nctb_book.util.DownloadUtil;
import com.zenvodor.nctb_book.views.PdfScrollHandle;

import java.io.File;

/**
 * Shows the downloaded PDF of the book in the BOOK_ID extra at the page last read, keeps the page
 * read and toggles the book as favourite.
 */
public class ReaderActivity extends AppCompatActivity implements OnPageChangeListener, ExitAlertDialog.ExitAlertListener {

    BookDao database;
    String bookId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reader);

        // The id keys both the database row and the file name, storageDir/<id>.pdf.
        bookId = getIntent().getStringExtra("BOOK_ID");
        database = new BookDao();
        database.open(this);
        Cursor c = database.getBookById(bookId);
        // Expects the row to exist; every column read below comes from this first row.
        c.moveToFirst();
        getSupportActionBar().setTitle(c.getString(c.getColumnIndex("name")));

        PDFView pdfView = (PDFView) findViewById(R.id.pdfView);
        // defaultPage takes history, the last page onPageChanged stored, which is 0 for a book
        // never opened, as BookDaoTest shows.
        pdfView.fromFile(new File(DownloadUtil.storageDir + File.separator + bookId + ".pdf"))
                .defaultPage(c.getInt(c.getColumnIndex("history")))
                .onPageChange(this)
                .scrollHandle(new PdfScrollHandle(this))
                .load();
        // Closed only after the builder has read history from it.
        c.close();
    }

    @Override
    public void onPageChanged(int page, int pageCount) {
        // Called on every page move, so the stored page follows the last one shown.
        database.updateHistory(page, bookId);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.reader, menu);
        // The check state is read from the database each time rather than kept in a field.
        menu.findItem(R.id.favorite).setChecked(database.isFavorite(bookId));
        return true;
    }

    /**
     * The favourite item marks the book in fav and counts it one up or down in fav_count.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != R.id.favorite) {
            return super.onOptionsItemSelected(item);
        }
        // Reads the flag from the database instead of the item's checked state, so the stored
        // value is what gets flipped.
        boolean favorite = !database.isFavorite(bookId);
        item.setChecked(favorite);
        database.setFavorite(bookId, favorite ? "1" : "0");
        Cursor c = database.getBookById(bookId);
        c.moveToFirst();
        // Read after setFavorite and written back one more or one less: 7 becomes 8 when marking
        // and 6 when unmarking.
        int favCount = c.getInt(c.getColumnIndex("fav_count"));
        c.close();
        database.updateFavCount(String.valueOf(favorite ? favCount + 1 : favCount - 1), bookId);
        return true;
    }

    @Override
    public void onBackPressed() {
        // Back goes through the dialog instead of finishing.
        ExitAlertDialog.newInstance().show(getSupportFragmentManager(), "exit_alert");
    }

    @Override
    public void onConfirm() {
        finish();
    }

    /**
     * The neutral answer does nothing, so the reader stays open.
     */
    @Override
    public void onNeutral() {
    }
}
