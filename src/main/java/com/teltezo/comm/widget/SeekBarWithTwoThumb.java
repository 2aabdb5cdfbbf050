/*
 * Draws a horizontal range bar with two draggable thumbs and reports their positions as percents
 * from 0 to 100. Thumb bitmaps and paints are static, so they are loaded once and shared by every
 * instance. onMeasure calls initDimensions to lay the track out in pixels and put the thumbs at
 * its ends. onTouchEvent moves the nearest thumb, and calculateThumbValue turns its pixel x into a
 * percent, notifying the listener only when a value changes.
 */
package com.teltezo.comm.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.teltezo.comm.R;

/**
 * 左右两个标记的拖动条，main color 0x20FFFFFF thumb color 0x60FFFFFF
 * 
 */
public class SeekBarWithTwoThumb extends ImageView
{
	public interface SeekBarChangeListener
	{
		void SeekBarValueChanged(int thumb1Percent, int thumb2Percent);
	}

	private static Bitmap[]	images;	// 标记：0 normal，1 pressed
	/**
	 * Also used as the track inset and as the radius within which a touch counts as near a thumb.
	 */
	private static int		thumbW;	// 标记图像的宽度
	private static Paint	bkpaint;		// 绘制完整范围
	private static Paint	bkpaintx;		// 绘制标记间范围

	// 标记描述
	private class Thumb
	{
		public Bitmap	image;		// 绘图图像
		public int		x;				// 图像中心点x坐标，范围[xleft,xright]
		public int		percent;		// 百分比，范围[0,100]
	}

	private Thumb[]					mThumbs;
	/**
	 * Index of the thumb being dragged, or -1 after the finger lifts; any value other than 0 or 1
	 * makes moves do nothing.
	 */
	private int						mIndex;	// 被触控的标记
	private SeekBarWithTwoThumb.SeekBarChangeListener	mListener;

	// 坐标系从正左方起新建，标记中心未必为方形中心
	private int						xheight;		// 可用高度
	private int						xwidth;		// 横向（水平）可拖动范围
	private int						xthumbtop;	// 标记顶端
	private int						xleft;		// 绘制范围 start
	private int						xright;		// 绘制范围 stop
	private int						xtop;			// 绘制线顶端
	private int						xbottom;		// 绘制线底端

	// 常规构造函数
	public SeekBarWithTwoThumb(Context context)
	{
		super(context);
		init();
	}

	public SeekBarWithTwoThumb(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init();
	}

	public SeekBarWithTwoThumb(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Layout is recomputed whenever the measured height or width changes.
		if (getMeasuredHeight() != xheight || getMeasuredWidth() - thumbW != xwidth) initDimensions();
	}

	// 进行初始化，根据大小初始化绘图资源
	private void init()
	{
		// 加载资源
		if (bkpaint == null)
		{
			bkpaint = new Paint();
			bkpaintx = new Paint();
			bkpaint.setColor(0x20FFFFFF);
			bkpaint.setStyle(Paint.Style.FILL );
			bkpaintx.setColor(0x60FFFFFF);
			bkpaintx.setStyle(Paint.Style.FILL );
			images = new Bitmap[2];
			images[0] = BitmapFactory.decodeResource(getResources(), R.drawable.mp_seek_thumb_normal);
			images[1] = BitmapFactory.decodeResource(getResources(), R.drawable.mp_seek_thumb_pressed);
			thumbW = images[0].getWidth();
		}
		// 尺寸 and 状态
		xheight = 0;
		xthumbtop = 0;
		mThumbs = new Thumb[] { new Thumb(), new Thumb() };
		mThumbs[0].x = 0;						// init pos
		mThumbs[0].percent = 0;				// init value
		mThumbs[0].image = images[0];		// init image
		mThumbs[1].x = 0;						// init pos
		mThumbs[1].percent = 100;			// init value
		mThumbs[1].image = images[0];		// init image
		// Starting at 1 keeps the percent division in calculateThumbValue from dividing by zero
		// before layout.
		xwidth = 1;                       // move range width
	}

	// 获得高度、宽度，加载绘制位置，刷新自身
	private void initDimensions()
	{
		// 初始化坐标参数
		xheight = getMeasuredHeight();
		// Example: width 200 and thumbW 20 give xwidth 180, xleft 10 and xright 190.
		xwidth = getMeasuredWidth() - thumbW;
		// 修编尺寸
		int imgH = images[0].getHeight();
		// Only the layout params are raised, so the taller height takes effect on a later layout
		// pass.
		if (imgH > xheight) getLayoutParams().height = imgH;
		// 定位坐标
		int bkH = imgH / 2;
		// Example: height 40 with a 30-pixel thumb gives thumb top 5, a 15-pixel track, xtop 12
		// and xbottom 27.
		xthumbtop = (xheight - imgH) / 2;
		xleft = thumbW / 2;
		xright = xleft + xwidth;
		xtop = (xheight - bkH) / 2;
		xbottom = xtop + bkH;
		// 定位标记
		mThumbs[0].x = xleft;
		mThumbs[1].x = xright;
		// 刷新界面
		invalidate();
	}

	// 设置事件监听器
	public void setSeekBarChangeListener(SeekBarWithTwoThumb.SeekBarChangeListener listener)
	{
		mListener = listener;
	}

	// 自行绘图
	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		// 绘制线
		canvas.drawRect(xleft, xtop, xright, xbottom, bkpaint);
		// The brighter paint fills only the span between the thumbs, over the dim full track.
		canvas.drawRect(mThumbs[0].x, xtop, mThumbs[1].x, xbottom, bkpaintx);
		// 绘制标记
		canvas.drawBitmap(mThumbs[0].image, mThumbs[0].x - xleft, xthumbtop, null);
		canvas.drawBitmap(mThumbs[1].image, mThumbs[1].x - xleft, xthumbtop, null);
	}

	/*
	 * 1、thumb x有一个value，绘制时使用的值（pixel坐标系），画完须数字化（百分比数）
	 * 2、数字化时，x部分以real x表示
	 * 3、传递百分比出去（比例，以画图、绘点方式，非绝对值）
	 */
	// 响应触控事件
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		int mx;

		// 计算触控的x坐标值，范围[xleft,xright]
		mx = (int) event.getX();
		// Clamping keeps every thumb x within [xleft, xright], so percents stay within 0 to 100.
		mx = Math.max(mx, xleft);
		mx = Math.min(mx, xright);
		// 判断事件类型
		switch (event.getAction() & MotionEvent.ACTION_MASK)
		{
			case MotionEvent.ACTION_DOWN:
				// A press makes the nearest thumb jump to the touch point at once, before any
				// move.
				mIndex = nearestThumb(mx);
				mThumbs[mIndex].image = images[1];
				mThumbs[mIndex].x = mx;
				break;
			case MotionEvent.ACTION_UP:
				mIndex = -1;
				// 要同时设置，按下时只置一个标记为pressed了
				mThumbs[0].image = images[0];
				mThumbs[1].image = images[0];
				break;
			case MotionEvent.ACTION_MOVE:
				if (mIndex == 0)
				{
					// 左标记, mx = real x
					mThumbs[0].x = mx;
					// Dragging the left thumb past the right one pushes the right thumb along, so
					// x0 never exceeds x1.
					mThumbs[1].x = Math.max(mx, mThumbs[1].x);
				}
				else if (mIndex == 1)
				{
					// 右标记, mx = real x
					mThumbs[1].x = mx;
					mThumbs[0].x = Math.min(mx, mThumbs[0].x);
				}
				break;
		}
		invalidate();          // 刷新
		// 调用监听器
		if (mListener != null)
		{
			// Runs after every event type, including down, so a jump on press is reported too.
			if (calculateThumbValue())
			{
				mListener.SeekBarValueChanged(mThumbs[0].percent, mThumbs[1].percent);
			}
		}
		return true;
	}

	// 查找x最近的标记，取值[0,1]，以pixel为单位
	private int nearestThumb(int x)
	{
		int dx0, dx1;								// x to thumb 'x'
		int idx;

		dx0 = Math.abs(x - mThumbs[0].x);
		dx1 = Math.abs(x - mThumbs[1].x);
		// 在左标记左侧或左标记影响范围内
		if (x < mThumbs[0].x || (dx0 < thumbW && x <= mThumbs[1].x))
		{
			idx = 0;
		}
		// 在右标记左侧、不在其影响范围内且离左标记不更远
		else if (x <= mThumbs[1].x && dx1 >= thumbW && dx1 >= dx0)
		{
			idx = 0;
		}
		else
		{
			idx = 1;
		}
		return idx;
	}

	/**
	 * 更新百分比值，并返回是否需要传递事件
	 * 
	 * @return true -- 需要响应，false -- 无需响应
	 */
	private boolean calculateThumbValue()
	{
		int val0;
		int val1;
		boolean msgto = false;

		// Integer division rounds down: x 100 with xleft 10 and xwidth 180 gives 9000/180 = 50,
		// and x 190 gives 100.
		val0 = (mThumbs[0].x - xleft) * 100 / xwidth;
		val1 = (mThumbs[1].x - xleft) * 100 / xwidth;
		if (mThumbs[0].percent != val0 || mThumbs[1].percent != val1)
		{
			mThumbs[0].percent = val0;
			mThumbs[1].percent = val1;
			msgto = true;
		}
		return msgto;
	}
}
