/*
 * Each test starts on a new database filled from the catalogue file and checks BookDao against it.
 * The cases are how API keys land in columns, how a malformed entry ends an insert while earlier
 * rows remain, how favourite flags survive deleteAll and a reload, and how categories carry the
 * sum of their books' fav_count.
 */
package com.zenvodor.nctb_book.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.zenvodor.nctb_book.TestSupport;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BookDaoTest {

    BookDao dao;

    @Before
    public void setUp() throws Exception {
        dao = TestSupport.freshDatabase(RuntimeEnvironment.getApplication(), true);
    }

    /**
     * Fails the test when the id has no row, so callers can read columns at once.
     */
    Cursor book(String id) {
        Cursor c = dao.getBookById(id);
        assertTrue(c.moveToFirst());
        return c;
    }

    @Test
    public void jsonInsertsMapTheApiKeysToColumns() {
        Cursor c = book("21");
        assertEquals("Maths Two", c.getString(c.getColumnIndex("name")));
        assertEquals(2, c.getInt(c.getColumnIndex("category_id")));
        assertEquals(1, c.getInt(c.getColumnIndex("author_id")));
        assertEquals(7, c.getInt(c.getColumnIndex("fav_count")));
        assertEquals("21.png", c.getString(c.getColumnIndex("cover_url")));
        assertEquals(1234567, c.getInt(c.getColumnIndex("size")));
        // A new book starts at page 0, the page ReaderActivity opens it on.
        assertEquals(0, c.getInt(c.getColumnIndex("history")));
        assertEquals("Class Two", c.getString(c.getColumnIndex("cat_name")));
        // Both of author 1's books in the catalogue are counted.
        assertEquals(2, dao.getBooksByAuthor(1).getCount());
    }

    @Test
    public void aBadEntryStopsTheInsertButKeepsTheRowsBeforeIt() throws Exception {
        dao.deleteAll();
        // The middle category has no name; only id 5 is kept, so id 7 after the bad entry is lost
        // too.
        dao.insertCategories(new JSONArray("[{\"id\":5,\"name\":\"A\",\"description\":\"\"},{\"id\":6},{\"id\":7,\"name\":\"C\",\"description\":\"\"}]"));
        // The second book lacks most keys; only book 1 is stored, and its counter of 3 becomes its
        // fav_count.
        dao.insertBooks(new JSONArray("[{\"id\":1,\"title\":\"T\",\"description\":\"\",\"book_categories_id\":5,\"authors_id\":1,"
                + "\"counter\":3,\"pdf_url\":\"u\",\"cover\":\"c\",\"size\":1,\"weight\":1},{\"id\":2,\"title\":\"U\"}]"));
        Cursor categories = dao.getCategoriesWithFavSum();
        assertEquals(1, categories.getCount());
        categories.moveToFirst();
        assertEquals("A", categories.getString(1));
        // 3 is book 1's counter alone, the only book in category 5.
        assertEquals(3, categories.getInt(categories.getColumnIndex("fav_sum")));
    }

    @Test
    public void favouritesFollowTheirFlagAndOutliveAReload() throws Exception {
        dao.setFavorite("11", "1");
        dao.setFavorite("12", "1");
        // Setting "0" clears the earlier "1".
        dao.setFavorite("11", "0");
        assertFalse(dao.isFavorite("11"));
        assertTrue(dao.isFavorite("12"));

        dao.deleteAll();
        // With no books left, the kept flags join nothing, so the favourites list is empty.
        assertEquals(0, dao.getFavoriteBooks().getCount());
        TestSupport.insertCatalogue(dao);
        Cursor favourites = dao.getFavoriteBooks();
        // After the reload, book 12's flag applies again and it alone is listed.
        assertEquals(1, favourites.getCount());
        assertEquals("English One", favourites.getString(favourites.getColumnIndex("name")));
    }

    @Test
    public void categoriesSumTheLikesOfTheirBooks() {
        // Book 12's fav_count is set to 10.
        dao.updateFavCount("10", "12");
        Cursor categories = dao.getCategoriesWithFavSum();
        assertEquals(2, categories.getCount());
        categories.moveToFirst();
        assertEquals("Class One", categories.getString(1));
        // 15 is book 12's new 10 plus 5 from the other Class One book.
        assertEquals(15, categories.getInt(categories.getColumnIndex("fav_sum")));
        categories.moveToNext();
        // Class Two's sum matches book 21's fav_count of 7.
        assertEquals(7, categories.getInt(categories.getColumnIndex("fav_sum")));
    }
}
