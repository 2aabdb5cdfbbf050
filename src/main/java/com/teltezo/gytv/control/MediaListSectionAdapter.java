/*
 * Groups media items under letter headers "#" and "A" to "Z" and answers SectionIndexer queries
 * for fast scrolling. The header items are built once in the constructor with negative ids.
 * appendSections adds the headers each incoming batch needs, and sortMediaItems sorts everything
 * with the captain comparator and then records the index where each header landed.
 */
package com.teltezo.gytv.control;

import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SectionIndexer;

import com.teltezo.gytv.R;
import com.teltezo.gytv.entry.MediaItem;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class MediaListSectionAdapter extends AbsMediaListAdapter implements SectionIndexer {

	private static final int ID_OFFSET = 200;
	
	private LayoutInflater mInflater;
	private MediaItem[] mCaptainItems;
	private MediaItem.CaptainComparator mCapComparator;
	private int[] mSections;
	
	public MediaListSectionAdapter(LayoutInflater inflater, View[] headerviews) {
		super(headerviews);
		mInflater = inflater;
		String captains = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";
		mCaptainItems = new MediaItem[captains.length()];
		mSections = new int[captains.length()];
		for (int i = 0; i < captains.length(); i++) {
			MediaItem item = new MediaItem();
			// Negative ids keep headers apart from real items: "#" gets -200, "A" -199 and "Z"
			// -174, and sortMediaItems maps them back by adding ID_OFFSET.
			item.id = i - ID_OFFSET;
			item.title = captains.substring(i, i+1);
			item.captain_char = item.title;
			mCaptainItems[i] = item;
			mSections[i] = -1;
		}
		mCapComparator = new MediaItem.CaptainComparator();
	}

	@Override
	public Object[] getSections() {
		return mCaptainItems;
	}

	@Override
	public int getPositionForSection(int section) {
		return mSections[section];
	}

	@Override
	public int getSectionForPosition(int position) {
		// Scans from the last section down and returns the first one whose recorded start is
		// strictly below position; since empty sections copy the previous start, the last of
		// several equal starts wins.
		for (int i=mSections.length-1; i>-1; i--) {
			if (position > mSections[i])
				return i;
		}
		return 0;
	}
	
	@Override
	public void addMediaItems(List<MediaItem> items, boolean begin) {
		appendSections(items);
		super.addMediaItems(items, begin);
	}
	
	private void appendSections(List<MediaItem> items) {
		// size is read before the loop, so headers appended to items are not scanned again, and
		// each header is added at most once per call.
		int size = items.size();
		SparseArray<MediaItem> capitems = new SparseArray<MediaItem>();
		for (int i = 0; i < size; i++) {
			MediaItem capitem = getCaptainItem(items.get(i).captain_char);
			if (capitem != null && capitems.get(capitem.id) == null) {
				capitems.put(capitem.id, capitem);
				items.add(capitem);
			}
		}
	}
	
	private MediaItem getCaptainItem(String captainChar) {
		if (captainChar.length() > 0) {
			// 'A' maps to 1 and 'Z' to 26; anything else, including lowercase letters and an empty
			// string, falls back to "#" at index 0. captainChar must not be null.
			int pos = captainChar.charAt(0) - 'A' + 1;
			if (pos > 0 && pos < mCaptainItems.length) {
				return mCaptainItems[pos];
			}
		}
		return mCaptainItems[0];
	}

	@Override
	protected void sortMediaItems() {
		if (mFilterText.length() > 0) {
			appendSections(mMediaItems);
		}
		Collections.sort(mMediaItems, mCapComparator);
		Arrays.fill(mSections, -1);
		for (int i = 0; i < mMediaItems.size(); i++) {
			MediaItem item = mMediaItems.get(i);
			// Header ids -200 to -174 fall under this bound, and each header's slot is id + 200.
			if (item.id < (-ID_OFFSET+50))
				mSections[item.id + ID_OFFSET] = i;
		}
		// A section with no items would keep -1, so it takes the previous section's start and the
		// array never decreases; "#" stays -1 if it has no items.
		for (int i = 1; i < mSections.length; i++) {
			if (mSections[i] < mSections[i-1])
				mSections[i] = mSections[i-1];
		}
	}
	
	@Override
	public int getViewTypeCount() {
		return mTopviews.size() + 2;
	}
	
	@Override
	public int getItemViewType(int position) {
		if (position < mTopviews.size())
			return position;
		int topsize = mTopviews.size();
		MediaItem item = mMediaItems.get(position - topsize);
		// Items with a positive id use the small layout; headers, and any item with id 0 or below,
		// use the captain layout.
		if (null != item && item.id > 0)
			return topsize;
		return topsize + 1;
	}
	
	@Override
	protected View getViewOfIndex(int viewType, int index, View convertView, ViewGroup parent) {
		MediaItem item = mMediaItems.get(index);
		if (null == convertView) {
			if (viewType == mTopviews.size())
				convertView = mInflater.inflate(R.layout.media_list_item_small, parent, false);
			else
				convertView = mInflater.inflate(R.layout.media_list_item_captain, parent, false);
			MeidaItemViewHolder.attach(convertView, this);
		}
		MeidaItemViewHolder holder = MeidaItemViewHolder.from(convertView, null);
		holder.setMediaItem(item).setTitle(item.title);
		
		return convertView;
	}
}
