/*
 * Shows an image in its own top-level window that the user can drag around the screen. attach
 * builds the window parameters and adds the view through the application's WindowManager. attach
 * must run before detach or any touch, because both use the manager and the parameters it creates.
 * Each touch moves the window so that the point first pressed stays under the finger.
 */
package com.teltezo.comm.widget;

import android.content.Context;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.ImageView;

/**
 * 浮动窗口，加到WindowManager管理
 * 
 * 
 */
public class FloatImageView extends ImageView
{

	private WindowManager				mWinMgr;
	private WindowManager.LayoutParams	mWMParams;						// 窗口的属性
	private float						mTouchStartX;					// 触控起始点坐标
	private float						mTouchStartY;
	/**
	 * Raw touch position on screen, with y shifted up to leave room for the status bar.
	 */
	private float						x, y;							// 实际坐标,状态栏目高度25

	public FloatImageView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	public FloatImageView(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public FloatImageView(Context context)
	{
		super(context);
	}

	/**
	 * 加浮动窗口
	 * 
	 * @param context
	 */
	public void attach(Context context)
	{
		// 浮动窗口按钮,获取LayoutParams对象
		mWinMgr = (WindowManager) context.getApplicationContext()
				.getSystemService(Context.WINDOW_SERVICE);
		mWMParams = new WindowManager.LayoutParams();
		// 设置window type
		mWMParams.type = WindowManager.LayoutParams.TYPE_PHONE;
		// 设置图片格式，效果为背景透明
		mWMParams.format = PixelFormat.RGBA_8888;
		// 设置浮动窗口不可聚焦（实现操作除浮动窗口外的其他可见窗口的操作）
		mWMParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
		// 调整悬浮窗口至左上角
		mWMParams.gravity = Gravity.LEFT | Gravity.TOP;
		// 以屏幕左上角为原点，设置x、y初始值
		mWMParams.x = 0;
		mWMParams.y = 0;
		// 设置悬浮窗口, 根据需要设置宽高
		mWMParams.width = 120;
		mWMParams.height = 120;

		// The window is placed at (0,0) with a fixed size of 120 by 120 pixels.
		mWinMgr.addView(this, mWMParams);
	}

	/**
	 * 销毁悬浮窗
	 */
	public void detach()
	{
		mWinMgr.removeView(this);
	}

	/**
	 * 响应touch事件
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// 获取相对屏幕的坐标，即以屏幕左上角为原点
		x = event.getRawX();
		y = event.getRawY() - 25; // 25是系统状态栏的高度
		switch (event.getAction())
		{
			case MotionEvent.ACTION_DOWN:
				// Offset of the press inside the view, kept so the window does not jump to put its
				// corner under the finger.
				mTouchStartX = event.getX();
				mTouchStartY = event.getY();
				break;

			case MotionEvent.ACTION_MOVE:
				// 更新浮动窗口位置
				updateViewPosition();
				break;

			case MotionEvent.ACTION_UP:
				updateViewPosition();
				mTouchStartY = mTouchStartX = 0;
				break;
		}

		// Returning true keeps the following move and up events coming to this view.
		return true;
	}

	/**
	 * 更新悬浮窗按钮位置
	 */
	private void updateViewPosition()
	{
		// 更新浮动窗口位置参数
		mWMParams.x = (int) (x - mTouchStartX);
		// Example: pressed at (30,40) inside the view, finger at raw (200,325) gives y 300, so the
		// window moves to (170,260).
		mWMParams.y = (int) (y - mTouchStartY);
		mWinMgr.updateViewLayout(FloatImageView.this, mWMParams); // 刷新显示
	}

}
