/*
 * Connects a ListView to a pull-to-refresh wrapper, an optional topline header and one of three
 * adapters, then fills it with media fetched from the portal in the background. attach must run
 * before loadMediaData, because attach creates the handler, the adapter and the wrapper.
 * loadMediaData resets paging, copies the query and posts a message; the handler then calls
 * execLoadMediaTask, which cancels any running task and starts a LoadMediaTask. That task fetches
 * topline images if asked, publishing them as progress, then fetches one list page, and its result
 * clears or extends the adapter according to type and task kind. mLoadTask allows one task at a
 * time, and the static column_id is shared by every instance.
 */
package com.teltezo.gytv.control;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.teltezo.comm.control.KXListViewHolder;
import com.teltezo.gytv.R;
import com.teltezo.gytv.activity.InformationModelActivity;
import com.teltezo.gytv.activityex.ExURLJump;
import com.teltezo.gytv.entry.MediaItem;
import com.teltezo.gytv.entry.MediaListCache;
import com.teltezo.gytv.entry.MediaQuery;
import com.teltezo.gytv.model.GytvCenter;
import com.teltezo.gytv.model.GytvPortal;
import com.teltezo.gytv.model.PortalMediaListRsp;

public class MediaListViewHolder {
	public static final int ITEM_STYLE_NORMAL	= 0; // 原样展现列表
	public static final int ITEM_STYLE_BIG		= 1; // 大图模式
	public static final int ITEM_STYLE_GRID		= 2; // 宫格模式
	
	/**
	 * The only message the handler acts on; arg1 carries the hastop flag.
	 */
	private static final int MSG_LOAD_MEDIA = 1373360844;
	
	/**
	 * Load kinds passed as LoadMediaTask's second parameter: MORE fetches the next page and
	 * REFRESH reloads page 1, both in normal style, while SUBTYPE is used for every load in big or
	 * grid style.
	 */
	private static final int TASK_LIST_MORE		= 1;
	private static final int TASK_LIST_REFRESH	= 2;
	private static final int TASK_SUBTYPE		= 3;
	
	private boolean mHasTopView = true;
	private int		mItemStyle;
	/**
	 * When true, a pull refresh empties the adapter before the new page arrives.
	 */
	private boolean mPullClear = false;
	private MediaQuery mQuery = new MediaQuery();
	
	private KXListViewHolder		mXListHolder;
	private ListView				mListView;
	private AbsMediaListAdapter		mListAdapter;
	private MediaTopViewHolder		mTopHolder;
	private LoadMediaTask			mLoadTask;
	/**
	 * Last page requested: reset to 0 by loadMediaData, incremented on the background thread, and
	 * set to -1 in subtype mode once the last page is reached.
	 */
	private int						mPageIndex;
	private OnMediaListListener		mListener;
	private Handler					mHandler;
	/**
	 * Read only inside attach, so it must be set before attach to get the section adapter.
	 */
	private boolean					mCaptainGroup = false;
	public String tpl_key = "";
	public String type = "";
	public boolean isNews;
	/**
	 * Static, so every instance loads images and lists for the same column; the eight-argument
	 * attach overwrites it.
	 */
	public static int column_id = 0;

	private Context context;
	
	public MediaListViewHolder() {}
	
	public MediaListViewHolder(String type) {
		this.type = type;
	}

	/**
	 * mHandler is cleared before stopLoadTask, so that call only cancels the task.
	 */
	public void detach() {
		mListener = null;
		if (mHandler != null) {
			try {
				mHandler.removeCallbacksAndMessages(null);
			} catch (Exception e) {}
		}
		mHandler = null;
		stopLoadTask();
		if (mTopHolder != null)
			mTopHolder.detach();
		mListAdapter = null;
		mListView = null;
	}
	
	public void setPullClear(boolean pullClear) {
		mPullClear = pullClear;
	}
	
	public void setCaptainGroup(boolean captainGroup) {
		mCaptainGroup = captainGroup;
	}
	
	public void attach(ListView listview, OnMediaListListener listener) {
		attach(listview, 0, listener, new View[]{}, listview.getContext(), false, "");
	}
	
	public void attachNoTop(ListView listview, OnMediaListListener listener) {
		// Turning off the top view leaves topviews null, so no topline holder is built and the
		// adapter gets no header views.
		mHasTopView = false;
		attach(listview, 0, listener, new View[]{}, context, false, "");
	}
	
	/**
	 * 
	 * @param listview
	 * @param mode
	 * @param listener 可以为null，如果不为null，则在clicked的时候根据返回值判定，是否需要进行默认处理
	 * @param extraTopViews 在默认的topline之下，如果有其他的视图需要展示，这里指定，否则传递null或空数组
	 * @param context
	 */
	public void attach(ListView listview, int mode, OnMediaListListener listener, View[] extraTopViews, Context context) {
		// Any mode other than big or grid is treated as normal.
		mItemStyle = (mode == ITEM_STYLE_BIG || mode == ITEM_STYLE_GRID) ? mode : ITEM_STYLE_NORMAL;
		mListView = listview;
		mListener = listener;
		mLoadTask = null;
		this.context = context;
		
		LayoutInflater inflater = LayoutInflater.from(mListView.getContext());

		mXListHolder = new KXListViewHolder();
		mXListHolder.attach(listview);
		mListView.setHeaderDividersEnabled(false);
		mXListHolder.setEnablePullRefresh(mode != ITEM_STYLE_GRID && mode != ITEM_STYLE_BIG);
		
		mTopHolder = null;
		View[] topviews = null;
		if (mHasTopView) {
			View topline = inflater.inflate(R.layout.layout_media_topline, null);
			mTopHolder = new MediaTopViewHolder();
			mTopHolder.attach(topline, null, context,isNews);
			
			if (extraTopViews == null)
				extraTopViews = new View[]{};
			// The topline always comes first, followed by the extra views in their given order.
			topviews = new View[extraTopViews.length + 1];
			topviews[0] = topline;
			
			for (int i = 0; i < extraTopViews.length; i++)
				topviews[i+1] = extraTopViews[i];
		}
		
		// The section adapter takes priority over the mode; the grid adapter's wrapper listener
		// reads mListener at click time, so it follows a listener replaced by a later attach or
		// cleared by detach.
		if (mCaptainGroup)
			mListAdapter = new MediaListSectionAdapter(inflater, topviews);
		else if (mode == ITEM_STYLE_GRID)
			mListAdapter = new MediaGridAdapter(inflater, new OnMediaListListener() {
					@Override
					public void onLoading(boolean busy) {}
					@Override
					public boolean OnMediaItemClicked(MediaItem item) {
						return mListener != null ? mListener.OnMediaItemClicked(item) : false;
					}
				}, topviews);
		else
			mListAdapter = new MediaListAdapter(inflater, mode == ITEM_STYLE_BIG, topviews, context);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				MediaItem item = (MediaItem)mListView.getItemAtPosition(position);
				// The listener gets the first say; only if it is absent or returns false, and the
				// style is normal, does the item open through viewMedia.
				if (!(mListener != null && mListener.OnMediaItemClicked(item))) {
					if (mItemStyle == ITEM_STYLE_NORMAL) {
						MeidaItemViewHolder.viewMedia(view.getContext(), item);
				}
				}
			}
		});
		mXListHolder.setOnRefreshListener(new KXListViewHolder.OnRefreshListener() {
			@Override
			public void onRefresh() {
					startLoadTask(false, true);
			}
			@Override
			public void onLoadMore() {
				startLoadTask(false, false);
			}
		});
		mListView.setAdapter(mListAdapter);
		
		// Loads go through this handler so loadMediaData returns at once and execLoadMediaTask
		// runs on the thread that called attach; arg1 > 0 means the topline is loaded too.
		mHandler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				if (msg.what == MSG_LOAD_MEDIA) 
					execLoadMediaTask(msg.arg1 > 0);
				return false;
			}
		});
	}



	public void attach(ListView listview, int mode, OnMediaListListener listener, View[] extraTopViews, Context context,
			boolean isNews, String type,int column_id){
		// Unlike the other overloads, this one also replaces the static column_id shared by all
		// instances.
		MediaListViewHolder.column_id = column_id;
		mItemStyle = (mode == ITEM_STYLE_BIG || mode == ITEM_STYLE_GRID) ? mode : ITEM_STYLE_NORMAL;
		//	type地址  extraTopViews广告控件    mode 样式  listener 列表监听    context上下文   isNews 是否是新闻
		mListView = listview;
		mListener = listener;
		mLoadTask = null;
		this.context = context;
		this.isNews = isNews;

		LayoutInflater inflater = LayoutInflater.from(mListView.getContext());

		mXListHolder = new KXListViewHolder();
		mXListHolder.attach(listview);
		mListView.setHeaderDividersEnabled(false);
		mXListHolder.setEnablePullRefresh(mode != ITEM_STYLE_GRID && mode != ITEM_STYLE_BIG);

		mTopHolder = null;
		View[] topviews = null;
		if (mHasTopView) {
			View topline = inflater.inflate(R.layout.layout_media_topline, null);
			mTopHolder = new MediaTopViewHolder();
			mTopHolder.attach(topline, null, context,isNews);

			if (extraTopViews == null)
				extraTopViews = new View[]{};
			topviews = new View[extraTopViews.length + 1];
			topviews[0] = topline;

			for (int i = 0; i < extraTopViews.length; i++)
				topviews[i+1] = extraTopViews[i];
		}

		if (mCaptainGroup)
			mListAdapter = new MediaListSectionAdapter(inflater, topviews);
		else if (mode == ITEM_STYLE_GRID)
			mListAdapter = new MediaGridAdapter(inflater, new OnMediaListListener() {
				@Override
				public void onLoading(boolean busy) {}
				@Override
				public boolean OnMediaItemClicked(MediaItem item) {
					return mListener != null ? mListener.OnMediaItemClicked(item) : false;
				}
			}, topviews);
		else
			mListAdapter = new MediaListAdapter(inflater, mode == ITEM_STYLE_BIG, topviews, context);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				MediaItem item = (MediaItem)mListView.getItemAtPosition(position);
				// The listener is asked first; if it declines in normal style, ExURLJump handles
				// the item. In big style with the listener declining (it is asked again below),
				// "lanmu" and "quxian" types open InformationModelActivity with the item id; grid
				// style, or a handled click, does nothing more.
				if ((mListener != null && mListener.OnMediaItemClicked(item)) || mItemStyle != ITEM_STYLE_NORMAL) {
					if (!(mListener != null && mListener.OnMediaItemClicked(item)) && mItemStyle == ITEM_STYLE_BIG) {
						// This type is the method argument, which shadows the field; the load task
						// reads the field set by the constructor instead.
						if(type.equals("lanmu")){
							Intent intent = new Intent(MediaListViewHolder.this.context, InformationModelActivity.class);
							intent.putExtra("id_ex", item.id);
							MediaListViewHolder.this.context.startActivity(intent);
						} else if(type.equals("quxian")) {
							Intent intent = new Intent(MediaListViewHolder.this.context, InformationModelActivity.class);
							intent.putExtra("id_ex", item.id);
							MediaListViewHolder.this.context.startActivity(intent);
						}
					}
				} else {
					ExURLJump.getInstance().detachedPostType(context,item);

				}
			}
		});
		mXListHolder.setOnRefreshListener(new KXListViewHolder.OnRefreshListener() {
			@Override
			public void onRefresh() {
				startLoadTask(false, true);
			}
			@Override
			public void onLoadMore() {
				startLoadTask(false, false);
			}
		});
		mListView.setAdapter(mListAdapter);

		mHandler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				if (msg.what == MSG_LOAD_MEDIA)
					execLoadMediaTask(msg.arg1 > 0);
				return false;
			}
		});
	}

	/**
	 * Same wiring and click routing as the eight-argument overload, but column_id is left
	 * unchanged.
	 */
	public void attach(ListView listview, int mode, OnMediaListListener listener, View[] extraTopViews, Context context,
					   boolean isNews, final String type) {
		mItemStyle = (mode == ITEM_STYLE_BIG || mode == ITEM_STYLE_GRID) ? mode : ITEM_STYLE_NORMAL;
		//	type地址  extraTopViews广告控件    mode 样式  listener 列表监听    context上下文   isNews 是否是新闻
		mListView = listview;
		mListener = listener;
		mLoadTask = null;
		this.context = context;
		this.isNews = isNews;

		LayoutInflater inflater = LayoutInflater.from(mListView.getContext());

		mXListHolder = new KXListViewHolder();
		mXListHolder.attach(listview);
		mListView.setHeaderDividersEnabled(false);
		mXListHolder.setEnablePullRefresh(mode != ITEM_STYLE_GRID && mode != ITEM_STYLE_BIG);

		mTopHolder = null;
		View[] topviews = null;
		if (mHasTopView) {
			View topline = inflater.inflate(R.layout.layout_media_topline, null);
			mTopHolder = new MediaTopViewHolder();
			mTopHolder.attach(topline, null, context,isNews);

			if (extraTopViews == null)
				extraTopViews = new View[]{};
			topviews = new View[extraTopViews.length + 1];
			topviews[0] = topline;

			for (int i = 0; i < extraTopViews.length; i++)
				topviews[i+1] = extraTopViews[i];
		}

		if (mCaptainGroup)
			mListAdapter = new MediaListSectionAdapter(inflater, topviews);
		else if (mode == ITEM_STYLE_GRID)
			mListAdapter = new MediaGridAdapter(inflater, new OnMediaListListener() {
				@Override
				public void onLoading(boolean busy) {}
				@Override
				public boolean OnMediaItemClicked(MediaItem item) {
					return mListener != null ? mListener.OnMediaItemClicked(item) : false;
				}
			}, topviews);
		else
			mListAdapter = new MediaListAdapter(inflater, mode == ITEM_STYLE_BIG, topviews, context);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				MediaItem item = (MediaItem)mListView.getItemAtPosition(position);
				if ((mListener != null && mListener.OnMediaItemClicked(item)) || mItemStyle != ITEM_STYLE_NORMAL) {
					if (!(mListener != null && mListener.OnMediaItemClicked(item)) && mItemStyle == ITEM_STYLE_BIG) {
						if(type.equals("lanmu")){
							Intent intent = new Intent(MediaListViewHolder.this.context, InformationModelActivity.class);
							intent.putExtra("id_ex", item.id);
							MediaListViewHolder.this.context.startActivity(intent);
						} else if(type.equals("quxian")) {
							Intent intent = new Intent(MediaListViewHolder.this.context, InformationModelActivity.class);
							intent.putExtra("id_ex", item.id);
							MediaListViewHolder.this.context.startActivity(intent);
						}
					}
				} else {
					ExURLJump.getInstance().detachedPostType(context,item);

				}
			}
		});
		mXListHolder.setOnRefreshListener(new KXListViewHolder.OnRefreshListener() {
			@Override
			public void onRefresh() {
				startLoadTask(false, true);
			}
			@Override
			public void onLoadMore() {
				startLoadTask(false, false);
			}
		});
		mListView.setAdapter(mListAdapter);

		mHandler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				if (msg.what == MSG_LOAD_MEDIA)
					execLoadMediaTask(msg.arg1 > 0);
				return false;
			}
		});
	}
	
	public void playTop(boolean play) {
		if (mTopHolder != null)
			mTopHolder.play(play);
	}
	
	/**
	 * Points the adapter at the query's cache and shows cached topline items stored under the key
	 * plus "-p" before the network answers. Any running task is cancelled first because
	 * startLoadTask does nothing while mLoadTask is set.
	 */
	private void execLoadMediaTask(boolean hastop) {
		String cacheKey = mQuery.cacheKey();
		mListAdapter.setCacheKey(cacheKey);
		
		if (hastop && mTopHolder != null)
			mTopHolder.setMediaItems(GytvCenter.getMediaCache(cacheKey + "-p"));
		mXListHolder.finishLoad();
		stopLoadTask();
		startLoadTask(hastop, false);
	}
	
	public void loadMediaData(MediaQuery query, boolean hastop) {
		// Resetting to 0 makes the next non-refresh load ask for page 1. attach must run first,
		// since it creates mHandler.
		mPageIndex = 0;
		mQuery.copyFrom(query);
			
		Message msg = mHandler.obtainMessage(MSG_LOAD_MEDIA, hastop ? 1 : 0, 0);
		mHandler.sendMessage(msg);
	}
	
	public AbsMediaListAdapter getMediaListAdapter() {
		return mListAdapter;
	}
	
	private void startLoadTask(boolean top, boolean refresh) {
		// Only one task runs at a time; a request made while one is in flight is dropped, so a
		// scroll load during a refresh is ignored.
		if (null == mLoadTask) {
			mLoadTask = new LoadMediaTask();
			int task = TASK_LIST_MORE;
			if (mItemStyle == ITEM_STYLE_NORMAL) {
				if (refresh) {
					if (mPullClear)
						mListAdapter.clear();
					task = TASK_LIST_REFRESH;
				}
			}
			else
				task = TASK_SUBTYPE;
			mLoadTask.execute(new Integer[]{ top ? 1 : 0, task});
		}
	}
	
	public void stopLoadTask() {
		if (mHandler != null) {
			try {
				mHandler.removeCallbacksAndMessages(true);
			} catch (Exception e) {}
		}
		if (mLoadTask != null){
			try {
				mLoadTask.cancel(true);
			} catch (Exception e) {}
		}
		// Cleared at once so a new task can start before the cancelled one's onCancelled runs,
		// which is why onCancelled checks mLoadTask == this.
		mLoadTask = null;
	}
	
	private void updateBusy(boolean busy) {
		if (mListener != null)
			mListener.onLoading(busy);
	}
	
	private class LoadMediaTask extends AsyncTask<Integer, PortalMediaListRsp, PortalMediaListRsp> {
		
		private int mTask;
		@Override
		protected void onPreExecute() {
			updateBusy(true);
			super.onPreExecute();
		}
		
		@Override
		protected PortalMediaListRsp doInBackground(Integer... params) {
			// Missing parameters default to 0, meaning no topline and a task kind that none of the
			// paging branches in onPostExecute handle.
			int task0 = params.length > 0 ? params[0] : 0;
			mTask = params.length > 1 ? params[1] : 0;
			
			if (task0 > 0) {
				// Topline images are fetched first and handed to the UI thread through
				// publishProgress, so they can show before the list arrives.
				PortalMediaListRsp rsp = GytvPortal.query_images(column_id);
				if (!isCancelled())
					publishProgress(rsp);
			}
			if (!isCancelled()) {
				MediaQuery q = new MediaQuery();
				// Works on a copy so that setting refresh, page_index and subtype leaves mQuery,
				// whose cache key other methods read, unchanged.
				q.copyFrom(mQuery);

				if (mTask == TASK_LIST_REFRESH)
					q.refresh = true;

				// mPageIndex advances on every load except a refresh, which asks for page 1.
				if (q.refresh)
					q.page_index = 1;
				else
					q.page_index = ++mPageIndex;

				PortalMediaListRsp rsp;
				// Only the "新闻" type sends a paged query with column_id as its subtype; every
				// other type fetches the whole column list with no page index.
				if (type.equals("新闻")) {
					q.subtype = column_id;
					rsp = GytvPortal.query_list(q);
				} else {
					rsp = GytvPortal.query_column_list(column_id);
				}
				if (!isCancelled())
					return rsp;
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(PortalMediaListRsp result) {
			// A null result skips all list updates but still ends the load animation and the busy
			// state.
			if (result != null) {
				if (result.error == 0 && mListAdapter != null) {
					// The "区县" and "栏目" types replace the list on every result; "新闻" replaces it
					// only when mPageIndex is 1, so its later pages append; any other type always
					// appends.
					if (type.equals("区县") || type.equals("栏目")) {
						mListAdapter.clear();
					} else if (type.equals("新闻")){
						if (mPageIndex == 1) {
							mListAdapter.clear();
						}
					}
					// begin is true only for a refresh.
					mListAdapter.addMediaItems(result.items, mTask == TASK_LIST_REFRESH);
					mListAdapter.notifyDataSetChanged();
					if (mTask == TASK_SUBTYPE) {
						// In subtype mode the server's page index replaces the local count;
						// reaching page_count or getting fewer than page_size items ends scroll
						// loading, e.g. page_index 3 with page_count 3 sets mPageIndex to -1.
						mPageIndex = result.page_index;
						if (mPageIndex >= result.page_count || result.items.size() < result.page_size){
							mPageIndex = -1;
							mXListHolder.setEnableScrollLoad(false);
						}
					}
					else if (mTask == TASK_LIST_MORE) {
						if (result.items.size() < result.page_size)
							mXListHolder.setEnableScrollLoad(false);
					}
				}
				else
					Toast.makeText(mListView.getContext(), result.errmsg, Toast.LENGTH_LONG).show();
			}
			if (mXListHolder != null)
				mXListHolder.finishLoad();
			updateBusy(false);
			// Clearing mLoadTask lets the next startLoadTask call start a new task.
			mLoadTask = null;
			super.onPostExecute(result);
		}
		
		@Override
		protected void onCancelled() {
			if (mXListHolder != null)
				mXListHolder.finishLoad();
			updateBusy(false);
			// stopLoadTask may already have cleared or replaced mLoadTask, so only this task's own
			// reference is cleared.
			if (mLoadTask == this)
				mLoadTask = null;
			super.onCancelled();
		}
		
		@Override
		protected void onProgressUpdate(PortalMediaListRsp... values) {
			if (mHasTopView && mTopHolder != null) {
				PortalMediaListRsp rsp = values[0];
				if (rsp.error == 0) {
					// Storing the images in the "-p" cache lets execLoadMediaTask show them at
					// once the next time the same query loads.
					MediaListCache cache = GytvCenter.getMediaCache(mQuery.cacheKey() + "-p");
					cache.clear();
					cache.addMediaItems(rsp.items, false);
					mTopHolder.setMediaItems(cache);
				}
				else
					Toast.makeText(mListView.getContext(), rsp.errmsg, Toast.LENGTH_LONG).show();
			}
			super.onProgressUpdate(values);
		}
		
	}
	
}
