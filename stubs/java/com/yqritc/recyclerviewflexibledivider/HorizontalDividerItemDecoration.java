// Stand-in for RecyclerView-FlexibleDivider (com.yqritc.recyclerviewflexibledivider.
// HorizontalDividerItemDecoration): draws a line of the set colour and size (px, default 2)
// under each item of a vertical list, inset by the left/right margins (fixed or per position
// from a MarginProvider); the last item gets one only with showLastDivider().
package com.yqritc.recyclerviewflexibledivider;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class HorizontalDividerItemDecoration extends RecyclerView.ItemDecoration {

    private static final int DEFAULT_SIZE = 2;

    private final Paint mPaint = new Paint();
    private final int mSize;
    private final MarginProvider mMarginProvider;
    private final boolean mShowLastDivider;

    private HorizontalDividerItemDecoration(Builder builder) {
        mPaint.setColor(builder.mColor);
        mPaint.setStyle(Paint.Style.FILL);
        mSize = builder.mSize;
        mMarginProvider = builder.mMarginProvider;
        mShowLastDivider = builder.mShowLastDivider;
    }

    private boolean hasDivider(int position, RecyclerView parent) {
        if (position == RecyclerView.NO_POSITION) {
            return false;
        }
        RecyclerView.Adapter adapter = parent.getAdapter();
        int itemCount = adapter == null ? 0 : adapter.getItemCount();
        return mShowLastDivider || position < itemCount - 1;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (hasDivider(position, parent)) {
            outRect.set(0, 0, 0, mSize);
        } else {
            outRect.set(0, 0, 0, 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (!hasDivider(position, parent)) {
                continue;
            }
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            int top = child.getBottom() + params.bottomMargin + Math.round(child.getTranslationY());
            int left = parent.getPaddingLeft() + mMarginProvider.dividerLeftMargin(position, parent);
            int right = parent.getWidth() - parent.getPaddingRight() - mMarginProvider.dividerRightMargin(position, parent);
            c.drawRect(left, top, right, top + mSize, mPaint);
        }
    }

    /**
     * Insets of the divider under the item at a position.
     */
    public interface MarginProvider {
        int dividerLeftMargin(int position, RecyclerView parent);

        int dividerRightMargin(int position, RecyclerView parent);
    }

    public static class Builder {
        private int mColor = Color.BLACK;
        private int mSize = DEFAULT_SIZE;
        private MarginProvider mMarginProvider = new FixedMargin(0, 0);
        private boolean mShowLastDivider;

        public Builder(Context context) {
        }

        public Builder color(int color) {
            mColor = color;
            return this;
        }

        public Builder size(int size) {
            mSize = size;
            return this;
        }

        public Builder margin(int leftMargin, int rightMargin) {
            return marginProvider(new FixedMargin(leftMargin, rightMargin));
        }

        public Builder margin(int horizontalMargin) {
            return margin(horizontalMargin, horizontalMargin);
        }

        public Builder marginProvider(MarginProvider provider) {
            mMarginProvider = provider;
            return this;
        }

        public Builder showLastDivider() {
            mShowLastDivider = true;
            return this;
        }

        public HorizontalDividerItemDecoration build() {
            return new HorizontalDividerItemDecoration(this);
        }
    }

    private static class FixedMargin implements MarginProvider {
        private final int mLeft;
        private final int mRight;

        FixedMargin(int left, int right) {
            mLeft = left;
            mRight = right;
        }

        @Override
        public int dividerLeftMargin(int position, RecyclerView parent) {
            return mLeft;
        }

        @Override
        public int dividerRightMargin(int position, RecyclerView parent) {
            return mRight;
        }
    }
}
