/*
 * Callback through which DownloadCompleteReceiver passes a finished file name such as "12.pdf".
 */
package com.zenvodor.nctb_book.listeners;

public interface OnBookDownloadedListener {
    void onDownloadFinished(String id);
}
