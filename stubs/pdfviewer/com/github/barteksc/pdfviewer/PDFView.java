/*
 * Stand-in for the PDF viewer library's PDFView, which no registry serves here, and no renderer is
 * rebuilt: it opens a file, counts its pages from the PDF's page objects, keeps the current page
 * (pages stacked one view high each), drives the scroll handle from the position in the document
 * and reports page changes. It draws no page content.
 */
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.scroll.ScrollHandle;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PDFView extends RelativeLayout {

    /** A page object; "/Type /Pages" marks the page tree, not a page. */
    private static final Pattern PAGE_OBJECT = Pattern.compile("/Type\\s*/Page(?![A-Za-z])");

    private ScrollHandle scrollHandle;
    private OnPageChangeListener onPageChangeListener;
    private int pageCount;
    private int currentPage = -1;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    public int getPageCount() {
        return pageCount;
    }

    /** Pages are stacked from top to bottom. */
    public boolean isSwipeVertical() {
        // Always true in this stub; the library's PDFView returns its swipe direction, which its
        // configurator can set to horizontal.
        return true;
    }

    /** With every page one view high, only a single page fits. */
    public boolean documentFitsView() {
        // The library compares the document's length with the view's height, or its width when
        // swiping horizontally; this stub only checks the page count.
        return pageCount <= 1;
    }

    /** Nothing flings here. */
    public void stopFling() {
    }

    /** progress runs from 0 (first page) to 1 (last page). */
    public void setPositionOffset(float progress, boolean moveHandle) {
        progress = Math.max(0, Math.min(1, progress));
        if (moveHandle && scrollHandle != null) {
            scrollHandle.setScroll(progress);
        }
        showPage(Math.min((int) (progress * pageCount), pageCount - 1));
    }

    private void jumpTo(int page) {
        page = Math.max(0, Math.min(page, pageCount - 1));
        if (scrollHandle != null) {
            scrollHandle.setScroll(pageCount > 1 ? (float) page / (pageCount - 1) : 0);
        }
        showPage(page);
    }

    private void showPage(int page) {
        if (page == currentPage || page < 0 || page >= pageCount) {
            return;
        }
        currentPage = page;
        if (scrollHandle != null) {
            scrollHandle.setPageNum(page + 1);
        }
        if (onPageChangeListener != null) {
            onPageChangeListener.onPageChanged(page, pageCount);
        }
    }

    private static int countPages(File file) {
        try {
            Matcher matcher = PAGE_OBJECT.matcher(new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1));
            int count = 0;
            while (matcher.find()) {
                count++;
            }
            return count;
        } catch (IOException e) {
            // An unreadable file quietly gives zero pages here, whereas the library passes a load
            // failure to its error listener or logs it.
            return 0;
        }
    }

    public class Configurator {
        private final File file;
        private int defaultPage;
        private ScrollHandle handle;
        private OnPageChangeListener listener;

        private Configurator(File file) {
            this.file = file;
        }

        public Configurator defaultPage(int page) {
            defaultPage = page;
            return this;
        }

        public Configurator onPageChange(OnPageChangeListener listener) {
            this.listener = listener;
            return this;
        }

        public Configurator scrollHandle(ScrollHandle handle) {
            this.handle = handle;
            return this;
        }

        public void load() {
            pageCount = countPages(file);
            currentPage = -1;
            onPageChangeListener = listener;
            scrollHandle = handle;
            if (scrollHandle != null) {
                scrollHandle.setupLayout(PDFView.this);
            }
            // Like a real load, the document shows once the view has its size.
            post(new Runnable() {
                @Override
                public void run() {
                    jumpTo(defaultPage);
                }
            });
        }
    }
}
