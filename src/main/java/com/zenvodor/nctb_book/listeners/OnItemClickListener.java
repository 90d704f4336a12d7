/*
 * Callback for a tap on a list item, giving the tapped view and its index.
 */
package com.zenvodor.nctb_book.listeners;

import android.view.View;

public interface OnItemClickListener {
    void onItemClick(View v, int itemIndex);
}
