/*
 * Stand-in for the PDF viewer library's ScrollHandle, which no registry serves here: the calls a
 * PDFView makes on its scroll handle.
 */
package com.github.barteksc.pdfviewer.scroll;

import com.github.barteksc.pdfviewer.PDFView;

public interface ScrollHandle {

    /** position is the fraction of the document scrolled, from 0 to 1. */
    void setScroll(float position);

    void setupLayout(PDFView pdfView);

    void destroyLayout();

    void setPageNum(int pageNum);

    boolean shown();

    void show();

    void hide();

    void hideDelayed();
}
