/*
 * A RelativeLayout that forces its height to two thirds of its measured width. For example, a
 * width of 300 px gives a height of 200 px.
 */
package com.peltatix.babyonline.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

public class ImagePreLayout extends RelativeLayout {

    public ImagePreLayout(Context context) {
        super(context);
    }

    public ImagePreLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImagePreLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        //下面的代码是让高度强制为宽度的三分之二
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, (int) (widthMeasureSpec / 3.0f * 2)));
        int childWidthSize = getMeasuredWidth();

        // The height spec is rebuilt as EXACTLY from the measured width, so the parent's height
        // constraint is ignored.
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(
                (int) (childWidthSize / 3.0f * 2), MeasureSpec.EXACTLY);
        // The second measure pass makes the children measure against the forced height.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
