/*
 * A GridView that, by default, is measured tall enough to show every row, so that it is not cut
 * down when placed inside a scrolling parent. setInfinite(false) brings back normal measuring.
 */
package com.teltezo.comm.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

/*
 * gridview在sv中不显示问题
 */
public class InfiniteGridView extends GridView
{
	private boolean	mInfinite	= true;

	public InfiniteGridView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	public InfiniteGridView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public InfiniteGridView(Context context)
	{
		super(context);
	}

	public void setInfinite(boolean b)
	{
		mInfinite = b;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		if (mInfinite)
		{
			// A MeasureSpec keeps its size in 30 bits, so MAX_VALUE >> 2 is the largest size that
			// fits; with AT_MOST the grid reports the full height of its content.
			int expandSpec = View.MeasureSpec.makeMeasureSpec(
					Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST);
			super.onMeasure(widthMeasureSpec, expandSpec);
		}
		else
		{
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}
}
