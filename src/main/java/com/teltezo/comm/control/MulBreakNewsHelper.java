/*
 * Keeps a list of media attachments, each a type plus a file path, and starts the Android flows
 * that produce them: picking an existing video, audio clip or image, or capturing a new one with
 * the camera, the voice recorder activity or the video recorder. pick and take build a MediaItem,
 * launch the matching request through onRequest and return that item. The caller must keep the
 * item and hand it back to onActivityResult with the result, which fills in the path and adds the
 * item to the list only when a path was found. attach must run before pick, take or a result,
 * since every launch and query goes through the attached activity.
 */
package com.teltezo.comm.control;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.Html;
import android.widget.Toast;

import com.teltezo.activity.KBaseActivity;
import com.teltezo.activity.VoiceRecorderActivity;
import com.teltezo.comm.util.KStorage;
import com.teltezo.comm.util.KUtil;
import com.teltezo.comm.widget.KPopupDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 此类描述的是：
 * 多媒体爆料模块
 */
public class MulBreakNewsHelper {

	/**
	 * Attachments in the order they were added; getMedias returns this same list object, so
	 * changes a caller makes show up here.
	 */
	private List<MediaItem> medias = null;

	/**
	 * Request codes passed to startActivityForResult and matched again in onActivityResult, so
	 * they must stay distinct.
	 */
	private static final int REQCODE_PICK_MEDIA = 0x100;
	private static final int REQCODE_TAKE_VIDEO = 0x101;
	private static final int REQCODE_TAKE_AUDIO = 0x102;
	private static final int REQCODE_TAKE_IMAGE = 0x103;

	private KBaseActivity mActivity;

	public MulBreakNewsHelper() {
		medias = new ArrayList<MediaItem>();
	}

	public void attach(KBaseActivity activity) {
		mActivity = activity;
	}

	/**
	 * 添加媒体类型与路径
	 */
	public void addMedia(int mediaType, String mediapath) {
		// A negative type or an empty path leaves the new item's own default in place instead of
		// storing the argument.
		MediaItem item = new MediaItem();
		if (mediaType >= 0)
			item.mMediaType = mediaType;
		if (!KUtil.isEmptyString(mediapath))
			item.mMediaPath = mediapath;
		medias.add(item);
	}

	/**
	 * 移除媒体类型与路径
	 */
	public void removeMedia(int mediaType, String mediapath) {
		// Built with the same rules as addMedia, so an entry added with the same arguments
		// compares equal in the loop below.
		MediaItem item = new MediaItem();
		if (mediaType >= 0)
			item.mMediaType = mediaType;
		if (!KUtil.isEmptyString(mediapath))
			item.mMediaPath = mediapath;

		// Removes the first entry whose type and path match the freshly built item.
		for (int i = 0; i < medias.size(); i++) {
			MediaItem m = medias.get(i);
			if (m.mMediaType == item.mMediaType
					&& (m.mMediaPath == null ? item.mMediaPath == null : m.mMediaPath.equals(item.mMediaPath))) {
				medias.remove(i);
				break;
			}
		}
	}

	/**
	 * 移除指定位置媒体类型与路径
	 */
	public void removeMedia(int position) {
		medias.remove(position);
	}

	/**
	 * 获取媒体类型的数量
	 */
	public int getMediaCount() {
		return medias.size();
	}

	/**
	 * 获取混合类型的内部数据
	 */
	public List<MediaItem> getMedias() {
		return medias;
	}

	/**
	 * 获取媒体类型
	 */
	public int getMediaType(int position) {
		return medias.get(position).mMediaType;
	}

	/**
	 * 获取媒体路径
	 */
	public String getMediaPath(int position) {
		return medias.get(position).mMediaPath;
	}

	/**
	 * 重置媒体字段        mediatype
	 */
	public void reset(int position) {
		// Only the type is cleared to 0; the path stays and the entry remains in the list.
		medias.get(position).mMediaType = 0;
	}

	/**
	 * 调用多媒体选择器
	 * 
	 * @param mediaType
	 *            1视频，2音频，3图片
	 * @return 本次请求对应的媒体项
	 */
	public MediaItem pick(int mediaType) {
		// Type codes are 1 video, 2 audio and 3 image; any other value launches nothing and still
		// returns the empty item.
		MediaItem item = new MediaItem();
		onRequest(REQCODE_PICK_MEDIA, mediaType, item);
		return item;
	}

	/**
	 * 启用拍照或者录音或者录像
	 */
	public MediaItem take(int mediaType) {
		MediaItem item = new MediaItem();
		// A type other than 1, 2 or 3 launches nothing and returns an empty item.
		if (mediaType == 1) {
			onRequest(REQCODE_TAKE_VIDEO, 1, item);
		} else if (mediaType == 2) {
			onRequest(REQCODE_TAKE_AUDIO, 2, item);
		} else if (mediaType == 3) {
			onRequest(REQCODE_TAKE_IMAGE, 3, item);
		}
		return item;
	}

	/**
	 * 处理活动结果
	 * 
	 * @return 已有媒体时返回true
	 */
	public boolean onActivityResult(int requestCode, int resultCode, Intent data, MediaItem item) {

		// Any result other than OK clears the item, so the path check at the end keeps it out of
		// the list.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == REQCODE_PICK_MEDIA) {
				// The path is cleared first so that a pick yielding no path is not added below.
				item.mMediaPath = "";
				if (data != null) {
					onPickMediaResult(data, item);
				} else {
					item.mMediaType = 0;
				}
			} else if (requestCode == REQCODE_TAKE_IMAGE) {
				// The image path was already set in onRequest before the camera started, pointing
				// at the file the camera was told to write, so only the type is set here.
				item.mMediaType = 3;
			} else if (requestCode == REQCODE_TAKE_AUDIO) {
				// The voice recorder activity reports the recorded file path in this extra.
				item.mMediaPath = data.getStringExtra("voice.recorder.file");
				item.mMediaType = 2;
			} else if (requestCode == REQCODE_TAKE_VIDEO) {
				Uri uriVideo = data != null ? data.getData() : null;
				// The capture URI is resolved through the content resolver to read the file path
				// from the DATA column; the cursor is closed in finally even if reading throws.
				Cursor cursor = uriVideo != null
						? mActivity.getContentResolver().query(uriVideo, null, null, null, null) : null;
				if (cursor != null) {
					try {
						if (cursor.moveToNext()) {
							/** _data：文件的绝对路径 */
							item.mMediaPath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
						}
					} finally {
						cursor.close();
					}
				}
				item.mMediaType = 1;
			}

		} else {
			item.mMediaType = 0;
			item.mMediaPath = null;
		}

		// Only items with a non-empty path join the list; for example, a cancelled request leaves
		// the path null and nothing is added.
		if(item!=null && item.mMediaPath!=null && item.mMediaPath.length()>0)
			medias.add(item);

		// True when the list holds any media at all, not only when this result added one.
		return medias.size() > 0;
	}

	/**
	 * Each capture branch first checks that external storage is writable; if it is not, an error
	 * dialog is shown and nothing is launched.
	 */
	private void onRequest(int reqcode, int mediaType, MediaItem item) {
		switch (reqcode) {
			case REQCODE_PICK_MEDIA:
				pickMedia(mediaType, item);
				break;
			case REQCODE_TAKE_VIDEO:
				if (KStorage.isExternalStorageWriteable()) {
					item.mMediaType = 1;
					Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
					intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
					mActivity.startActivityForResult(intent, REQCODE_TAKE_VIDEO);
				} else {
					KPopupDialog.msgBox(mActivity, "错误", Html.fromHtml("您的手机没有存储设备，<br>无法完成后续操作。"));
				}
				break;
			case REQCODE_TAKE_AUDIO:
				if (KStorage.isExternalStorageWriteable()) {
					item.mMediaType = 2;
					Intent intent = new Intent(mActivity, VoiceRecorderActivity.class);
					mActivity.startActivityForResult(intent, REQCODE_TAKE_AUDIO);
				} else {
					KPopupDialog.msgBox(mActivity, "错误", Html.fromHtml("您的手机没有存储设备，<br>无法完成后续操作。"));
				}
				break;
			case REQCODE_TAKE_IMAGE:
				if (KStorage.isExternalStorageWriteable()) {
					item.mMediaType = 3;

					/**调用系统相机*/
					Intent intent1 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					// The photo name is "p_" plus the current time in milliseconds plus ".jpg".
					// The directory is created if missing, and the item path becomes the directory
					// string followed by that name.
					item.mMediaPath = KStorage.getPicturePath();
					String filename = "p_" + System.currentTimeMillis() + ".jpg";
					File dir = new File(item.mMediaPath);
					if (!dir.exists()) {
						dir.mkdirs();
					}
					File file = new File(item.mMediaPath, filename);
					item.mMediaPath += filename;
					Uri uri = Uri.fromFile(file);
					intent1.putExtra(MediaStore.EXTRA_OUTPUT, uri);
					intent1.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
					mActivity.startActivityForResult(intent1, REQCODE_TAKE_IMAGE);
				} else {
					KPopupDialog.msgBox(mActivity, "错误", Html.fromHtml("您的手机没有存储设备，<br>无法完成后续操作。"));
				}
				break;
		}
	}

	private void pickMedia(int mediaType, MediaItem item) {

		// The type is stored before launching so the item already knows its kind when the result
		// comes back.
		item.mMediaType = mediaType;
		if (item.mMediaType == 3) {

			Intent intent = new Intent(Intent.ACTION_PICK);
			intent.setType("image/*");
			mActivity.startActivityForResult(intent, REQCODE_PICK_MEDIA);

		} else if (item.mMediaType == 2) {
			Intent intent = new Intent();
			// Audio goes through a chooser with GET_CONTENT, while images and video use
			// ACTION_PICK.
			intent.setType("audio/*");
			/* 使用Intent.ACTION_GET_CONTENT这个Action */
			intent.setAction(Intent.ACTION_GET_CONTENT);
			mActivity.startActivityForResult(
					Intent.createChooser(intent, "选取音频"), REQCODE_PICK_MEDIA);

		} else if (item.mMediaType == 1) {
			Intent intent = new Intent(Intent.ACTION_PICK);
			intent.setType("video/*");
			mActivity.startActivityForResult(intent, REQCODE_PICK_MEDIA);
		}
	}

	/**
	 *
	 * @param data
	 * @param item
	 *            通过data获取Uri对应的路径path。
	 *            先尝试从媒体数据库中查询；
	 *            再尝试获取file://开头的路径，直接解析uri就可以获得路径；
	 *            如果获取失败，表明这个uri是无效的。
	 */
	private void onPickMediaResult(Intent data, MediaItem item) {
		// Stays empty when the intent carries no URI, so the caller will not add the item.
		item.mMediaPath = "";
		Uri mediaUri = data.getData();
		String url = mediaUri != null ? mediaUri.toString() : null;
		if (mediaUri != null) {
			String[] filePathColumn = { MediaStore.Images.Media.DATA };
			Cursor cursor = mActivity.getContentResolver().query(mediaUri, filePathColumn, null, null, null);
			if (cursor != null) {
				// The DATA column holds the file's absolute path when the URI belongs to the media
				// store.
				if (cursor.moveToFirst()) {
					int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					item.mMediaPath = cursor.getString(column_index);
				}
				cursor.close();
			} else if (url.startsWith("file")) {
				item.mMediaPath = url.substring(7, url.length());
			} else {
				// Any other URI gives no usable path; the empty path keeps the item out of the
				// list and a toast asks the user to retry.
				item.mMediaPath = "";
				Toast.makeText(mActivity.getApplicationContext(), "获取文件错误  请重试", Toast.LENGTH_SHORT).show();
			}
		}
	}

}
