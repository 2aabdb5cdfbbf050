/*
 * Keeps media items in display order and indexed by id; the priority overload merges by id,
 * updating known items in place and adding only unseen ones at the head or tail.
 */
package com.teltezo.gytv.entry;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

public class MediaListCache {
	public String key = "";
	public SparseArray<MediaItem> mMediaMap = new SparseArray<MediaItem>();
	public List<MediaItem> mMediaList = new ArrayList<MediaItem>();	// 媒体资源列表
    
    public void clear() {
    	mMediaMap.clear();
    	mMediaList.clear();
    }
    
    public List<MediaItem> addMediaItems(List<MediaItem> items, boolean priority){
    	List<MediaItem> newItems = new ArrayList<MediaItem>();
		for (MediaItem item : items) {
			// An id repeated inside one batch is new the first time, then merged into that first
			// object by copyFrom.
			MediaItem ci = mMediaMap.get(item.id);
			if (ci != null) {
				ci.copyFrom(item);
			}
			else{
				newItems.add(item);
				mMediaMap.put(item.id, item);
			}
		}
		if(priority){
			mMediaList.addAll(0, newItems);
		}
		else{
			mMediaList.addAll(newItems);
		}
		return newItems;
    }

	/**
	 * Adds every item without a lookup; a repeated id replaces the map entry while the list keeps
	 * both objects.
	 */
	public List<MediaItem> addMediaItems(List<MediaItem> items){
		List<MediaItem> newItems = new ArrayList<MediaItem>();
		for (MediaItem item : items) {
			newItems.add(item);
			mMediaMap.put(item.id, item);
		}
		mMediaList.addAll(newItems);
		return newItems;
	}
}
