package com.teltezo.gytv.control;

import com.teltezo.gytv.entry.MediaItem;

/**
 * Only onLoading must be implemented; item clicks default to not handled.
 */
public abstract class OnMediaListListener {
	/* start to loading content */
	public abstract void onLoading(boolean busy);
	
	/* an item is clicked */
	public boolean OnMediaItemClicked(MediaItem item){
		// Returning false means the click was not consumed.
		return false;
	}
}
