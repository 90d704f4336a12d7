/*
 * ArrayAdapter over a category Cursor, such as the one from BookDao.getCategoriesWithFavSum. Each
 * row shows the category name and its summed like count. Tapping a row opens BookListActivity for
 * that category. The row count and the row data come from the cursor, which is moved to each row's
 * position before it is read.
 */
package com.zenvodor.nctb_book.adapters;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zenvodor.nctb_book.R;
import com.zenvodor.nctb_book.ui.BookListActivity;

public class CategoryListAdapter extends ArrayAdapter {

    private Activity activity;
    private Cursor cursor;

    public CategoryListAdapter(Activity activity, Cursor cursor) {
        super(activity, R.layout.category_single_list);
        this.activity = activity;
        this.cursor = cursor;
    }

    @Override
    public int getCount() {
        return cursor.getCount();
    }

    @Override
    public View getView(final int position, View reusableView, ViewGroup group) {
        cursor.moveToPosition(position);
        // Column 0 is the id and column 1 is the name, following the category table's column order
        // selected by category.*.
        final String categoryName = cursor.getString(1);
        // fav_sum is the per-category sum computed in the query.
        int likeCount = cursor.getInt(cursor.getColumnIndex("fav_sum"));

        if (reusableView == null) {
            reusableView = LayoutInflater.from(getContext()).inflate(R.layout.category_single_list, group, false);
        }
        reusableView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cursor may have moved since this row was bound, so it is repositioned. The
                // id is then passed as the "category" string extra, and the name plus a trailing
                // space as "title".
                cursor.moveToPosition(position);
                Intent intent = new Intent(activity, BookListActivity.class);
                intent.putExtra("category", cursor.getString(0));
                intent.putExtra("title", categoryName + " ");
                activity.startActivity(intent);
            }
        });
        ((TextView) reusableView.findViewById(R.id.like_count)).setText(likeCount+"");
        ((TextView) reusableView.findViewById(R.id.op_name)).setText(categoryName);
        return reusableView;
    }
}
