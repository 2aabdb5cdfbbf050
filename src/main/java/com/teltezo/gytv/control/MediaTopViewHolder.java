/*
 * Drives an auto-scrolling banner: attach wires a ViewPager, its indicator row and a Handler,
 * setMediaItems copies a MediaListCache into mMediaItems, and the inner adapter builds pages from
 * that shared list. With more than one item the adapter reports Integer.MAX_VALUE pages and
 * reduces every page index modulo the list size, so the banner wraps without end. Auto-advance is
 * a loop: each MSG_SHOW_NEXT moves the pager one page, and onPageSelected schedules the next
 * message CFG_DELAY_TIME later. attach must run before setMediaItems, which uses mHandler without
 * a null check, and detach stops the loop and drops the view references.
 */
package com.teltezo.gytv.control;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.teltezo.activity.WebViewActivity;
import com.teltezo.comm.util.KConst;
import com.teltezo.comm.util.KRecycleBin;
import com.teltezo.gytv.R;
import com.teltezo.gytv.activity.ImageArticleModelActivity;
import com.teltezo.gytv.activity.ImageDetailBrowserActivity;
import com.teltezo.gytv.activityex.VideoDetalActivity;
import com.teltezo.gytv.entry.MediaItem;
import com.teltezo.gytv.entry.MediaListCache;

import java.util.ArrayList;
import java.util.List;

public class MediaTopViewHolder {


	public MediaTopViewHolder() {
		super();
	}

	// 销毁
	public void detach() {
		// Pending messages are removed before the fields are nulled, so a queued MSG_SHOW_NEXT
		// cannot reach the callback once mMediaPager is gone.
		if (mHandler != null) {
			mHandler.removeCallbacksAndMessages(null);
		}

		mHandler = null;
		mListener = null;
		
		mMediaAdapter = null;
		mTopView = null;
		mMediaPager = null;
		mMediaPager = null;

		mMediaItems.clear();

	}

	// 绑定 view
	public void attach(View topview, OnMediaListListener listener,Context context,boolean isNews) {
		mListener = listener;
		mTopView = topview;
		this.context = context;
		this.isNews = isNews;

		mMediaPager = (ViewPager) mTopView.findViewById(R.id.media_topline_viewpager);
		mIndicatorGroup = (LinearLayout) mTopView
				.findViewById(R.id.main_home_userguide_indicator_new);

		// The indicator list starts empty and stays so until makeIndicators runs for a non-empty
		// list.
		mIndicators = new ArrayList<View>();

		// The callback acts only with at least two items, moving one page forward with smooth
		// scrolling. It does not reschedule itself; the resulting onPageSelected does, so a user
		// swipe also restarts the 8000 ms countdown.
		mHandler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				if (msg.what == MSG_SHOW_NEXT && mMediaItems.size() > 1) {
					mMediaPager.setCurrentItem(mMediaPager.getCurrentItem() + 1, true);
				}

				return false;
			}
		});

		// set ad
		mMediaAdapter = new TopLineMediaAdapter(LayoutInflater.from(mTopView.getContext()));
		mMediaPager.setAdapter(mMediaAdapter);
		mMediaPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			public void onPageSelected(int position) {
				onTopLineSelected(position);
				// Removing before sending keeps at most one advance pending, so swipes and
				// automatic moves never stack timers.
				mHandler.removeMessages(MSG_SHOW_NEXT);
				mHandler.sendEmptyMessageDelayed(MSG_SHOW_NEXT, CFG_DELAY_TIME);
			}
		});

		// At this point mIndicators is still empty and the list has no items, so the call changes
		// no indicator.
		onTopLineSelected(27720);
	}

	// 滚动播放
	public void play(boolean b) {
		// Does nothing when mHandler is null, that is before attach or after detach. play(false)
		// only cancels the pending advance; play(true) restarts the full delay.
		if (mHandler != null) {
			mHandler.removeMessages(MSG_SHOW_NEXT);
			if (b) {
				mHandler.sendEmptyMessageDelayed(MSG_SHOW_NEXT, CFG_DELAY_TIME);
			}
		}
	}
	
	/**
	 * count must be at least 1, because the first indicator is marked selected at the end;
	 * setMediaItems calls this only for a non-empty list. One 15x15 LayoutParams with 6 margins is
	 * shared by every indicator view.
	 */
	private void makeIndicators(int count){
		mIndicators.clear();
		mIndicatorGroup.removeAllViews();
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(15,15);
		
		for(int i =0; i < count; i++){
			ImageView image_indicator = new ImageView(context);
			image_indicator.setImageResource(R.drawable.ic_indicator_selector);
			lp.setMargins(6, 6, 6, 6);
			lp.gravity = Gravity.CENTER_HORIZONTAL;
			image_indicator.setLayoutParams(lp);

			mIndicators.add(image_indicator);
			mIndicatorGroup.addView(image_indicator);
		}
		mIndicators.get(0).setSelected(true);
	}


	// 绑定数据
	public void setMediaItems(MediaListCache mediaCache) {
		// All pending messages are dropped first so no advance fires while the list is being
		// replaced.
		mHandler.removeCallbacksAndMessages(null);

		mMediaItems.clear();
		mMediaItems.addAll(mediaCache.mMediaList);
		// Because getItemPosition returns POSITION_NONE, this makes the pager rebuild every live
		// page from the new list.
		mMediaAdapter.notifyDataSetChanged();

		// An empty list leaves auto-advance stopped and keeps the previous indicator row.
		if (mMediaItems.size() > 0) {
			// This runs before makeIndicators, so it only touches indicators left from an earlier
			// call; the rebuilt row then marks index 0 itself.
			onTopLineSelected(27720);
			mHandler.removeMessages(MSG_SHOW_NEXT);
			mHandler.sendEmptyMessageDelayed(MSG_SHOW_NEXT, CFG_DELAY_TIME);
			makeIndicators(mMediaItems.size());
		}
	}

	
	/**
	 * position<0:获得当前的position，否则将当前position改为指定值
	 */
	protected void onTopLineSelected(int position) {
		// A negative argument means the pager's current page is used. The index is reduced modulo
		// the item count and only the indicator at that index is selected; e.g. with 3 items and
		// page 7, 7 % 3 = 1 selects the second indicator. With one item or none nothing changes.
		if(position < 0){//获得当前实际的position
			position = mMediaPager.getCurrentItem();
		}
		if (mMediaItems.size() > 1) {
			position %= mMediaItems.size();
			String.format(KConst.LOCALE, "%d/%d", position + 1, mMediaItems.size());
			for(int i = 0; i < mIndicators.size(); i++){
				if(position >= mMediaItems.size()){
					position %= mMediaItems.size();
				}
				mIndicators.get(i).setSelected((i == position)?true:false);
			}
			
			position %= mMediaItems.size();
		}
	}

	/**默认自动切换时间 ms*/
	private static final int CFG_DELAY_TIME = 8000;
	
	/**切换到下一项目消息*/
	private static final int MSG_SHOW_NEXT = 100;

	private OnMediaListListener mListener;
	private Handler mHandler;
	private View mTopView;
	private ViewPager mMediaPager;
	private TopLineMediaAdapter mMediaAdapter;
	private List<MediaItem> mMediaItems = new ArrayList<MediaItem>();
	
	
	private LinearLayout mIndicatorGroup;
	private List<View> mIndicators;
	private Context context;//context
	private boolean isNews;


	/**
	 * Page views are recycled through a KRecycleBin: destroyItem pushes removed views and
	 * instantiateItem pops one or inflates a new one. Only a newly inflated view gets this adapter
	 * as click listener and a MeidaItemViewHolder tag; a reused view keeps both.
	 */
	private class TopLineMediaAdapter extends PagerAdapter implements View.OnClickListener {

		private LayoutInflater mInflater;
		private KRecycleBin<View> mRecycled = new KRecycleBin<View>();

		public TopLineMediaAdapter(LayoutInflater inflater) {
			mInflater = inflater;
		}

		public int getItemPosition(Object object) {
			return POSITION_NONE;// 重要：强制刷新View
		}

		@Override
		public int getCount() {
			// More than one item reports Integer.MAX_VALUE pages so paging never reaches an end;
			// zero or one item reports the real size.
			return mMediaItems.size() > 1 ? Integer.MAX_VALUE : mMediaItems.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object obj) {
			return view == obj;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// 尝试获取一个可重用的View
			View view = mRecycled.pop();
			if (view == null) {
				view = mInflater.inflate(R.layout.media_topline_item, container, false);
				// 中的事件监听
				view.setOnClickListener(this);
				// Stores the holder in the view's tag, which MeidaItemViewHolder.from reads back
				// just below.
				MeidaItemViewHolder.attach(view, null, isNews);
			}

			MeidaItemViewHolder holder = MeidaItemViewHolder.from(view,context);
			if (mMediaItems.size() > 0) {
				// e.g. with 5 items, page 27722 maps to item 27722 % 5 = 2.
				int idx = position % mMediaItems.size();
				MediaItem item = mMediaItems.get(idx);
				// The thumbnail URL fills all four image slots, with image count 0 and an empty ad
				// image and title.
				holder.setMediaItem(item).setTitle(item.title)
						.setImage(item.url_thumb,item.url_thumb,item.url_thumb,item.url_thumb,0,"","");
			} else {
				holder.setMediaItem(null).setTitle("").setImage("","","","",0,"",""); 
			}

			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			if (object != null) {
				View view = (View) object;
				((ViewPager) container).removeView(view);
				mRecycled.push(view);
			}
		}

		@Override
		public void onClick(View view) {

			if (mMediaItems.size() > 0) {
				// The item comes from the pager's current page reduced modulo the list size, not
				// from the clicked view.
				int idx = mMediaPager.getCurrentItem() % mMediaItems.size();
				MediaItem item = mMediaItems.get(idx);

				if (item != null) {
					// The listener gets first refusal: returning true skips the built-in routing
					// below, and with no listener the routing always runs.
					if (mListener == null || !mListener.OnMediaItemClicked(item)) {
						// Routing by post_type: video passes the whole item as a serializable
						// extra; article and act_sign open the article screen with id and URL,
						// article also with the comment count; ad opens a web view on url_link;
						// images opens the image browser; special and unit open url through
						// navigateEx with a fixed title. Any other type does nothing.
						if(item.post_type.equals("video")){//视频
							//播放
							 Intent intent = new Intent(context, VideoDetalActivity.class);
			        		 Bundle bundle = new Bundle();
			        		 bundle.putSerializable("item", item);
			        		 intent.putExtras(bundle);
			                 context.startActivity(intent);
						}else if(item.post_type.equals("article")){//图文
							Intent intent = new Intent(view.getContext(), ImageArticleModelActivity.class);
							intent.putExtra("item_id", item.id);//ID
							intent.putExtra("item_url", item.url);//URL
							intent.putExtra("comment_count", item.comment_count);//评论数
							view.getContext().startActivity(intent);
						}else if(item.post_type.equals("ad")){//广告
							WebViewActivity.navigate(view.getContext(), item.url_link);
						}else if(item.post_type.equals("images")){//图片
							Intent intent = new Intent(context, ImageDetailBrowserActivity.class);
							intent.putExtra("item_id", item.id);
							intent.putExtra("comment_count", item.comment_count);
							context.startActivity(intent);
							
						}else if(item.post_type.equals("act_sign")){//活动报名
							Intent intent = new Intent(context, ImageArticleModelActivity.class);
							intent.putExtra("item_id", item.id);
							intent.putExtra("item_url", item.url);
							context.startActivity(intent);
						}else if(item.post_type.equals("special")){
							WebViewActivity.navigateEx(context, item.url, "大话利州");
						}else if(item.post_type.equals("unit")){
							WebViewActivity.navigateEx(context, item.url, "大话利州");
						}
					}
				}
			}

		}
	}


}
