/*
 * Shows a series of guide images in a ViewPager with indicator dots, advancing on tap or,
 * optionally, on a timer, then removes its own root view when the series ends. attach binds the
 * pager, the adapter and a Handler; play filters its inputs, appends a blank trailing page and
 * shows page 0. Every page change goes through onPageChanged, which updates the dots and
 * reschedules the timer. Reaching the blank page posts the end message that triggers
 * onSlideFinlished.
 */
package com.teltezo.comm.control;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.teltezo.comm.R;
import com.teltezo.comm.util.KLazyImageLoader;
import com.teltezo.comm.util.KMediaUtil;
import com.teltezo.comm.util.KRecycleBin;
import com.teltezo.comm.util.KUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 此类描述的是：
 * 用户使用引导视图    viewpager
 */
public class UserGuideViewHolder implements View.OnClickListener{

	/**
	 * Message codes handled only by this class's own Handler.
	 */
	private static final int MSG_PLAY_NEXT    = 1375074083;      // 播放下一页
	private static final int MSG_SLIDE_OVER   = 1375074096;      // 播放完毕

	private static final int SLIDE_PERIOD     = 3000;            // 进行下一页播放的时间


	public interface OnSlideListener {
		void onSlideFinlished();
	}

	private Context mContext;
	private OnSlideListener mListener;
	private View mRootView;
	private LinearLayout mIndicatorGroup;
	private ViewPager mViewPager;
	private SlidePageAdapter mPageAdapter;
	private List<PageItem> mPages = new ArrayList<>();
	private List<View> mIndicators = new ArrayList<>();
	private Handler mHandler;
	private boolean mAutoPlay;

	/**
	 * 外界页面 依附当前引导页面
	 */
	public UserGuideViewHolder attach(View view, OnSlideListener lsn) {
		return attach(view, lsn, false);
	}

	public UserGuideViewHolder attach(View view, OnSlideListener lsn, boolean autoPlay) {
		mAutoPlay = autoPlay;
		mContext = view.getContext();
		mListener = lsn;
		// The root is the passed view itself when it carries the guide id; otherwise it is the
		// descendant found by that id.
		mRootView = (view.getId() != R.id.main_home_userguide) ? view.findViewById(R.id.main_home_userguide) : view;
		mIndicatorGroup = (LinearLayout) mRootView.findViewById(R.id.main_home_userguide_indicator);
		mViewPager = (ViewPager) mRootView.findViewById(R.id.main_home_userguide_viewpager);
		mPageAdapter = new SlidePageAdapter();
		mViewPager.setAdapter(mPageAdapter);

		mHandler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				if (msg.what == MSG_PLAY_NEXT) {                     // 播放当前页的下一页
					// Moving the pager fires onPageSelected, so the dots and the timer are updated
					// through onPageChanged.
					int pageIndex = mViewPager.getCurrentItem();
					pageIndex += 1;
					mViewPager.setCurrentItem(pageIndex, true);
				} else if (msg.what == MSG_SLIDE_OVER) {            // 结束播放
					onSlideFinlished();
				}
				return false;
			}
		});

		mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				onPageChanged(position);
			}
		});
		return this;
	}

	public Handler getHandler() {
		return mHandler;
	}

	/**
	 * 资源id播放
	 */
	public UserGuideViewHolder play(int[] resids) {
		List<PageItem> pages = new ArrayList<>();
		for (int i = 0; i < resids.length; ++i) {              // 清除透明值的资源
			// Transparent placeholders are dropped, so they get no page and no dot.
			if (resids[i] != android.R.color.transparent) {
				PageItem item = new PageItem();
				item.resid = resids[i];
				pages.add(item);
			}
		}
		return play(pages);
	}

	/**
	 *  图片路劲播放
	 */
	public UserGuideViewHolder play(String[] pathes) {
		List<PageItem> pages = new ArrayList<>();
		for (int i = 0; i < pathes.length; ++i) {
			// Empty paths are dropped; resid 0 marks the item as path-based.
			if (!KUtil.isEmptyString(pathes[i])) {
				PageItem item = new PageItem();
				item.path = pathes[i];
				item.resid = 0;
				pages.add(item);
			}
		}
		return play(pages);
	}


	@Override
	public void onClick(View v) {
		// Each tap on a page image advances one page at once, with or without autoplay.
		mHandler.sendEmptyMessage(MSG_PLAY_NEXT);
	}


	/**
	 * 此类描述的是：
	 * slide view 适配器
	 */
	private class SlidePageAdapter extends PagerAdapter {

		private KRecycleBin<ImageView> mRecycled;

		public SlidePageAdapter() {
			mRecycled = new KRecycleBin<ImageView>();
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager rebuild every page after notifyDataSetChanged, which
			// is needed because play swaps in a new page list.
			return POSITION_NONE;
		}

		@Override
		public int getCount() {
			return mPages.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object obj) {
			return view == obj;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Views released by destroyItem are reused; only new ones get layout, scaling and the
			// click listener, which recycled views already carry.
			ImageView imageView = mRecycled.pop();
			if (imageView == null) {
				imageView = new ImageView(mContext);
				imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				imageView.setOnClickListener(UserGuideViewHolder.this);        // 添加事件监听
			}

			PageItem item = mPages.get(position);
			// Pages without a path show their resource, and a failed decode or an id that is not
			// positive shows transparent. Remote URLs and local paths go to the lazy loader with
			// different mode arguments.
			if (KUtil.isEmptyString(item.path)) {                  // 即将播放资源图片
				if (item.resid > 0) {
					Bitmap bmp = KMediaUtil.decodeResource(imageView.getResources(), item.resid);
					if (bmp != null) {
						imageView.setImageBitmap(bmp);
					} else {
						imageView.setImageResource(android.R.color.transparent);
					}
				} else {
					imageView.setImageResource(android.R.color.transparent);
				}
			} else if (item.path.startsWith("http://") || item.path.startsWith("https://")) {
				KLazyImageLoader.setImageLazily(imageView, item.path, 0, false);
			} else {                                                       // 本地路径
				KLazyImageLoader.setImageLazily(imageView, item.path, 2, false);
			}

			container.addView(imageView);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			if (object != null) {
				ImageView view = (ImageView) object;
				container.removeView(view);
				mRecycled.push(view);
			}
		}
	}


	/**
	 * 此类描述的是： 引导页播放内容
	 */
	private class PageItem {
		public String path = null;
		public int resid   = android.R.color.transparent;
	}

	/**
	 * 将内容播放至viewpager里 显示
	 */
	private UserGuideViewHolder play(List<PageItem> pages) {
		// An empty list has nothing to show, so the end is posted after 20 ms and the guide view
		// is removed.
		if (pages.isEmpty()) {             // 给出空白显示
			mHandler.sendEmptyMessageDelayed(MSG_SLIDE_OVER, 20);
		} else {
			// Dots are made for the real pages only; the blank page appended next has none. For
			// example, three images give three dots and four pages.
			makeIndicators(pages.size());
			pages.add(new PageItem());              // 显示空白页
			mPages = pages;
			mPageAdapter.notifyDataSetChanged();
			mViewPager.setCurrentItem(0);
			// Called directly so the first dot and the timer are set without relying on a
			// page-change event.
			onPageChanged(0);
		}

		return this;
	}

	/**
	 * 制作播放的总图片个数i底部的小圆点
	 */
	private void makeIndicators(int count) {
		mIndicators.clear();
		mIndicatorGroup.removeAllViews();
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		for (int i = 0; i < count; ++i) {
			ImageView image = new ImageView(mRootView.getContext());
			image.setImageResource(R.drawable.ic_indicator_selector);
			// One LayoutParams object with 8-pixel margins is shared by every dot.
			lp.setMargins(8, 8, 8, 8);
			image.setLayoutParams(lp);
			mIndicators.add(image);
			mIndicatorGroup.addView(image);
		}
	}

	/**
	 * viewpager 页面发生变化时 去除无效的index值
	 */
	private void onPageChanged(int pageIndex) {
		// Any queued auto-advance is dropped first, so only one timer is pending whether the
		// change came from a tap, a swipe or the timer.
		mHandler.removeMessages(MSG_PLAY_NEXT);
		// With three images mPages has four entries; index 3 is the blank page and posts the end.
		pageIndex = pageIndex % mPages.size();
		if (pageIndex == mPages.size() - 1) {         // 显示空白页
			mHandler.sendEmptyMessageDelayed(MSG_SLIDE_OVER, 20);
		} else if (mIndicators.size() > 0) {          // 设置底部指示圆点
			for (int i = 0; i < mIndicators.size(); ++i) {
				mIndicators.get(i).setSelected(i == pageIndex);
			}
		}

		if (mAutoPlay) {                                     // 倒数计时 page 的切换
			// Also scheduled on the blank page; onSlideFinlished removes it before it runs.
			mHandler.sendEmptyMessageDelayed(MSG_PLAY_NEXT, SLIDE_PERIOD);
		}
	}


	/**
	 *  播放结束后 的 监听回调
	 */
	private void onSlideFinlished() {
		mHandler.removeMessages(MSG_PLAY_NEXT);
		if (mListener != null) {
			mListener.onSlideFinlished();
		}

		// Afterwards the holder has no pager, adapter, pages or root, and attach must run again
		// before play; the root is detached from its parent, so the guide leaves the screen.
		mViewPager = null;
		mPageAdapter.mRecycled.clear();
		mPageAdapter = null;
		mPages.clear();
		((ViewGroup) mRootView.getParent()).removeView(mRootView);
		mRootView = null;
	}

}
