/*
 * Decides for each gesture whether this ScrollView may take the touch stream. It adds up
 * horizontal and vertical finger travel since the down event and leaves the gesture to child views
 * while horizontal travel is ahead.
 */
package com.teltezo.gytv.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * 只拦截竖直方向滑动的 ScrollView，横向滑动留给内部的轮播等控件
 */
public class ExVerticalScrollView extends ScrollView {

    /**
     * Running travel totals and the last finger position, all reset on every ACTION_DOWN.
     */
    private float xDistance, yDistance, xLast, yLast;

    public ExVerticalScrollView(Context context) {
        super(context);
    }

    public ExVerticalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExVerticalScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                xDistance = yDistance = 0f;
                xLast = ev.getX();
                yLast = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                final float curX = ev.getX();
                final float curY = ev.getY();
                xDistance += Math.abs(curX - xLast);
                yDistance += Math.abs(curY - yLast);
                xLast = curX;
                yLast = curY;
                // Totals are compared, not single steps: moves of (10, 3) and then (10, -3) add up
                // to x 20 and y 6, so the child keeps the gesture.
                if (xDistance > yDistance) {
                    return false;
                }
                break;
            default:
                break;
        }
        // Otherwise ScrollView's own check decides, so vertical travel being ahead does not by
        // itself force interception.
        return super.onInterceptTouchEvent(ev);
    }
}
