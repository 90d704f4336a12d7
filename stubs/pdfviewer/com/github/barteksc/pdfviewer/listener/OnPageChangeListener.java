/*
 * Stand-in for the PDF viewer library's page change callback, which no registry serves here.
 */
package com.github.barteksc.pdfviewer.listener;

public interface OnPageChangeListener {

    /** page counts from 0. */
    void onPageChanged(int page, int pageCount);
}
