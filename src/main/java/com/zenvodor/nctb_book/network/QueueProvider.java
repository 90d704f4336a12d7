package com.zenvodor.nctb_book.network;

import android.content.Context;

import com.a.a.a.m;
import com.a.a.n;

public class QueueProvider {

    private static n queue;

    /**
     * Creates the queue on the first call and returns that same instance afterwards.
     */
    public static n getQueue(Context context) {
        if (queue == null)
            queue = m.a(context);
        return queue;
    }

}
