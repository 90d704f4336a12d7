/*
 * Builds one Volley request queue on the first call and returns that same queue on every later
 * call. Later calls ignore their context argument.
 */
package com.zenvodor.nctb_book.network;

import android.content.Context;

import com.android.volley.toolbox.Volley;
import com.android.volley.RequestQueue;

public class QueueProvider {

    private static RequestQueue queue;

    public static RequestQueue getQueue(Context context) {
        if (queue == null)
            queue = Volley.newRequestQueue(context);
        return queue;
    }

}
