/*
 * Wraps a PopupWindow tied to an anchor view. The constructor sets up dismissal on outside touches
 * and then calls the subclass's onCreate, which must supply content through setContentView before
 * showPopDownMenuCenter is called. preShow reapplies background, size and focus settings on every
 * show.
 */
package com.teltezo.comm.widget;

import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.teltezo.comm.R;

/**
 * 弹出窗口的辅助基类
 * 
 * 子类在onCreate中用setContentView设置内容，点击窗口外部时关闭
 */
public abstract class KBetterPopupWindow
{
	protected final View mAnchor;
	private final PopupWindow mWindow;
	private View mRoot;

	public KBetterPopupWindow(View anchor)
	{
		mAnchor = anchor;
		mWindow = new PopupWindow(anchor.getContext());

		// 点击窗口外部时关闭
		mWindow.setTouchInterceptor(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				// ACTION_OUTSIDE is delivered because preShow makes the window outside-touchable.
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE)
				{
					mWindow.dismiss();
					return true;
				}
				return false;
			}
		});

		// Runs inside the base constructor, so subclass fields with their own initializers are not
		// yet set when onCreate runs.
		onCreate();
	}

	/**
	 * 创建内容，在构造时调用
	 */
	protected abstract void onCreate();

	public void setContentView(View root)
	{
		mRoot = root;
		mWindow.setContentView(root);
	}

	/**
	 * 以下拉菜单方式显示在mAnchor的下方，水平居中对齐mAnchor
	 */
	public void showPopDownMenuCenter()
	{
		preShow();

		// Unspecified specs give the content's natural size, needed for the offset before the
		// window is shown.
		mRoot.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		// Example: anchor 300 px wide and popup 200 px gives xoff 50; a popup wider than the
		// anchor gives a negative offset and shifts left.
		int xoff = (mAnchor.getWidth() - mRoot.getMeasuredWidth()) / 2;

		mWindow.setAnimationStyle(R.style.udroid_anim_grow_from_top);
		mWindow.showAsDropDown(mAnchor, xoff, 0);
	}

	public void dismiss()
	{
		mWindow.dismiss();
	}

	private void preShow()
	{
		if (mRoot == null)
			throw new IllegalStateException("setContentView was not called with a view to display.");

		// 需要背景，点击外部和返回键才能关闭窗口
		mWindow.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		mWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		mWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		mWindow.setTouchable(true);
		mWindow.setFocusable(true);
		mWindow.setOutsideTouchable(true);
		mWindow.setContentView(mRoot);
	}
}
