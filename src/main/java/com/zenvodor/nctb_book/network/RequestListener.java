/*
 * Two callbacks for one request: onSuccess gets the response body as a String, and onError gets no
 * detail.
 */
package com.zenvodor.nctb_book.network;

/**
 * Hears how a request made through RequestHandler.loadBook ends.
 */
public interface RequestListener {
    void onSuccess(String response);
    void onError();
}
