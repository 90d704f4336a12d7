/*
 * Makes an ImageView square: onMeasure lets ImageView measure as usual, then replaces the measured
 * height with the measured width. A view measured 300 px wide therefore reports 300 x 300,
 * whatever height the layout asked for.
 */
package com.zenvodor.nctb_book.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SquareImageView  extends ImageView {


    public SquareImageView(Context context) {
        super(context);
    }

    public SquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int mw = getMeasuredWidth();
        setMeasuredDimension(mw, mw);
    }

}
