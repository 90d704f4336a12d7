package com.zenvodor.nctb_book.network;

import android.content.Context;

import com.a.a.t;

/**
 * Both overloads take the same category and listener, given either a prepared request or a URL.
 */
public interface RequestHandler {
    void loadBook(t request, int category_id, RequestListener requestListener);
    void loadBook(String url, int category_id, RequestListener requestListener);
    Context getContext();
}
