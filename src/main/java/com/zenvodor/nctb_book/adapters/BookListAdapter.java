/*
 * ArrayAdapter that takes its rows from a book Cursor instead of its own array. The count comes
 * from the cursor, and each getView moves the cursor to the row's position and reads columns by
 * name. A row shows the title, an optional cat_name, the like count, and the size in MB. The size
 * is replaced by a "downloaded" label when a PDF named after the book id exists in the app folder
 * on external storage. Row clicks pass the book id to the host activity when it implements
 * OnBookClickListener.
 */
package com.zenvodor.nctb_book.adapters;

import android.app.Activity;
import android.database.Cursor;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zenvodor.nctb_book.R;

import java.io.File;
import java.text.DecimalFormat;

public class BookListAdapter extends ArrayAdapter {

    private Activity activity;
    private Cursor cursor;
    /**
     * Set only when the activity passed to the constructor implements OnBookClickListener.
     */
    private OnBookClickListener listener;
    public interface OnBookClickListener {
        public void onBookClicked(String bookId);
    }

    public BookListAdapter(Activity activity, Cursor cursor) {
        super(activity, R.layout.book_single_list);
        this.activity = activity;
        this.cursor = cursor;
         listener=null;
       if (activity instanceof BookListAdapter.OnBookClickListener){
           listener=(BookListAdapter.OnBookClickListener) activity;
       }

    }

    /**
     * Uses grouping separators and at most two decimals. For example, 1234.5 gives "1,234.5 MB"
     * and 0.25 gives "0.25 MB".
     */
    public static String formatSize(double v) {
        return new DecimalFormat("###,###.##").format(v) + " MB";

    }

    @Override
    public int getCount() {
        // The superclass array stays empty, so the row count must come from the cursor.
        return cursor.getCount();
    }

    @Override
    public View getView(final int position, View reusableView, ViewGroup group) {
        // The cursor is shared by all rows, so it has to be moved to this position before any
        // column is read.
        cursor.moveToPosition(position);
        final String bookName = cursor.getString(cursor.getColumnIndex("name"));
        String catName = null;
        // cat_name exists only in joined queries, and getColumnIndex returns -1 when it is absent.
        // In getBooksByCategory this alias holds the author name, not the category.
        if(cursor.getColumnIndex("cat_name")!=-1){
            catName = cursor.getString(cursor.getColumnIndex("cat_name"));
        }
        String likeCount = cursor.getString(cursor.getColumnIndex("fav_count"));
        String pdfUrl = cursor.getString(cursor.getColumnIndex("pdf_url"));
        int catId = cursor.getInt(cursor.getColumnIndex("category_id"));
        int size = cursor.getInt(cursor.getColumnIndex("size"));
        final String bookId = cursor.getString(cursor.getColumnIndex("id"));

        // For example, book id 42 maps to <external storage>/com.zenvodor.nctb_book/42.pdf.
        final String bookPath = Environment.getExternalStorageDirectory().toString()
                + "/com.zenvodor.nctb_book/" + bookId + ".pdf";
        if (reusableView == null) {
            reusableView = LayoutInflater.from(getContext()).inflate(R.layout.book_single_list, group, false);
        }
        // The listener is replaced on every bind, so a recycled view reports the id of the row it
        // now shows.
        reusableView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cursor.moveToPosition(position);
                listener.onBookClicked(bookId);
            }
        });
        TextView title = (TextView) reusableView.findViewById(R.id.title);
        TextView details = (TextView) reusableView.findViewById(R.id.details);
        TextView likeTv = (TextView) reusableView.findViewById(R.id.like_count);
        TextView bookSize=(TextView) reusableView.findViewById(R.id.book_size);
        title.setText(bookName);
        // When cat_name is absent, setText is not called, so the details view keeps its existing
        // text.
        if (catName != null) {
            details.setText(catName);
        }
        likeTv.setText(likeCount);
        String sizeText = "";
        // A size of 0 or less leaves the label empty. Otherwise it is divided by 1000: 2500 gives
        // "2.5 MB".
        if (size > 0) {
            sizeText = formatSize(((double) size) / 1000);
        }
        bookSize.setText(sizeText);
        File bookFile = new File(bookPath);
        // An existing downloaded file overrides the size text set just above.
        if(bookFile.exists()){
            bookSize.setText(R.string.downloaded);
        }
        return reusableView;
    }
}
