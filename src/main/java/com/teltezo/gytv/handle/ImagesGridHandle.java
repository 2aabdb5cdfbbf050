/*
 * Opens a viewer for a tapped grid item according to its media type. Types 1 and 2 start the
 * shared player with the URL and a video or audio operation type in a Bundle. Type 3 gathers every
 * type-3 entry of the list into an album and opens the image browser at a start position. Any
 * other type only shows an unsupported-type toast.
 */
package com.teltezo.gytv.handle;

import android.content.Context;
import android.os.Bundle;

import com.github.liaoheng.album.model.Album;
import com.teltezo.baselibs.utils.KUIUtils;
import com.teltezo.gytv.entry.Images;
import com.teltezo.gytv.module.ImageBrowserActivity;
import com.teltezo.newmediabaselibs.module.model.OperationType;
import com.teltezo.newmediabaselibs.module.ui.VideoPlayModuleActivity;

import java.util.List;

public class ImagesGridHandle {

	/**
	 * Starts at position 0; imgs is read only when media_type is 3.
	 */
	public static void viewGridInfo(Context mContext, String media_url,
			int media_type,List<Images> imgs) {
		viewGridInfo(mContext, media_url, media_type,0,imgs);
	}

	public static void viewGridInfo(Context mContext, String media_url,
			int media_type,int current,List<Images> imgs) {
		Bundle mShare = new Bundle();
		if (media_type == 2 || media_type == 1) {

			mShare.putString("url", media_url);
			if (media_type == 2) {
				mShare.putSerializable("type", OperationType.AUDIO);
			} else {
				mShare.putSerializable("type", OperationType.VIDEO);
			}
			KUIUtils.showAcivity(mContext, VideoPlayModuleActivity.class,
					mShare);
		} else if (media_type == 3) {
			Album photo = new Album();
			// Entries of other types are skipped, so the album can hold fewer items than imgs
			// while current is passed on unchanged.
			for (Images img : imgs) {
				if (img.media_type == 3) {
					photo.setItem(img.desc, img.media_url);
				}
			}
			ImageBrowserActivity.start(mContext, photo, current);
		} else {
			KUIUtils.showToast(mContext, "不支持类型！");
		}
	}
}
