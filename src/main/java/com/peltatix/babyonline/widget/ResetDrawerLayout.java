/*
 * A DrawerLayout that does not intercept touches landing inside the touch_tag child, so that view
 * handles them itself while touches elsewhere go to normal drawer handling.
 */
package com.peltatix.babyonline.widget;

import android.content.Context;
import android.graphics.Rect;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.peltatix.babyonline.R;

/*自定义 DrawerLayout：不拦截 touch_tag 区域内的触摸事件*/
public class ResetDrawerLayout extends DrawerLayout {
    boolean isTouch = false;
    LinearLayout mLinearLayout;
    ViewPager mViewPager;

    public ResetDrawerLayout(Context context) {
        super(context);
    }

    public ResetDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ResetDrawerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mLinearLayout = (LinearLayout) findViewById(R.id.touch_tag);
        mViewPager = (ViewPager) findViewById(R.id.mChildSelect);

    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // touch_tag is looked up again on every event rather than relying on the constructor
        // lookup.
        mLinearLayout = (LinearLayout) findViewById(R.id.touch_tag);
        Rect rect = new Rect();
        mLinearLayout.getHitRect(rect);
        // The hit rect is in this layout's coordinates, the same space as the event's x and y, so
        // the two can be compared directly.
        if (rect.contains((int) event.getX(), (int) event.getY())) {
            return false;
        }
        return super.onInterceptTouchEvent(event);
    }
}
