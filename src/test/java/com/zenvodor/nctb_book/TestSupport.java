/*
 * freshDatabase closes and clears the DatabaseHelper singleton by reflection, so the next
 * BookDao.open builds a database in the current test's application. It then points DownloadUtil's
 * folders at the current external storage, creates the temp folder and optionally fills the store.
 * insertCatalogue reads the catalogue JSON file from the stubs folder and inserts its three arrays
 * in the same order as LauncherActivity.onSuccess.
 */
package com.zenvodor.nctb_book;

import android.content.Context;
import android.os.Environment;

import com.zenvodor.nctb_book.database.BookDao;
import com.zenvodor.nctb_book.database.DatabaseHelper;
import com.zenvodor.nctb_book.util.DownloadUtil;

import org.json.JSONObject;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Robolectric gives each test a new application and storage but keeps the app's static fields:
 * this starts each test on a new database and the new storage, optionally holding the stand-in
 * server's catalogue.
 */
public class TestSupport {

    public static BookDao freshDatabase(Context context, boolean withCatalogue) throws Exception {
        Field instance = DatabaseHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // The first test finds null; later ones close the helper an earlier test left before
        // clearing it.
        if (instance.get(null) != null) {
            ((DatabaseHelper) instance.get(null)).close();
            instance.set(null, null);
        }
        DownloadUtil.storageDir = Environment.getExternalStorageDirectory() + File.separator + "com.zenvodor.nctb_book";
        DownloadUtil.tempDir = DownloadUtil.storageDir + "/temp";
        new File(DownloadUtil.tempDir).mkdirs();

        BookDao dao = new BookDao();
        dao.open(context);
        if (withCatalogue) {
            insertCatalogue(dao);
        }
        return dao;
    }

    public static void insertCatalogue(BookDao dao) throws Exception {
        JSONObject catalogue = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/booksapi/catalogue.json")), "UTF-8"));
        dao.insertCategories(catalogue.getJSONArray("categories"));
        dao.insertAuthors(catalogue.getJSONArray("authors"));
        dao.insertBooks(catalogue.getJSONArray("books"));
    }
}
