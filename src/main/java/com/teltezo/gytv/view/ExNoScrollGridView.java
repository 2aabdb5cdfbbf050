/*
 * Always measures with an effectively unbounded AT_MOST height, so GridView reports the full
 * height of all its rows instead of scrolling inside itself.
 */
package com.teltezo.gytv.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 不滚动的 GridView：按全部内容测量高度，用在 ScrollView 中
 */
public class ExNoScrollGridView extends GridView {

    public ExNoScrollGridView(Context context) {
        super(context);
    }

    public ExNoScrollGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExNoScrollGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Integer.MAX_VALUE >> 2 is the largest size that fits beside the two mode bits of a
        // MeasureSpec.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
