/*
 * Data access for the local book catalogue. open() fetches the writable database from the shared
 * DatabaseHelper, and it must be called before any other method, since database is null until
 * then. Insert methods load categories, authors and books from JSON arrays. Queries return Cursors
 * that the list adapters read by column name. Favourites live in the fav table keyed by book id,
 * where count 1 marks a favourite. deleteAll clears the catalogue tables but keeps fav.
 */
package com.zenvodor.nctb_book.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookDao {
    private SQLiteDatabase database;

    public void release () {

    }

    public Cursor getBooksByAuthor(int authorId) {
        // authorId is an int, so only a number can be placed into the SQL text.
        return database.rawQuery("select * from books where author_id="+authorId,null);

    }

    public Cursor getBookById(String bookId) {

        // An inner join: a book whose category_id has no category row yields no row. The category
        // name is aliased cat_name for BookListAdapter.
        return database.rawQuery("select books.*,category.name cat_name from books , category where books.category_id=category.id and books.id=?",new String[]{bookId});
    }
    public void open(Context context) {
        this.database = DatabaseHelper.getInstance(context).getWritableDatabase();
    }

    /**
     * Both values are bound as arguments; fav_count is an integer column.
     */
    public void updateFavCount(String count,String id) {
        String sql = "update books SET fav_count=? where id=?";

        database.execSQL(sql, new Object[]{count, id});

    }

    /**
     * Each object needs id, name and description. The first bad entry throws JSONException, which
     * ends the loop but keeps the rows already inserted. A duplicate id makes execSQL throw
     * SQLException, which is not caught here.
     */
    public void insertCategories(JSONArray categories) {
        String sql;
        try {
            for (int i=0;i<categories.length();i++) {
                JSONObject objCat = categories.getJSONObject(i);
                Object[] args = new Object[]{objCat.getInt("id"), objCat.getString("name"), objCat.getString("description")};
                sql = "insert into " +
                        "category values(?,?,?)";

                database.execSQL(sql, args);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Returns true whether or not the update succeeded, since any failure is only logged.
     */
    public boolean updateHistory(int history,String bookId) {
        Log.e("update",bookId+" update "+history);
        try {
            database.execSQL("update books SET history=? where id= ?", new Object[]{history, bookId});
        } catch (Throwable t) {
           Log.e("throw","update error");
        }
        return true;
    }

    public Cursor getCategoriesWithFavSum() {

        // Categories with no books are left out by the join. fav_sum adds up fav_count over a
        // category's books: two books with 3 and 5 give 8.
        Cursor results = database.rawQuery("select category.*,sum(books.fav_count) fav_sum from category,books where books.category_id=category.id group by books.category_id", null);

        return results;
    }

    public Cursor getBooksByCategory(int categoryId) {
        // The author name is aliased cat_name, so BookListAdapter shows the author in the details
        // line. Books are ordered heaviest first.
        Cursor results = database.rawQuery("select books.*,authors.name cat_name from books , authors where books.author_id=authors.id and books.category_id="+categoryId+" order by books.weight desc",null);
        return results;
    }

    /**
     * favCount is the stored count. Inserts a fav row when none exists,
     * otherwise updates it. Any error is swallowed.
     */
    public void setFavorite(String bookId, String favCount) {
        String sql;
        Object[] args;
        try {
            // This lookup decides whether the fav row is inserted or updated.
            Cursor cursor = database.rawQuery("select * from fav where id=?",new String[]{bookId});
            cursor.moveToFirst();
            Log.e("curson",""+cursor.getCount()+"..."+cursor.moveToFirst());
            // No row means insert (id, count). An existing row gets its count replaced.
            if(cursor.getCount()<=0) {
                sql = "insert into fav values(?,?)";
                args = new Object[]{bookId, favCount};
            }else{
                sql = "update fav SET count=? where id=?";
                args = new Object[]{favCount, bookId};
            }

            database.execSQL(sql, args);
            Log.e("curson",""+cursor.getCount()+"..."+cursor.moveToFirst()+"....."+isFavorite(bookId));
            cursor.close();
        } catch (Throwable t) {

        }
    }

    public void insertAuthors(JSONArray authors) {
        String sql;
        try {
            for (int i=0;i<authors.length();i++) {
                JSONObject obj = authors.getJSONObject(i);
                Object[] args = new Object[]{obj.getInt("id"), obj.getString("name"), obj.getString("description"), obj.getString("picture")};
                sql = "insert into " +
                        "authors values(?,?,?,?)";
                database.execSQL(sql, args);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * True only when a fav row exists and its count column (index 1) reads "1". A missing row or
     * any other value gives false.
     */
    public boolean isFavorite(String id) {

        Cursor cursor = database.rawQuery("select * from fav where id=?",new String[]{id});
        cursor.moveToFirst();
        if(cursor.getCount()>0) {
           Log.e("check fav","check:"+cursor.getString(1).equals("1"));
           if(cursor.getString(1).equals("1")) {
               cursor.close();
               return true;
           }
        }

        cursor.close();
        return false;
    }

    public Cursor getBooksByWeight() {
        Cursor results = database.rawQuery("select books.*,category.name cat_name from books , category where books.category_id=category.id order by books.weight desc", null);
        return results;
    }

    public void insertBooks(JSONArray books) {
        String sql = null;
        try {
            for (int i=0;i<books.length();i++) {
                JSONObject obj = books.getJSONObject(i);
                // JSON keys map to columns as follows: title to name, book_categories_id to
                // category_id, authors_id to author_id, counter to fav_count, and cover to
                // cover_url. The order matches the books table. A missing key throws JSONException
                // and ends the loop.
                Object[] args = new Object[]{obj.getInt("id"),
                        obj.getString("title"), obj.getString("description"),
                        obj.getInt("book_categories_id"), obj.getInt("authors_id"), obj.getInt("counter"), obj.getString("pdf_url"),
                        obj.getString("cover"), obj.getInt("size"), obj.getInt("weight")};
                // history starts at 0 for every inserted book
                sql = "insert into " +
                        "books values(?,?,?,0,?,?,?,?,?,?,?)";
                database.execSQL(sql, args);
            }
        } catch (JSONException e) {
            Log.e("error insert sql",""+sql);
            e.printStackTrace();
        }

    }

    public Cursor getTopBooks() {

        // At most 10 rows are returned, highest fav_count first.
        Cursor results = database.rawQuery("select * from books order by fav_count desc limit 10", null);

        return results;
    }

    public Cursor getFavoriteBooks() {
        // The subquery keeps books whose fav count is 1. The cursor is moved to its first row
        // before return; an empty result leaves it with no row.
        Cursor results = database.rawQuery("select books.*,category.name cat_name from books , category where books.category_id=category.id and books.id in (select id from fav where count=1) order by books.weight desc", null);
        results.moveToFirst();
        return results;

    }

    /**
     * fav rows are not deleted, so favourite flags remain after the catalogue is cleared.
     */
    public void deleteAll() {
        database.execSQL("delete from authors");
        database.execSQL("delete from ads");
        database.execSQL("delete from category");
        database.execSQL("delete from books");
    }
}
