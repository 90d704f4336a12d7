/*
 * Lists the categories already in the local BookDao store, builds a five-entry horizontal
 * navigation row, opens any url the launching intent carries and, when a network is available,
 * fetches the catalogue with Volley behind a progress dialog. The activity is its own
 * RequestHandler and RequestListener: loadBook with a url wraps it in a StringRequest whose
 * callbacks forward to onSuccess or onError, and loadBook with a Request puts it on the shared
 * queue. onSuccess rewrites the store and refreshes the list. onItemClick maps a row index to a
 * book list, a share or the page in AppUtils.facebookPage. Back shows BackAlertDialog, and its two
 * answers either open the store page or finish.
 */
package com.zenvodor.nctb_book.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.zenvodor.nctb_book.AppUtils;
import com.zenvodor.nctb_book.R;
import com.zenvodor.nctb_book.adapters.CategoryListAdapter;
import com.zenvodor.nctb_book.adapters.NavigationAdapter;
import com.zenvodor.nctb_book.database.BookDao;
import com.zenvodor.nctb_book.listeners.OnItemClickListener;
import com.zenvodor.nctb_book.models.NavigationItem;
import com.zenvodor.nctb_book.network.QueueProvider;
import com.zenvodor.nctb_book.network.RequestHandler;
import com.zenvodor.nctb_book.network.RequestListener;
import com.zenvodor.nctb_book.ui.dialog.BackAlertDialog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The start: the stored categories, the navigation row, and a reload of the catalogue from the
 * books API when online.
 */
public class LauncherActivity extends AppCompatActivity implements RequestHandler, RequestListener, OnItemClickListener, BackAlertDialog.BackAlertListener {

    /**
     * Opened in onCreate before any query; onSuccess uses it again to replace the catalogue.
     */
    BookDao database;
    ListView categoryList;
    /**
     * Set only when onCreate finds a network, which is also the only path that starts a request,
     * so onSuccess and onError always find it set.
     */
    ProgressDialog progressDialog;
    /**
     * Positions double as the click indexes in onItemClick, and openBookList reads titles by them.
     */
    ArrayList<NavigationItem> navigationItems = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launcher);

        database = new BookDao();
        // open must run before showCategories queries the store.
        database.open(this);
        categoryList = (ListView) findViewById(R.id.categories);
        // Fills the list from stored rows at once, so it shows even offline or before the reload
        // answers.
        showCategories();

        // The order matches the indexes in onItemClick.
        navigationItems.add(new NavigationItem(getString(R.string.all_books), R.drawable.ic_all_books));
        navigationItems.add(new NavigationItem(getString(R.string.top_books), R.drawable.ic_top_books));
        navigationItems.add(new NavigationItem(getString(R.string.favorite_books), R.drawable.ic_favorite_books));
        navigationItems.add(new NavigationItem(getString(R.string.share), R.drawable.ic_share));
        navigationItems.add(new NavigationItem(getString(R.string.facebook), R.drawable.ic_facebook));
        RecyclerView navigation = (RecyclerView) findViewById(R.id.navigation);
        navigation.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // The activity serves as both the context and the click listener.
        navigation.setAdapter(new NavigationAdapter(navigationItems, this, this));

        // A push notification passes its url under the key "1".
        String url = getIntent().getStringExtra("1");
        // A missing or empty extra opens nothing; otherwise a viewer starts on top while this
        // activity goes on loading.
        if (url != null && !url.isEmpty()) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }

        // Offline, no request is made and progressDialog stays null.
        if (AppUtils.isNetworkConnected(this)) {
            progressDialog = ProgressDialog.show(this, AppUtils.dataLoadingMessage, AppUtils.pleaseWaitMessage);
            // Category 0 with this as listener; the whole catalogue comes back to onSuccess.
            loadBook(AppUtils.getServerApiUrl(this), 0, this);
        } else {
            Toast.makeText(this, AppUtils.checkInternetMessage, Toast.LENGTH_SHORT).show();
        }
    }

    void showCategories() {
        // A new adapter over a fresh cursor on each call, so a reload shows the replaced rows.
        categoryList.setAdapter(new CategoryListAdapter(this, database.getCategoriesWithFavSum()));
    }

    @Override
    public void loadBook(Request request, int category_id, RequestListener requestListener) {
        // The queue comes from QueueProvider for this activity's context; Volley delivers the
        // callbacks on the main thread.
        QueueProvider.getQueue(getContext()).add(request);
    }

    @Override
    public void loadBook(String url, int category_id, final RequestListener requestListener) {
        // StringRequest built from a url alone is a GET; the body or the failure is forwarded to
        // requestListener, which is final so the anonymous listeners can use it.
        loadBook(new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                requestListener.onSuccess(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                requestListener.onError();
            }
        }), category_id, requestListener);
    }

    @Override
    public Context getContext() {
        return this;
    }

    /**
     * Replaces the stored catalogue with the answer's categories, authors and books; an answer that
     * is not such a JSON object keeps it.
     */
    @Override
    public void onSuccess(String response) {
        try {
            JSONObject catalogue = new JSONObject(response);
            // All three arrays are looked up before deleteAll, so a missing key throws before
            // anything is removed.
            JSONArray categories = catalogue.getJSONArray("categories");
            JSONArray authors = catalogue.getJSONArray("authors");
            JSONArray books = catalogue.getJSONArray("books");
            // Favourite flags outlive this delete and the inserts that follow, as BookDaoTest
            // shows.
            database.deleteAll();
            database.insertCategories(categories);
            database.insertAuthors(authors);
            database.insertBooks(books);
            showCategories();
        } catch (JSONException e) {
            // A JSONException from the key lookups leaves the stored rows as they were.
            e.printStackTrace();
        }
        // Outside the try, so the dialog closes whatever the answer held.
        progressDialog.dismiss();
    }

    @Override
    public void onError() {
        // Reached for any request failure.
        progressDialog.dismiss();
        Toast.makeText(this, AppUtils.checkInternetMessage, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onItemClick(View v, int itemIndex) {
        // Indexes follow the order navigationItems was filled in onCreate; any other index does
        // nothing.
        switch (itemIndex) {
            case 0:
                openBookList("all", itemIndex);
                break;
            case 1:
                openBookList("top", itemIndex);
                break;
            case 2:
                openBookList("fav", itemIndex);
                break;
            case 3:
                // The share text is followed by the store page address, and the tapped entry's
                // title goes as the second argument.
                AppUtils.shareText(getString(R.string.share_text) + " " + storePage(), navigationItems.get(itemIndex).getTitle(), this);
                break;
            case 4:
                startActivity(AppUtils.openFacebookIntent(getPackageManager(), AppUtils.facebookPage));
                break;
        }
    }

    /**
     * Passes the list key under "book" and the entry's title under "title", the pair
     * BookListActivityTest starts that activity with.
     */
    void openBookList(String book, int itemIndex) {
        Intent intent = new Intent(this, BookListActivity.class);
        intent.putExtra("book", book);
        intent.putExtra("title", navigationItems.get(itemIndex).getTitle());
        startActivity(intent);
    }

    String storePage() {
        // Built from the package name, so it always points at this app's own listing.
        return "market://details?id=" + getPackageName();
    }

    @Override
    public void onBackPressed() {
        // Back never finishes directly; the dialog's answers decide.
        BackAlertDialog.newInstance().show(getSupportFragmentManager(), "back_alert");
    }

    @Override
    public void onConfirm2() {
        // This answer opens the store page and leaves the launcher running.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(storePage())));
    }

    @Override
    public void onCancel() {
        // The other answer closes the launcher.
        finish();
    }
}
