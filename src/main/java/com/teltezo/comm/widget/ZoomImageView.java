/*
 * Shows a drawable through an image matrix that starts fitted and centered in the padded view
 * area, and is then scaled by pinch or double tap and moved by dragging. mZoom tracks the scale
 * relative to that fitted state, kept within 1..mMaxZoom by zoomBy. Zoom and drag changes pass
 * through fixTranslation before setImageMatrix. A new image, a size change or a maximum below the
 * current zoom resets to the fit through fitImage.
 */
package com.teltezo.comm.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可缩放的ImageView：双指缩放、双击放大/还原、放大后拖动
 * 
 * 缩放倍数以适应屏幕显示为1，最大为setMaxZoom设定的倍数
 */
public class ZoomImageView extends ImageView
{
	private static final float DOUBLE_TAP_ZOOM = 2.0f;

	/**
	 * Working matrix applied with setImageMatrix; fitImage rebuilds it, and gestures add to it
	 * with post operations.
	 */
	private Matrix mMatrix = new Matrix();
	private float mZoom = 1.0f;
	private float mMaxZoom = 3.0f;

	private ScaleGestureDetector mScaleDetector;
	private GestureDetector mGestureDetector;

	public ZoomImageView(Context context)
	{
		this(context, null);
	}

	public ZoomImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		// MATRIX scale type is required for setImageMatrix to take effect.
		setScaleType(ScaleType.MATRIX);
		mScaleDetector = new ScaleGestureDetector(context, new ScaleListener());
		mGestureDetector = new GestureDetector(context, new GestureListener());
		fitImage();
	}

	public void setMaxZoom(float maxZoom)
	{
		// A maximum below 1 is raised to 1, which disables zooming in.
		mMaxZoom = Math.max(1.0f, maxZoom);
		if (mZoom > mMaxZoom)
			fitImage();
	}

	@Override
	public void setImageDrawable(Drawable drawable)
	{
		super.setImageDrawable(drawable);
		fitImage();
	}

	@Override
	public void setImageResource(int resId)
	{
		super.setImageResource(resId);
		fitImage();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		fitImage();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		mScaleDetector.onTouchEvent(event);
		// The gesture detector is skipped during a pinch, so a two-finger move is not also handled
		// as a scroll or a tap.
		if (!mScaleDetector.isInProgress())
			mGestureDetector.onTouchEvent(event);
		// Always consuming keeps the rest of each gesture coming to this view.
		return true;
	}

	/**
	 * 还原为居中、适应视图大小的显示
	 */
	private void fitImage()
	{
		// 父类构造时可能先于成员初始化调用
		if (mMatrix == null)
			return;

		Drawable d = getDrawable();
		// Padding is excluded, so the fit and the bounds checks use the content area only.
		int vw = getWidth() - getPaddingLeft() - getPaddingRight();
		int vh = getHeight() - getPaddingTop() - getPaddingBottom();
		mZoom = 1.0f;
		mMatrix.reset();
		if (d != null && vw > 0 && vh > 0 && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0)
		{
			int dw = d.getIntrinsicWidth();
			int dh = d.getIntrinsicHeight();
			// The smaller ratio keeps the whole image visible. Example: a 1000x500 image in a
			// 500x500 area gives scale 0.5, a 500x250 image and a translation of (0, 125).
			float scale = Math.min((float) vw / dw, (float) vh / dh);
			mMatrix.setScale(scale, scale);
			mMatrix.postTranslate((vw - dw * scale) / 2, (vh - dh * scale) / 2);
		}
		setImageMatrix(mMatrix);
	}

	private void zoomBy(float factor, float focusX, float focusY)
	{
		float zoom = mZoom * factor;
		// The factor is shrunk to land exactly on a limit. With mZoom 2.5, max 3 and a pinch of
		// 1.5, zoom would be 3.75, so factor becomes 1.2 and mZoom 3.
		if (zoom > mMaxZoom)
			factor = mMaxZoom / mZoom;
		else if (zoom < 1.0f)
			factor = 1.0f / mZoom;
		mZoom *= factor;
		// Scaling about the focus point keeps the content under the fingers or the tap in place.
		mMatrix.postScale(factor, factor, focusX, focusY);
		fixTranslation();
		setImageMatrix(mMatrix);
	}

	/**
	 * 图片小于视图时居中，大于视图时边缘不离开视图
	 */
	private void fixTranslation()
	{
		Drawable d = getDrawable();
		if (d == null)
			return;

		RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		mMatrix.mapRect(rect);
		int vw = getWidth() - getPaddingLeft() - getPaddingRight();
		int vh = getHeight() - getPaddingTop() - getPaddingBottom();

		float dx = 0, dy = 0;
		// Example: a 300-wide image in a 500-wide area is moved to left = 100. A wider image whose
		// left edge sits at 40 is shifted by -40 so no gap shows.
		if (rect.width() <= vw)
			dx = (vw - rect.width()) / 2 - rect.left;
		else if (rect.left > 0)
			dx = -rect.left;
		else if (rect.right < vw)
			dx = vw - rect.right;

		if (rect.height() <= vh)
			dy = (vh - rect.height()) / 2 - rect.top;
		else if (rect.top > 0)
			dy = -rect.top;
		else if (rect.bottom < vh)
			dy = vh - rect.bottom;

		mMatrix.postTranslate(dx, dy);
	}

	private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener
	{
		@Override
		public boolean onScale(ScaleGestureDetector detector)
		{
			zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
			return true;
		}
	}

	private class GestureListener extends GestureDetector.SimpleOnGestureListener
	{
		@Override
		public boolean onDown(MotionEvent e)
		{
			// Returning true for the down event is what lets the detector go on to report scrolls
			// and double taps.
			return true;
		}

		@Override
		public boolean onDoubleTap(MotionEvent e)
		{
			// A double tap toggles: any zoom above 1 returns to the fit, otherwise it zooms to 2x
			// or mMaxZoom if that is smaller.
			if (mZoom > 1.0f)
				fitImage();
			else
				zoomBy(Math.min(DOUBLE_TAP_ZOOM, mMaxZoom), e.getX(), e.getY());
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
		{
			if (mZoom > 1.0f)
			{
				// The distances are the previous position minus the current one, so they are
				// negated to make the image follow the finger.
				mMatrix.postTranslate(-distanceX, -distanceY);
				fixTranslation();
				setImageMatrix(mMatrix);
			}
			return true;
		}
	}
}
