/*
 * Contract for loading one category's books, from a prepared Volley request or from a url, with
 * results reported to a RequestListener.
 */
package com.zenvodor.nctb_book.network;

import android.content.Context;

import com.android.volley.Request;

public interface RequestHandler {
    void loadBook(Request request, int category_id, RequestListener requestListener);
    void loadBook(String url, int category_id, RequestListener requestListener);
    Context getContext();
}
