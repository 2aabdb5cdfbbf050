/*
 * Base list adapter that shows a fixed set of header views followed by media items. The items come
 * from a MediaListCache chosen by key through GytvCenter. mMediaItems is the displayed copy: it is
 * rebuilt from the cache when the key or filter text changes, and appended to when items are
 * added. Positions below the header count map to header views. Later positions are shifted down by
 * that count into mMediaItems and rendered by the subclass through getViewOfIndex.
 */
package com.teltezo.gytv.control;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.teltezo.comm.util.KUtil;
import com.teltezo.gytv.entry.MediaItem;
import com.teltezo.gytv.entry.MediaListCache;
import com.teltezo.gytv.model.GytvCenter;

import java.util.ArrayList;
import java.util.List;

public abstract class AbsMediaListAdapter extends BaseAdapter {
	
	protected String mFilterText;
	
	protected MediaListCache mMediaCache;
	public MediaListCache getMediaCache() {
		return mMediaCache;
	}
	/**
	 * Does nothing if the key matches the current cache. Otherwise it switches to the cache
	 * GytvCenter returns for that key, rebuilds the displayed list and refreshes the view. key
	 * must be non-null.
	 */
	public void setCacheKey(String key) {
		if (!key.equals(mMediaCache.key)) {
			mMediaCache = GytvCenter.getMediaCache(key);
			mMediaItems.clear();
			addForDisplay(mMediaCache.mMediaList, false);
			notifyDataSetChanged();
		}
	}
	
	public void clear() {
		// 有变化时才刷新...
		if (mMediaCache.mMediaList.size() > 0 || mMediaItems.size() > 0) {
			// Clears the cache and the displayed copy together so they stay in step.
			mMediaCache.clear();
			mMediaItems.clear();
			notifyDataSetChanged();
		}
	}
	/**
	 * Normalises text with KUtil.tweakString and rebuilds the displayed list only when the result
	 * differs from the current filter.
	 */
	public void setFilterText(String text) {
		String txt = KUtil.tweakString(text);
		if (mFilterText.compareTo(txt) != 0) {
			mFilterText = txt;
			mMediaItems.clear();
			addForDisplay(mMediaCache.mMediaList, false);
		}
	}
	/**
	 * An empty filter passes every item. Otherwise an item passes only if its id is positive and
	 * its title contains the filter text as a case-sensitive substring; for example, filter "news"
	 * passes the title "Evening news".
	 */
	protected boolean isNotFiltered(MediaItem item) {
		if (mFilterText.length() == 0) {
			return true;
		} else {
			if (item.id > 0) {
				// title ...
				if (item.title.indexOf(mFilterText) != -1)
					return true;
			}
		}
		return false;
	}
	protected void sortMediaItems() {
		// 正常无需排序...
	}
	/**
	 * Appends every item as given, ignoring upward. Subclasses may override it to filter, sort or
	 * insert at the top.
	 */
	protected void addForDisplay(List<MediaItem> item_list, boolean upward) {
		for (MediaItem item : item_list) {
			mMediaItems.add(item);
		}
	}
	public void addMediaItems(List<MediaItem> item_list, boolean upward) {
		// The cache decides which incoming items it accepts and returns them. Only that returned
		// list is added to the display.
		List<MediaItem> mLst = mMediaCache.addMediaItems(item_list, upward);
		addForDisplay(mLst, upward);
	}
	public int getMediaCount() {
		return mMediaItems.size();
	}

	/**
	 * Each of these four getters returns 0 when nothing is displayed. Otherwise it returns the
	 * time or id of the first or last displayed item.
	 */
	public int getFirstMTime() {
		return !mMediaItems.isEmpty() ? mMediaItems.get(0).time : 0;
	}
	public int getLastMTime() {
		return mMediaItems.isEmpty() ? 0 : mMediaItems.get(mMediaItems.size()-1).time;
	}
	public int getFirstMID() {
		return !mMediaItems.isEmpty() ? mMediaItems.get(0).id : 0;
	}
	public int getLastMID() {
		return mMediaItems.isEmpty() ? 0 : mMediaItems.get(mMediaItems.size()-1).id;
	}
	
	protected List<MediaItem> mMediaItems;

	public AbsMediaListAdapter(View[] topviews) {
		mFilterText = "";
		mMediaCache = new MediaListCache();
		mMediaItems = new ArrayList<MediaItem>();
		mTopviews = new ArrayList<View>();
		if (topviews != null) {
			for (int i = 0; i < topviews.length; i++) {
				if (topviews[i] != null) {
					// Inserting each header at index 0 reverses the order, so headers {A, B} are
					// stored as [B, A] and B appears first. Null entries are skipped.
					mTopviews.add(0, topviews[i]);
				}
			}
		}
	}

	protected List<View> mTopviews;

	/**
	 * Header rows and items with id <= 0 cannot be clicked.
	 */
	@Override
	public boolean isEnabled(int position) {
		if (position < mTopviews.size())
			return false;

		MediaItem mediaItem = getItem(position);
		if (mediaItem == null || mediaItem.id <= 0)
			return false;

		return super.isEnabled(position);
	}

	@Override
	public int getCount() {
		return mTopviews.size() + mMediaItems.size();
	}

	@Override
	public MediaItem getItem(int position) {
		if (position < mTopviews.size())
			return null;
		return mMediaItems.get(position - mTopviews.size());
	}

	@Override
	public long getItemId(int position) {
		if (position < mTopviews.size())
			return 0;
		return mMediaItems.get(position - mTopviews.size()).id;
	}

	/**
	 * Each header gets its own view type equal to its position (0..n-1), and all media rows share
	 * type n. With 2 headers, the types are 0, 1 and 2.
	 */
	@Override
	public int getItemViewType(int position) {
		if (position >= mTopviews.size())
			return mTopviews.size();
		return position;
	}

	/**
	 * Header count plus BaseAdapter's single default type, matching the n+1 types from
	 * getItemViewType.
	 */
	@Override
	public int getViewTypeCount() {
		return mTopviews.size() + super.getViewTypeCount();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// topviews...
		if (position < mTopviews.size()) {
			// A header's type equals its position, so this fetches that header's own view.
			if (convertView == null)
				convertView = mTopviews.get(getItemViewType(position));

			return convertView;
		} 

		// Passes an index into mMediaItems; for example, with 2 headers, position 5 renders item
		// 3.
		return getViewOfIndex(getItemViewType(position), 
				position - mTopviews.size(), convertView, parent);
	}
	
	protected abstract View getViewOfIndex(int type, int index, View ConvertView, ViewGroup parent);
}
