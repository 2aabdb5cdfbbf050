/*
 * Lets a VideoView switch between two measuring modes. When stretching is enabled it takes the
 * full size its layout offers. Otherwise the base class measures it to keep the video's aspect
 * ratio.
 */
package com.teltezo.comm.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * 可拉伸的VideoView：启用拉伸时画面填满布局给出的区域，不再保持视频的宽高比
 */
public class StretchVideoView extends VideoView
{
	private boolean mStretchEnable = false;

	public StretchVideoView(Context context)
	{
		super(context);
	}

	public StretchVideoView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public StretchVideoView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	public void setStretchEnable(boolean enable)
	{
		if (mStretchEnable != enable)
		{
			mStretchEnable = enable;
			// requestLayout makes onMeasure run again with the new mode; setting the current value
			// does nothing.
			requestLayout();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		if (mStretchEnable)
		{
			int width = getDefaultSize(0, widthMeasureSpec);
			int height = getDefaultSize(0, heightMeasureSpec);
			setMeasuredDimension(width, height);
		}
		else
		{
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}
}
