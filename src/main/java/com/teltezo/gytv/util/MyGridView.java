/*
 * Measures as a normal GridView, or, once haveScrollbar is false, with an unbounded height so that
 * all rows are laid out at once.
 */
package com.teltezo.gytv.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 放在列表或滚动视图里的 GridView：setHaveScrollbar(false) 后不再自己滚动，高度撑开显示全部行
 */
public class MyGridView extends GridView {
    private boolean haveScrollbar = true;

    public MyGridView(Context context) {
        super(context);
    }

    public MyGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setHaveScrollbar(boolean haveScrollbar) {
        // Takes effect at the next measure pass; this method does not request a new layout.
        this.haveScrollbar = haveScrollbar;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (haveScrollbar) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            // MeasureSpec stores the mode in its top two bits, so Integer.MAX_VALUE >> 2 is the
            // largest size it can carry; AT_MOST then lets GridView size itself to its full
            // content.
            int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
            super.onMeasure(widthMeasureSpec, expandSpec);
        }
    }
}
