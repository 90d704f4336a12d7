/*
 * Draggable page-number handle that follows a PDFView's scroll position and scrolls that view when
 * dragged. setupLayout must run first: it sizes and aligns the handle, adds it and its centred
 * page label to pdfView, and stores pdfView, which the position methods dereference. Through
 * setScroll and setPageNum the handle is shown, moved and relabelled. A touch drag moves it and
 * sets pdfView's position offset, and hideDelayed hides it one second after the drag ends, using a
 * Handler-posted runnable that a new touch-down removes. Positions are measured on Y when pages
 * swipe vertically and on X otherwise.
 */
package com.zenvodor.nctb_book.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvodor.nctb_book.R;
import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.util.Util;

public class PdfScrollHandle extends RelativeLayout implements com.github.barteksc.pdfviewer.scroll.ScrollHandle {

    protected Context context;

    /**
     * When true, the handle sits on the left edge for vertical swiping or on the top edge for
     * horizontal swiping.
     */
    private boolean isLeftOrTop;
    protected TextView pageText;

    /**
     * Recomputed by updateRelativePosition after each move. setPosition subtracts it, onTouchEvent
     * adds it back, and onTouchEvent divides it by the handle size to get the offset sent to
     * pdfView.
     */
    private float relativePosition = 0;

    private Runnable hideRunnable;
    private Handler handler;

    private PDFView pdfView;
    /**
     * Distance from the finger to the handle's leading edge at touch-down, so the grab point stays
     * under the finger while dragging.
     */
    private float touchOffset;

    public PdfScrollHandle(Context context) {
        this(context, false);
    }

    public PdfScrollHandle(Context context, boolean leftOrTop) {
        super(context);

        // Binds to the Looper of the constructing thread, so hideRunnable later runs on that
        // thread.
        handler = new Handler();
        hideRunnable = new Runnable() {
            public void run() {
                hide();
            }
        };

        this.context = context;
        this.isLeftOrTop = leftOrTop;

        pageText = new TextView(context);
        // Stays invisible until show() is called, which setScroll does.
        setVisibility(View.INVISIBLE);

        setTextColor(Color.BLACK);
        setTextSize(15);
    }

    /**
     * Uses Y and heights when pdfView.isSwipeVertical() is true, X and widths otherwise. For example, position
     * 100, relativePosition 0, view size 1000 and handle size 35 give 3.5.
     */
    private void updateRelativePosition() {
        float position;
        float handleSize;
        float pdfViewSize;

        if (pdfView.isSwipeVertical()) {
            position = getY();
            handleSize = getHeight();
            pdfViewSize = pdfView.getHeight();
        } else {
            position = getX();
            handleSize = getWidth();
            pdfViewSize = pdfView.getWidth();
        }

        relativePosition = (position + relativePosition) / pdfViewSize * handleSize;
    }

    private boolean isReadyToScroll() {
        // Drags are handled only once a document with pages is loaded and it does not fit entirely
        // in the view; otherwise touches go to the default RelativeLayout handling.
        return pdfView != null && pdfView.getPageCount() > 0 && !pdfView.documentFitsView();
    }

    private void setPosition(float position) {
        // Drops non-finite values so the handle keeps its current place.
        if (Float.isInfinite(position) || Float.isNaN(position))
            return;

        float pdfViewSize;

        if (pdfView.isSwipeVertical()) {
            pdfViewSize = pdfView.getHeight();
        } else {
            pdfViewSize = pdfView.getWidth();
        }

        // Clamped to between 0 and pdfViewSize minus Util.getDP(context, 35). If Util.getDP returned 100 for a
        // 1000 px view, the upper limit would be 900.
        position -= relativePosition;
        if (position < 0) {
            position = 0;
        } else if (position > pdfViewSize - Util.getDP(context, 35)) {
            position = pdfViewSize - Util.getDP(context, 35);
        }

        if (pdfView.isSwipeVertical())
            setY(position);
        else
            setX(position);
        // relativePosition must be refreshed after each move, because the next touch and the
        // offset sent to pdfView both read it.
        updateRelativePosition();
        invalidate();
    }

    @Override
    public void destroyLayout() {
        // Needs setupLayout to have run first, since pdfView is null until then.
        pdfView.removeView(this);
    }

    @Override
    public void hideDelayed() {
        // Hides the handle 1000 ms later unless the runnable is removed first.
        handler.postDelayed(hideRunnable, 1000);
    }

    @Override
    public boolean shown() {
        return getVisibility() == View.VISIBLE;
    }

    @Override
    public void show() {
        this.setVisibility(VISIBLE);
    }

    @Override
    public void hide() {
        setVisibility(INVISIBLE);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isReadyToScroll())
            return super.onTouchEvent(event);

        // Down events record touchOffset and then break to the move code below, as MOVE does. Up
        // and cancel events only schedule hiding, and any other action goes to the default
        // handler.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                // Stops any running fling so it does not fight the drag, and removes a pending
                // hide so the handle stays visible.
                pdfView.stopFling();
                handler.removeCallbacks(hideRunnable);

                if (pdfView.isSwipeVertical())
                    touchOffset = event.getRawY() - getY();
                else
                    touchOffset = event.getRawX() - getX();

                break;
            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_POINTER_UP:
                hideDelayed();
                return true;
            default:
                return super.onTouchEvent(event);
        }

        // Example with a 1000 px view and a 35 px handle: rawY 500, touchOffset 20 and
        // relativePosition 0 give setPosition(480). This moves the handle to Y 480 and sets
        // relativePosition to 480 / 1000 * 35 = 16.8, so the offset sent to pdfView is 16.8 / 35 =
        // 0.48.
        if (pdfView.isSwipeVertical()) {
            setPosition(event.getRawY() - touchOffset + relativePosition);
            pdfView.setPositionOffset(relativePosition / getHeight(), false);
        } else {
            setPosition(event.getRawX() - touchOffset + relativePosition);
            pdfView.setPositionOffset(relativePosition / getWidth(), false);
        }

        return true;
    }

    @Override
    public void setPageNum(int pageNum) {
        String text = String.valueOf(pageNum);
        // Calls setText only when the label shows a different number.
        if (!pageText.getText().equals(text)) {
            pageText.setText(text);
        }
    }

    @Override
    public void setScroll(float position) {
        // Shows a hidden handle, or cancels a pending hide on a shown one. The 0 to 1 position is
        // scaled by the view size, so 0.25 on a 2000 px view becomes 500.
        if (!shown()) {
            show();
        } else {
            handler.removeCallbacks(hideRunnable);
        }
        setPosition((pdfView.isSwipeVertical() ? pdfView.getHeight() : pdfView.getWidth()) * position);
    }

    public void setTextColor(int color) {
        pageText.setTextColor(color);
    }

    public void setTextSize(int size) {
        // The size is in dip, so the default of 15 means 15 dp.
        pageText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
    }

    @Override
    public void setupLayout(PDFView pdfView) {
        Drawable background;
        LayoutParams lp;
        int align, width, height;

        // With pdfView.isSwipeVertical() true the handle is 65 x 35 on the left or right edge; otherwise it is
        // 35 x 65 on the top or bottom edge, as isLeftOrTop selects.
        if (pdfView.isSwipeVertical()) {
            width = 65;
            height = 35;

            if (isLeftOrTop) {
                align = RelativeLayout.ALIGN_PARENT_LEFT;
                background = androidx.core.content.ContextCompat.getDrawable(context, R.drawable.default_scroll_handle_left);
            } else  {
                align = RelativeLayout.ALIGN_PARENT_RIGHT;
                background = androidx.core.content.ContextCompat.getDrawable(context, R.drawable.default_scroll_handle_right);
            }
        } else {

            width = 35;
            height = 65;

            if (isLeftOrTop) {
                align = RelativeLayout.ALIGN_PARENT_TOP;
                background = androidx.core.content.ContextCompat.getDrawable(context, R.drawable.default_scroll_handle_top);
            } else  {
                align = RelativeLayout.ALIGN_PARENT_BOTTOM;
                background = androidx.core.content.ContextCompat.getDrawable(context, R.drawable.default_scroll_handle_bottom);
            }
        }

        // setBackground exists from API 16; older devices use setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            setBackground(background);
        else
            setBackgroundDrawable(background);

        // The width and height above are in dp and are converted to pixels here.
        lp = new LayoutParams(Util.getDP(context, width), Util.getDP(context, height));
        lp.setMargins(0, 0, 0, 0);

        LayoutParams tvlp = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
        );
        tvlp.addRule(CENTER_IN_PARENT, TRUE);

        addView(pageText, tvlp);

        lp.addRule(align);
        pdfView.addView(this, lp);

        // Stored last; isReadyToScroll is false until pdfView is set here.
        this.pdfView = pdfView;
    }
}
