/*
 * Clips drawing to a circle centred in the padded content area before ImageView draws, then
 * restores the canvas.
 */
package com.peltatix.babyonline.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView drawn inside the largest circle that fits its bounds (used for round head images).
 */
public class CircleImageView extends ImageView {
    /**
     * One Path reused for every frame and reset before each use, so onDraw allocates nothing.
     */
    private Path clipPath = new Path();

    public CircleImageView(Context context) {
        super(context);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        clipPath.reset();
        // The radius is half the smaller side: a 120x80 view with 10 px padding has a 100x60
        // content area, centre (60, 40) and radius 30.
        clipPath.addCircle(getPaddingLeft() + width / 2f, getPaddingTop() + height / 2f, Math.min(width, height) / 2f, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        // restore undoes the clip so later drawing on the same canvas is not cut off.
        canvas.restore();
    }
}
