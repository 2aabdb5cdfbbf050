/*
 * Touch listener that reports horizontal swipes by calling onSwipeLeft or onSwipeRight, which
 * subclasses override; a swipe counts once the finger moves more than 100 pixels sideways while
 * staying within 50 pixels vertically of the press point.
 */
package com.teltezo.comm.control;

import android.view.MotionEvent;
import android.view.View;

/**
 * 此类描述的是：滑动监听器 实现类
 */
public class OnSimpleSwipeListener implements View.OnTouchListener {

	/**
	 * -1 means no gesture is being tracked; it is set again after a swipe fires and on release.
	 */
	private float mDownX = -1;
	private float mDownY = -1;

	/**
	 * 向右滑动的事件通知
	 */
	public void onSwipeRight() {
	}

	/**
	 * 向左滑动的事件通知
	 */
	public void onSwipeLeft() {
	}

	/**
	 * 滑动操作事件的视图响应
	 */
	public boolean onTouch(View v, MotionEvent event) {
		boolean ret = false;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = event.getX();
			mDownY = event.getY();
			ret = true;
			break;
		case MotionEvent.ACTION_MOVE:
			// Example: press at x=200, move to x=320 with y off by 20, diffX is 120, onSwipeRight
			// fires once, and the reset to -1 blocks repeats until the next press.
			if (mDownX > -1 && Math.abs(event.getY() - mDownY) < 50) {
				float diffX = event.getX() - mDownX;
				if (diffX > 100.0) {
					mDownX = -1;
					this.onSwipeRight();
				} else if (diffX < -100.0f) {
					mDownX = -1;
					this.onSwipeLeft();
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			mDownX = -1;
			break;
		}
		// Claiming DOWN keeps later MOVE and UP events coming here; those are then passed on to
		// the view.
		return ret ? ret : v.onTouchEvent(event);
	}
}
