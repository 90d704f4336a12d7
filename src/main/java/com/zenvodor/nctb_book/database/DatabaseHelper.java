/*
 * SQLiteOpenHelper for the app's database file, at version 1, handed out as one process-wide
 * instance through getInstance. onCreate builds the five tables the first time the file is opened.
 * The upgrade and downgrade hooks are empty. BookDao depends on the column order set here.
 */
package com.zenvodor.nctb_book.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {
    /**
     * File name, resolved under the app's database directory.
     */
    private static String databaseName = "pdf_books2.db";
    /**
     * Reassigned on every construction to the absolute path of the file.
     */
    private static String databasePath;
    private static DatabaseHelper instance;
    /**
     * Closed by close() when it has been set.
     */
    public SQLiteDatabase database;
    private Context context;

    public DatabaseHelper(Context context) {
        super(context, databaseName, null /*factory*/, 1 /*version*/);
        this.context = context;
        databasePath = this.context.getDatabasePath(this.databaseName).getAbsolutePath();
    }

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized DatabaseHelper getInstance(Context context) {

        // Use the application context, which will ensure that you
        // don't accidentally leak an Activity's context.
        if (instance == null) {
            instance = new DatabaseHelper(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public synchronized void close() {
        if (database != null) {
            database.close();
        }
        // super.close() closes the database that the helper opened itself.
        super.close();

    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table category(id integer primary key,name TEXT,description TEXT)");
        db.execSQL("create table authors(id integer primary key,name TEXT,description TEXT,image_url TEXT)");
        // BookDao.insertBooks inserts by position, so its values must follow this column order.
        db.execSQL("create table books(id integer primary key,name TEXT,description TEXT,history integer,category_id integer,author_id integer,fav_count integer,pdf_url TEXT, cover_url TEXT, size integer, weight integer)");
        db.execSQL("create table ads(id integer primary key,name TEXT,description TEXT,icon_url TEXT,forward_url TEXT,apk_size TEXT)");
        // BookDao treats count 1 as a favourite.
        db.execSQL("create table fav(id integer primary key,count integer)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {


    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {


    }

}
