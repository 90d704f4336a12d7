/*
 * Robolectric tests of ReaderActivity on the book with id 11: opening at the saved page, saving
 * pages while the scroll handle is dragged, the favourite toggle and the back dialog. Before each
 * test the database is reset with its stored catalogue, and a small PDF text with three page
 * objects is written to DownloadUtil.storageDir under the book's id. History 1 is then saved for
 * the book, and the activity is built with that id in BOOK_ID. The tests and the two helpers share
 * the database and activity fields.
 */
package com.zenvodor.nctb_book.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.github.barteksc.pdfviewer.PDFView;
import com.zenvodor.nctb_book.R;
import com.zenvodor.nctb_book.TestSupport;
import com.zenvodor.nctb_book.database.BookDao;
import com.zenvodor.nctb_book.util.DownloadUtil;
import com.zenvodor.nctb_book.views.PdfScrollHandle;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ReaderActivityTest {

    BookDao database;
    ReaderActivity activity;

    @Before
    public void openBook() throws Exception {
        database = TestSupport.freshDatabase(RuntimeEnvironment.getApplication(), true);
        // three page objects under one page tree
        Files.write(new File(DownloadUtil.storageDir, "11.pdf").toPath(), ("%PDF-1.4\n1 0 obj << /Type /Pages /Count 3 >> endobj\n"
                + "2 0 obj << /Type /Page >> endobj\n3 0 obj << /Type /Page >> endobj\n4 0 obj << /Type/Page >> endobj\n").getBytes());
        // History holds a page index counted from 0, so 1 is the second page, shown as 2 on the
        // handle.
        database.updateHistory(1, "11");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReaderActivity.class).putExtra("BOOK_ID", "11");
        activity = Robolectric.buildActivity(ReaderActivity.class, intent).setup().get();
        // Runs what the viewer posted on load, including the jump to the saved page, before any
        // test reads the handle.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Queries the row again on each call, so it sees values written since the last call;
     * moveToFirst puts the cursor on that row before any get.
     */
    Cursor book() {
        Cursor c = database.getBookById("11");
        c.moveToFirst();
        return c;
    }

    MotionEvent touch(int action, float y) {
        // The event sits at x 0 and the given y, with its down time and event time both now.
        return MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 0, y, 0);
    }

    @Test
    public void opensAtTheSavedPageAndSavesEachNewPage() {
        assertEquals("Bangla One", activity.getSupportActionBar().getTitle());
        PDFView pdfView = activity.findViewById(R.id.pdfView);
        assertEquals(3, pdfView.getPageCount());
        PdfScrollHandle handle = (PdfScrollHandle) pdfView.getChildAt(0);
        // The handle's first child is its page label.
        assertEquals("2", ((TextView) handle.getChildAt(0)).getText().toString());

        // setScroll shows the handle at that part of the view, less its own offset
        handle.hide();
        handle.setScroll(0.5f);
        assertEquals(View.VISIBLE, handle.getVisibility());
        float top = handle.getY();
        // Halfway through the document puts the handle's top above the middle of the view, because
        // its own offset is taken off.
        assertTrue(top > 0 && top <= pdfView.getHeight() / 2f);

        // dragging to the bottom moves the document to the last page, which is saved
        handle.onTouchEvent(touch(MotionEvent.ACTION_DOWN, top));
        // Dragging to the view's full height reaches the last of the 3 pages: index 2, labelled 3
        // and saved as history 2.
        handle.onTouchEvent(touch(MotionEvent.ACTION_MOVE, pdfView.getHeight()));
        assertTrue(handle.getY() > top);
        assertEquals("3", ((TextView) handle.getChildAt(0)).getText().toString());
        assertEquals(2, book().getInt(book().getColumnIndex("history")));

        // lifting hides the handle a second later
        handle.onTouchEvent(touch(MotionEvent.ACTION_UP, pdfView.getHeight()));
        // 900 ms after lifting the handle is still visible, and at 1100 ms it is gone, so the hide
        // delay falls between the two.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        assertEquals(View.VISIBLE, handle.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(View.INVISIBLE, handle.getVisibility());
    }

    @Test
    public void favouriteToggleMarksTheBookAndCountsItsLikes() {
        // clickMenuItem runs the activity's options item handler for the favourite item.
        shadowOf(activity).clickMenuItem(R.id.favorite);
        assertTrue(database.isFavorite("11"));
        assertEquals(1, database.getFavoriteBooks().getCount());
        // The stored catalogue gives this book 5 likes; marking it adds one, and unmarking it
        // below takes the count back to 5.
        assertEquals(6, book().getInt(book().getColumnIndex("fav_count")));

        shadowOf(activity).clickMenuItem(R.id.favorite);
        assertFalse(database.isFavorite("11"));
        assertEquals(0, database.getFavoriteBooks().getCount());
        assertEquals(5, book().getInt(book().getColumnIndex("fav_count")));
    }

    @Test
    public void backAsksBeforeClosing() {
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("exit_alert");
        // The neutral button dismisses the dialog and the reader stays open; yes, below, closes
        // the activity.
        dialog.getView().findViewById(R.id.neutral).performClick();
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("exit_alert");
        dialog.getView().findViewById(R.id.yes).performClick();
        assertTrue(activity.isFinishing());
    }
}
