/*
 * Holds topics in arrival order for index access and by id for lookup.
 */
package com.teltezo.gytv.entry;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

public class MediaTopicCache {
	private List<MediaTopic> mList = new ArrayList<MediaTopic>();
	private SparseArray<MediaTopic> mMap = new SparseArray<MediaTopic>();

	public void clear() {
		mList.clear();
		mMap.clear();
	}
	
	public int size() {
		return mList.size();
	}
	
	/**
	 * Duplicate ids leave both objects in the list while the map keeps the last one.
	 */
	public void putAll(List<MediaTopic> list){
		mList.addAll(list);
		for (MediaTopic topic : list) {
			mMap.put(topic.id, topic);
		}
	}
	
	/**
	 * SparseArray.get returns null when no topic has that id.
	 */
	public MediaTopic getByID(int id) {
		return mMap.get(id);
	}

	public MediaTopic getByIndex(int index) {
		return mList.get(index);
	}

}
